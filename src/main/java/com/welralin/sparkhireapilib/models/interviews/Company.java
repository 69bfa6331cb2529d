/*
 * Holds a company's name and uuid plus three image fields: horizontal_logo, avatar and logo.
 */
package com.welralin.sparkhireapilib.models.interviews;

public class Company {
    public String horizontal_logo;
    public String avatar;
    public String logo;
    public String name;
    public String uuid;
}
