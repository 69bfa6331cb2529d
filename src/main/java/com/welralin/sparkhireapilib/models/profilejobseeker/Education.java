/*
 * Holds one education entry; graduated is a primitive boolean that defaults to false, while start
 * and end are strings.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Education {
	public String field;
	public boolean graduated;
	public String degree;
	public String description;
	public String end;
	public String school;
	public String start;
	public String uuid;
}
