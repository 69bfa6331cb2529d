/*
 * Holds an industry's uuid and name for job seeker profiles.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Industry {

	public String uuid;
	public String name;
}
