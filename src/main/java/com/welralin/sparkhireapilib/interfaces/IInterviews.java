/*
 * Interview list callbacks: one model, a page as a list with total count and next-page flag, a
 * failure with error text, or no result.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.util.ArrayList;

public interface IInterviews
{
	void getInterviewsCompleteModel(InterviewsModel json);
	void getInterviewsCompleteArrayList(ArrayList<InterviewsModel> arrayList, int totalCount, boolean hasNextPage);
	void getInterviewsFailed(InterviewsModel json, String error);
	void getInterviewsNull();
}
