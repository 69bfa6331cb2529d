/*
 * Holds a job post place: nested Geo coordinates plus country, uuid, name and address strings.
 */
package com.welralin.sparkhireapilib.models.jobpost;

public class Location {
    public Geo geo;
    public String country;
    public String uuid;
    public String name;
    public String address;
}
