/*
 * Holds a job post with its dates and status as strings, a Location of this package, and three
 * JobVideo slots for the intro, welcome and outro videos.
 */
package com.welralin.sparkhireapilib.models.jobpost;

import com.welralin.sparkhireapilib.models.jobvideo.JobVideo;

public class JobPost {
    public String uuid;
    public String title;
    public String published_at;
    public String expires_at;
    public JobVideo intro_video;
    public Location location;
    public JobVideo outro_video;
    public String status;
    public JobVideo welcome_video;
    public String created_at;
}
