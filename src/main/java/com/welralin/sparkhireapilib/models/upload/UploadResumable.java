package com.welralin.sparkhireapilib.models.upload;

/* For response field in post /upload method.It does not have "code" key. */
public class UploadResumable {

    /*"{\"chunk\": -1,\"upload\": {\"status\": \"created\",\"processing\": {\"progress\": \"0.00\",\"status\": \"created\"},\"parent\": {
        \"takes\": {\"limit\":99,\"completed\":0,\"remaining\":99},
        \"text\":"mom",deprecated
        \"uuid\": \"3946ca3b-40a8-11e4-72e0-00259063..."started_at\": null,\"think_time\":30,
        \"time_limit\":120,\"completed\":false,\"skipped\":false,\"created_at\": \"2014-09-07T22:02:00.000Z\", \"updated_at\": \"2014-09-08T22:02:00.000Z\"},
                \"uuid\": \"7e7f6143-404f-11e4-ab83-...\",\"content_type\": \"video/webm\",\"created_at\":"2014-09-07T22:02:00.000Z\"\"updated_at\": \"2014-09-08T22:02:00.000Z\"},
                \"updated_at\": \"2014-09-08T22:02:00.000Z\",\"created_at\": \"2014-09-07T22:02:00.000Z\"}";*/



    public int chunk;
    public String created_at;
    public String updated_at;
    public UploadResumableData upload;
}
