package com.welralin.sparkhireapilib.models.upload;

/* For response field in get /check-resumable method. It has "code" key. */
public class UploadNotFound {

    /*"{\"reason\": \"Upload not found\",\"code\": \"error\"};*/

    public String code;
    public String reason;

}
