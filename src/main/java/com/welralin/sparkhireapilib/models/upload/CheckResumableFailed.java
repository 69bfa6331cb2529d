package com.welralin.sparkhireapilib.models.upload;

/* For response field in get /check-resumable method failed. */
public class CheckResumableFailed {

    /*"{ \"code\": \"error\",
        \"reason\": \"Unauthorized\"}"; */

    public String code;
    public String reason;

}
