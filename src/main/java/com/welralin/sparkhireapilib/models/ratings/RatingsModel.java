/*
 * Holds one rating tied to a question_uuid, with its author as Created_by; the rating itself is a
 * string.
 */
package com.welralin.sparkhireapilib.models.ratings;

import com.welralin.sparkhireapilib.models.jobs.Created_by;

public class RatingsModel {
    public Created_by created_by;
    public String uuid;
    public String question_uuid;
    public String created_at;
    public String updated_at;
    public String rating;
}
