/*
 * Holds the upload object nested in a resumable-upload response: uuid, content type, status,
 * timestamps, and the nested processing and parent question data.
 */
package com.welralin.sparkhireapilib.models.upload;

public class UploadResumableData {

    public String uuid;
    public Processing processing;
    public String content_type;
    public Parent parent;
    public String status;
    public String updated_at;
    public String created_at;
}
