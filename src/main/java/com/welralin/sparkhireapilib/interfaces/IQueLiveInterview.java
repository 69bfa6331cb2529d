/*
 * Two no-argument callbacks reporting completion or error of the live-interview request.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IQueLiveInterview
{
	void setQueLiveInterviewComplete();
	void setQueLiveInterviewError();
}
