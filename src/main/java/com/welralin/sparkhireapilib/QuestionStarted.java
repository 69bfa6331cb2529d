package com.welralin.sparkhireapilib;

import android.content.Context;

import com.welralin.sparkhireapilib.interfaces.IQuestionStarted;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

/**
 * Tells the server that the job seeker opened a question; the server sets its started_at, which
 * later shows whether the think time was interrupted.
 */
public class QuestionStarted extends QuestionUpdate {

    public IQuestionStarted delegate = null;

    public void setQuestionStarted(Context _context, String _authKey, String _interviewUuid, String _questionUuid) {
        updateQuestion(_context, _authKey, _interviewUuid, _questionUuid, "{\"started\":true}");
    }

    @Override
    protected void onQuestionUpdated(QuestionsModel question) {
        if (question != null && question.started_at != null)
            delegate.setQuestionStarted(question.started_at);
        else
            delegate.setQuestionStartedFailed();
    }
}
