package com.welralin.sparkhireapilib.models.interviews;

import com.welralin.sparkhireapilib.models.jobpost.JobPost;

/**
 * One interview as the interviews endpoints return it. Dates are yyyy-MM-dd'T'HH:mm:ssZ strings;
 * rating is the overall rating as text, or null while nobody rated the interview.
 */
public class InterviewsModel {
    public String uuid;
    public String type;
    public String status;
    public Company company;
    public JobPost job_post;
    public AssignedTo assigned_to;
    public String completed_at;
    public String scheduled_at;
    public String updated_at;
    public String rating;
}
