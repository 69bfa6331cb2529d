/*
 * Handles upload service progress, error and completion events. Errors and completions write the
 * status error or complete to the stored upload through UploadHelper. All three events send an
 * AutoLogging message with the saved user uuid and two uuids read from the stored upload. Each
 * database lookup first strips the service's upload id of hyphens and ASCII letters.
 */
package com.welralin.receivers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.AutoLogging;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.models.upload.Upload;

public class UploadReceiver extends AbstractUploadServiceReceiver {

    DebugOutput debugOutput = new DebugOutput();

    @Override
    public void onProgress(Context context, String uploadId, int progress) {

        // Logs only at multiples of ten: progress 40 is logged, 37 is not, and a multiple the
        // service never reports is never logged.
        if (progress % 10 == 0) {
            //log the upload progress
            new AutoLogging().getAutoLogging(context, getUserUUID(context), getInterviewUUID(context, uploadId), getQuestionUUID(context, uploadId), "Upload progress: " + progress);
        }
    }

    @Override
    public void onError(Context context, String uploadId, Exception exception) {
        debugOutput.LogDebug(context, "UploadReceiver", "UPLOAD EXCEPTION -> " + exception);

        updateUploadStatus(context, uploadId, "error");

        //log the upload failure
        new AutoLogging().getAutoLogging(context, getUserUUID(context), getInterviewUUID(context, uploadId), getQuestionUUID(context, uploadId), "Upload failed because " + exception.getLocalizedMessage());
    }

    @Override
    public void onCompleted(Context context, String uploadId, int serverResponseCode, String serverResponseMessage) {
        debugOutput.LogDebug(context, "UploadReceiver", "UPLOAD COMPLETED SUCCESSFULLY -> uploadId: " + uploadId
                + " serverResponseCode: " + serverResponseCode + " serverResponseMessage: " + serverResponseMessage);

        //update the upload status
        updateUploadStatus(context, uploadId, "complete");

        //log the upload completion
        new AutoLogging().getAutoLogging(context, getUserUUID(context), getInterviewUUID(context, uploadId), getQuestionUUID(context, uploadId), "Upload completed");

    }

    /**
     * this updates the upload status for this upload
     */
    private void updateUploadStatus(Context context, String uploadId, String status) {
        // A helper is opened and closed for each status write, so no database handle outlives the
        // call.
        UploadHelper uploadHelper = new UploadHelper(context);
        uploadHelper.updateUploadStatus(getCleanUploadId(uploadId), status);
        uploadHelper.close();
    }

    private String getCleanUploadId(String uploadId) {
        // For example, ab-12-c3 loses its hyphens to become ab12c3, then its letters to become
        // 123.
        uploadId = uploadId.replace("-", "").replaceAll("[a-zA-Z]", "");
        return uploadId;
    }

    private String getUserUUID(Context context) {
        // Returns an empty string when no user uuid has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userUuid", "");
    }

    private String getInterviewUUID(Context context, String uploadId) {
        // Each getter does its own lookup, so one log call reads the same upload twice.
        return getUpload(context, uploadId).getUploadInterviewUuid();
    }

    private String getQuestionUUID(Context context, String uploadId) {
        return getUpload(context, uploadId).getUploadUuid();
    }

    /**
     * The helper is closed before returning; the caller gets the loaded Upload object only.
     */
    private Upload getUpload(Context context, String uploadId) {
        UploadHelper uploadHelper = new UploadHelper(context);
        Upload upload = uploadHelper.getUpload(getCleanUploadId(uploadId));
        uploadHelper.close();
        return upload;
    }
}
