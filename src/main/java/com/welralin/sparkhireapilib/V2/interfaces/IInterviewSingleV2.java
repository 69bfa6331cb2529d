/*
 * Callback pair for one interview: the V2 model when found, or a no-result signal.
 */
package com.welralin.sparkhireapilib.V2.interfaces;

import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;

public interface IInterviewSingleV2
{
	void getInterviewComplete(InterviewsModelV2 json);
	void getInterviewNull();
}
