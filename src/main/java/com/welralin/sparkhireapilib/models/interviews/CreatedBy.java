/*
 * Holds email, avatar, uuid and name strings, matching AssignedTo field for field.
 */
package com.welralin.sparkhireapilib.models.interviews;

public class CreatedBy {
    public String email;
    public String avatar;
    public String uuid;
    public String name;
}
