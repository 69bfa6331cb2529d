/*
 * No-argument callbacks reporting success or error of an interview status change.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IInterviewStatus
{
	void setInterviewStatusComplete();
	void setInterviewStatusError();
}
