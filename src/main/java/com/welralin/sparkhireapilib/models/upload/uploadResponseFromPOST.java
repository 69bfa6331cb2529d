/*
 * Holds the created and updated times, the nested resumable upload and the chunk value of an
 * upload POST response, with chunk kept as a string.
 */
package com.welralin.sparkhireapilib.models.upload;

public class uploadResponseFromPOST {

    public String created_at;
    public String updated_at;
    public UploadResumable upload;
    public String  chunk;

}
