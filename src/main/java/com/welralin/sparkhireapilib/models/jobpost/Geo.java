/*
 * Holds latitude and longitude as strings for a job post Location.
 */
package com.welralin.sparkhireapilib.models.jobpost;

public class Geo {
    public String latitude;
    public String longitude;
}
