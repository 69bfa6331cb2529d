/*
 * Holds a profile's email, avatar, uuid and name, plus a nested Company.
 */
package com.welralin.sparkhireapilib.models.profilecompany;

public class ProfileCompanyModel {
    public String email;
    public String avatar;
    public String uuid;
    public Company company;
    public String name;
}
