/*
 * Holds a job seeker profile's basic strings plus a nested Video and Summary from this package.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class ProfileJobSeekerModel {
	public String avatar;
	public String email;
	public String name;
	public String uuid;
	public Video video;
	public Summary summary;

}
