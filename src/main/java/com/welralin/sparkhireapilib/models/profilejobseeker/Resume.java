/*
 * Holds a resume's name, url and two timestamp strings.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Resume {

	public String created_at;
	public String updates_at;
	public String url;
	public String name;
}
