/*
 * Holds email, avatar, uuid and name strings, the same fields as CreatedBy in this package.
 */
package com.welralin.sparkhireapilib.models.interviews;

public class AssignedTo {
    public String email;
    public String avatar;
    public String uuid;
    public String name;
}
