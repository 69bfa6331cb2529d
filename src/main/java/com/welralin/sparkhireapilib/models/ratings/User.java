/*
 * Holds email, avatar, uuid and name strings; RatingsModel uses Created_by rather than this type.
 */
package com.welralin.sparkhireapilib.models.ratings;

public class User {
    public String email;
    public String avatar;
    public String uuid;
    public String name;
}
