/*
 * Start callbacks: success passes the startedAt string, and failure passes nothing.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IQuestionStarted
{
	void setQuestionStarted(String startedAt);
	void setQuestionStartedFailed();
}
