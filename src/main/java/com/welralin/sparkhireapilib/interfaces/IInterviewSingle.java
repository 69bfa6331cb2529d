/*
 * Callback pair for one interview: the model when found, or a no-result signal.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

public interface IInterviewSingle
{
	void getInterviewComplete(InterviewsModel json);
	void getInterviewNull();
}
