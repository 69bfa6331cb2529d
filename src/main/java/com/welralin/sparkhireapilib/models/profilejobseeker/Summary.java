/*
 * Holds summary text with a uuid and timestamps; the fields have no modifiers, so only code in
 * this package can reach them.
 */
package com.welralin.sparkhireapilib.models.profilejobseeker;

public class Summary {

	String uuid;
	String text;
	String created_at;
	String updated_at;
}
