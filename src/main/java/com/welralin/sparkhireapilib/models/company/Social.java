/*
 * Holds a company's social links, one string per network, each null until assigned.
 */
package com.welralin.sparkhireapilib.models.company;

public class Social {
    public String facebook;
    public String twitter;
    public String rss;
    public String pintrest;
    public String youtube;
    public String gplus;
    public String linkedin;
}
