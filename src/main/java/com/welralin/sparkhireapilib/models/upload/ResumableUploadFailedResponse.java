package com.welralin.sparkhireapilib.models.upload;

/* This response can be due to invalid file type taken. */
public class ResumableUploadFailedResponse {
////  \"reason\": \"Cannot cast AudioFrame to VideoFrame\", Reason for video/wmv
/////  \"code\": \"error\",\"reason\":\"SWF encoding properties are invalid\"};   reason for video/x-flv invalid flv file


    public String code;
    public String reason;
}
