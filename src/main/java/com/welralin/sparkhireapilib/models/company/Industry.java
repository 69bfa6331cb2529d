/*
 * Holds an industry's name and uuid, as referenced by CompanyModel.
 */
package com.welralin.sparkhireapilib.models.company;

public class Industry {
    public String name;
    public String uuid;
}
