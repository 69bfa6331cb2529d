/*
 * Holds social link strings; unlike the company package's Social, it has no linkedin field.
 */
package com.welralin.sparkhireapilib.models.jobs;

public class Social {

    public String facebook;
    public String youtube;
    public String rss;
    public String twitter;
    public String pintrest;
    public String gplus;
}
