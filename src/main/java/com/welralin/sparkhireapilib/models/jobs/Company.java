/*
 * Holds a company in the jobs package, with a Social object, a jobs list and plain strings for
 * overview, video and avatar.
 */
package com.welralin.sparkhireapilib.models.jobs;

import java.util.List;

public class Company {
    public Social social;
    public String uuid;
    /**
     * The wildcard type means elements can only be read as Object, so callers must cast them.
     */
    public List<?> jobs;
    public String name;
    public String website;
    public String overview;
    public String video;
    public String avatar;
}
