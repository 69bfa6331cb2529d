/*
 * Holds a question's text and video; time_limit and takes are Number, so callers pick a conversion
 * such as intValue.
 */
package com.welralin.sparkhireapilib.models.questions;

public class Question{
    public Number time_limit;
    public String video;
    public Number takes;
    public String text;
}
