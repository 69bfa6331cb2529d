/*
 * Holds the take counters (limit, completed, remaining) nested under an upload's parent question.
 */
package com.welralin.sparkhireapilib.models.upload;

public class Takes {

    public int limit;
    public int completed;
    public int remaining;
}
