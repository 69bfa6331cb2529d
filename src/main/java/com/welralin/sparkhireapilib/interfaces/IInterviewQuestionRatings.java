/*
 * Rating callbacks in the same shape as the comment ones: fetch and submit each report success,
 * failure with a RatingsModel, or no data; only a successful fetch delivers a list.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

import java.util.ArrayList;

public interface IInterviewQuestionRatings
{
	void getInterviewQuestionRatingsComplete(ArrayList<RatingsModel> arrayList);
	void getInterviewQuestionRatingsFailed(RatingsModel json);
	void getInterviewQuestionRatingsNull();
	void submitInterviewQuestionRatingsComplete(RatingsModel json);
	void submitInterviewQuestionRatingsFailed(RatingsModel json);
	void submitInterviewQuestionRatingsNull();
}
