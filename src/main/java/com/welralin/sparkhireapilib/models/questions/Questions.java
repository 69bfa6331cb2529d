/*
 * Holds one question with its video, answer, Takes counts and a completion flag; time_limit is a
 * string here.
 */
package com.welralin.sparkhireapilib.models.questions;

public class Questions{
    public VideoQuestion video_question;
    public boolean completed;
    public VideoAnswer video_answer;
    public Takes takes;
    public String text;
    public String time_limit;
    public String uuid;
}
