/*
 * No-argument callbacks reporting whether marking a question completed succeeded or failed.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IQuestionCompleted
{
	void setQuestionCompletedComplete();
	void setQuestionCompletedFailed();
}
