/*
 * No-argument callbacks reporting whether skipping a question succeeded or failed.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IQuestionSkipped
{
	void setQuestionSkipped();
	void setQuestionSkippedFailed();
}
