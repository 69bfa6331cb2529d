/*
 * Stand-in for the changed fork of the android-upload-service library, which no registry here
 * serves: a working replacement with the members the app calls. An UploadRequest describes one
 * multipart POST of one file, which UploadService sends.
 */
package com.alexbbb.uploadservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class UploadRequest {

    final Context context;
    final String uploadId, authKey, serverUrl;
    final ArrayList<String> parameters = new ArrayList<>();
    String filePath, paramName, fileName, contentType;
    int notificationIcon, completedIcon, notificationId;
    String notificationTitle, inProgressMessage, completedMessage, errorMessage;
    boolean autoClearOnSuccess;

    /**
     * @param resumable the fork's switch for chunked uploads; every caller passes false, and this
     *                  replacement always sends one plain multipart POST
     */
    public UploadRequest(Context context, String uploadId, String authKey, String serverUrl, boolean resumable) {
        this.context = context;
        this.uploadId = uploadId;
        this.authKey = authKey;
        this.serverUrl = serverUrl;
    }

    public void addParameter(String name, String value) {
        parameters.add(name);
        parameters.add(value);
    }

    public void addFileToUpload(String path, String paramName, String fileName, String contentType) {
        this.filePath = path;
        this.paramName = paramName;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public void setNotificationConfig(int iconResourceID, int completedIconResourceID, int notificationId, String title,
                                      String inProgress, String completed, String error, boolean autoClearOnSuccess) {
        this.notificationIcon = iconResourceID;
        this.completedIcon = completedIconResourceID;
        this.notificationId = notificationId;
        this.notificationTitle = title;
        this.inProgressMessage = inProgress;
        this.completedMessage = completed;
        this.errorMessage = error;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    Intent toIntent() {
        return new Intent(context, UploadService.class)
                .putExtra("id", uploadId).putExtra("authKey", authKey).putExtra("url", serverUrl)
                .putStringArrayListExtra("parameters", parameters)
                .putExtra("filePath", filePath).putExtra("paramName", paramName)
                .putExtra("fileName", fileName).putExtra("contentType", contentType)
                .putExtra("icon", notificationIcon).putExtra("completedIcon", completedIcon)
                .putExtra("notificationId", notificationId).putExtra("title", notificationTitle)
                .putExtra("inProgress", inProgressMessage).putExtra("completed", completedMessage)
                .putExtra("error", errorMessage).putExtra("autoClear", autoClearOnSuccess);
    }
}
