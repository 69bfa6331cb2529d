/*
 * Pairs a uuid with a Video from this package, which in turn wraps a Sources object.
 */
package com.welralin.sparkhireapilib.models.introvideo;

public class IntroVideo{
    public Video video;
    public String uuid;
}
