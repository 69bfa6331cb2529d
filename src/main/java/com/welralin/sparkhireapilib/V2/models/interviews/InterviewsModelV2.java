package com.welralin.sparkhireapilib.V2.models.interviews;

import com.welralin.sparkhireapilib.models.interviews.Company;

/**
 * One interview as the v2 endpoints return it, with the state of its pre-interview questionnaire.
 */
public class InterviewsModelV2 {
    public String type;
    public String status;
    public Company company;
    public QuestionnaireCompletion questionnaire_completion;
}
