/*
 * Callbacks for one question's ratings: a RatingsModel on success or failure, or a no-result
 * signal.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

public interface IQuestionRatings
{
	void getQuestionRatingsComplete(RatingsModel json);
	void getQuestionRatingsFailed(RatingsModel json);
	void getQuestionRatingsNull();
}
