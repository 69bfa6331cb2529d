/*
 * Holds a user's email, avatar, uuid and name as four public strings.
 */
package com.welralin.sparkhireapilib.models.comments;

public class User {
    public String email;
    public String avatar;
    public String uuid;

    public String name;
}
