package com.welralin.sparkhireapilib;

import android.content.Context;

import com.welralin.sparkhireapilib.interfaces.IQuestionCompleted;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

/**
 * Marks a question of an interview completed once its answer is uploaded.
 */
public class QuestionCompleted extends QuestionUpdate {

    public IQuestionCompleted delegate = null;

    /**
     * @param _flag passed as false by every caller; the request is the same either way
     */
    public void setQuestionCompleted(Context _context, String _authKey, String _interviewUuid, String _questionUuid, boolean _flag) {
        updateQuestion(_context, _authKey, _interviewUuid, _questionUuid, "{\"completed\":true}");
    }

    @Override
    protected void onQuestionUpdated(QuestionsModel question) {
        if (question != null && question.completed)
            delegate.setQuestionCompletedComplete();
        else
            delegate.setQuestionCompletedFailed();
    }
}
