/*
 * Question-list callbacks: full and skipped lists, failure with error text, no result, a progress
 * percentage, a float rating, and terms given either as an allow-or-disallow string or as absent.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.util.ArrayList;

public interface IQuestions
{
	void getQuestionsComplete(ArrayList<QuestionsModel> arrayList);
	void getQuestionSkipped(ArrayList<QuestionsModel> arrayList);
	void getQuestionsFailed(QuestionsModel json, String error);
	void getQuestionsNull();
	void setQuestionProgressPercent(float percent);
	void getRating(float rating);
	void getTerms(String allowOrDisallow);
	void getNoTerms();
}
