/*
 * Holds a job summary: title, uuid, expiry and interview link as strings.
 */
package com.welralin.sparkhireapilib.models.jobs;

public class Jobs {
    public String interview_link;
    public String title;
    public String uuid;
    public String expires_at;
}
