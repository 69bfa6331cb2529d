/*
 * Holds one work experience entry as company, position, description and uuid strings.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Experience {

	public String company;
	public String description;
	public String uuid;
	public String position;

}
