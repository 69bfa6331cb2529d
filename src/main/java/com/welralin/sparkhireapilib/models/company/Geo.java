/*
 * Holds a latitude and longitude pair, both kept as strings rather than numbers.
 */
package com.welralin.sparkhireapilib.models.company;

public class Geo {
    public String latitude;
    public String longitude;
}
