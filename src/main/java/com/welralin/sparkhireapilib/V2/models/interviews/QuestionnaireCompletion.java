/*
 * Public-field holder for a uuid, complete and stale flags, and two timestamp strings.
 */
package com.welralin.sparkhireapilib.V2.models.interviews;

public class QuestionnaireCompletion
{
	public String uuid;
	public boolean complete, stale;
	public String created_at, updated_at;
}
