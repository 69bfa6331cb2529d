/*
 * Holds the same fields as Questions plus started_at and think_time strings, with all timing
 * values kept as text.
 */
package com.welralin.sparkhireapilib.models.questions;

public class QuestionsModel {
    public String started_at;
    public String think_time;
    public VideoQuestion video_question;
    public boolean completed;
    public VideoAnswer video_answer;
    public Takes takes;
    public String text;
    public String time_limit;
    public String uuid;



}
