/*
 * Per-question comment callbacks, split into fetch and submit; each side has a success method, a
 * failure taking a CommentModel, and a no-data method, and a successful fetch delivers a list.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.comments.CommentModel;

import java.util.ArrayList;

public interface IInterviewQuestionComments
{
	void getInterviewQuestionCommentsComplete(ArrayList<CommentModel> arrayList);
	void getInterviewQuestionCommentsFailed(CommentModel json);
	void getInterviewQuestionCommentsNull();
	void submitInterviewQuestionCommentsComplete(CommentModel json);
	void submitInterviewQuestionCommentsFailed(CommentModel json);
	void submitInterviewQuestionCommentsNull();
}
