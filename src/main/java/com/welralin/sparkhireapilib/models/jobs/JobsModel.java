/*
 * Holds a full job with the Company, Created_by and Location of this package; intro_video and
 * welcome_video are plain strings here, unlike JobPost's JobVideo objects.
 */
package com.welralin.sparkhireapilib.models.jobs;

public class JobsModel{
    public String expires_at;
    public String status;
    public Company company;
    public String interview_link;
    public Created_by created_by;
    public String intro_video;
    public String welcome_video;
    public Location location;
    public String description;
    public String title;
    public String uuid;
}
