/*
 * Holds a user's email, avatar, uuid and name; CommentModel and RatingsModel both reuse it.
 */
package com.welralin.sparkhireapilib.models.jobs;

public class Created_by {
    public String email;
    public String avatar;
    public String uuid;
    public String name;
}
