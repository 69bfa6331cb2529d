/*
 * Callbacks for V2 interview lists: a single model, a page of models with its total count and a
 * next-page flag, a failure with error text, or no result.
 */
package com.welralin.sparkhireapilib.V2.interfaces;

import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;

import java.util.ArrayList;

public interface IInterviewsV2
{
	void getInterviewsCompleteModel(InterviewsModelV2 json);
	void getInterviewsCompleteArrayList(ArrayList<InterviewsModelV2> arrayList, int totalCount, boolean hasNextPage);
	void getInterviewsFailed(InterviewsModelV2 json, String error);
	void getInterviewsNull();
}
