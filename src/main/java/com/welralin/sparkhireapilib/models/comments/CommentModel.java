/*
 * Holds one comment: its author as the jobs package's Created_by type, plus uuid, text and
 * created_at strings.
 */
package com.welralin.sparkhireapilib.models.comments;

import com.welralin.sparkhireapilib.models.jobs.Created_by;

public class CommentModel {
    public Created_by created_by;
    public String uuid;
    public String text;
    public String created_at;
}
