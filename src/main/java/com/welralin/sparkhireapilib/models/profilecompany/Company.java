/*
 * Holds the avatar, uuid and name of the company nested in ProfileCompanyModel.
 */
package com.welralin.sparkhireapilib.models.profilecompany;

public class Company {
    public String avatar;
    public String uuid;
    public String name;
}
