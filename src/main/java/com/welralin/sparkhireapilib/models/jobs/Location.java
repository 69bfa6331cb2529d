/*
 * Holds a job location as flat strings, with latitude and longitude stored directly rather than
 * through a Geo object, plus a timezone.
 */
package com.welralin.sparkhireapilib.models.jobs;

public class Location {
    public String country_abbreviation;
    public String country;
    public String timezone;
    public String zipcode;
    public String latitude;
    public String longitude;
    public String state_abbreviation;
    public String state;
    public String city;
}
