/*
 * Two no-argument callbacks reporting whether an interview deletion succeeded or failed.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IInterviewDelete
{
	void setInterviewDeleteComplete();
	void setInterviewDeleteError();
}
