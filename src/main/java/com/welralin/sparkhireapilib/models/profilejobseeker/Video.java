/*
 * Holds a profile video's thumbnail, uuid and mp4 strings.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Video {
	public String thumbnail;
	public String uuid;
	public String mp4;

}
