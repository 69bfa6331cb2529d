/*
 * Counts completed and remaining takes as primitive ints, each starting at zero.
 */
package com.welralin.sparkhireapilib.models.questions;

public class Takes {
    public int completed;
    public int remaining;
}
