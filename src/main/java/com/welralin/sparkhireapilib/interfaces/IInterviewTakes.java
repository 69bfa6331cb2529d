/*
 * Single callback that hands back the Takes object when the takes step fails.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.questions.Takes;

public interface IInterviewTakes
{
	void setInterviewTakesFailed(Takes takes);
}
