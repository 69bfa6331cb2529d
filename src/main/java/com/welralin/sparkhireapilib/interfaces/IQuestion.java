/*
 * Single-question callbacks: a QuestionsModel on success or failure, or a no-result signal.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

public interface IQuestion
{
	void getQuestionComplete(QuestionsModel json);
	void getQuestionFailed(QuestionsModel json);
	void getQuestionNull();
}
