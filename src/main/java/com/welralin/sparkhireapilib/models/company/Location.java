/*
 * Holds a company location: a nested Geo for coordinates plus address parts as strings, from
 * zipcode and city up to country.
 */
package com.welralin.sparkhireapilib.models.company;

public class Location {
    public Geo geo;
    public String uuid;
    public String country;
    public String city;
    public String country_abbreviation;
    public String state_abbreviation;
    public String google_place_id;
    public String zipcode;
    public String formatted_address;
    public String state;
}
