/*
 * Sends skipped:true for one question through the shared question update, then tells the delegate
 * whether the server answered with a question.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;

import com.welralin.sparkhireapilib.interfaces.IQuestionSkipped;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

/**
 * Marks a question of an interview skipped: the job seeker discarded it without an answer.
 */
public class QuestionSkipped extends QuestionUpdate {

    public IQuestionSkipped delegate = null;

    public void setQuestionSkipped(Context _context, String _authKey, String _interviewUuid, String _questionUuid) {
        updateQuestion(_context, _authKey, _interviewUuid, _questionUuid, "{\"skipped\":true}");
    }

    @Override
    protected void onQuestionUpdated(QuestionsModel question) {
        // Any reply that parsed into a question with a uuid counts as success, and the skipped
        // flag in it is not checked. delegate must be set before the call.
        if (question != null)
            delegate.setQuestionSkipped();
        else
            delegate.setQuestionSkippedFailed();
    }
}
