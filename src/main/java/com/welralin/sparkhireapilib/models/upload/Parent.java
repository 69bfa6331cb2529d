package com.welralin.sparkhireapilib.models.upload;

public class Parent {

    /*"takes": {
        "limit": 99,
                "completed": 1,
                "remaining": 97 },
        "uuid": "fd33f306-d3b9-11e5-8537-029f573d143b",
                "started_at": null,
                "think_time": 30,
                "time_limit": 120,
                "text": "mama", deprecated
                "completed": false,
                "skipped": false,
                "created_at": "2016-02-15T21:27:35.000Z",
                "updated_at": "2016-02-15T21:27:35.000Z"
            }
        } */


    public Takes takes;
    public String uuid;
    public String started_at; // null
    public int think_time;
    public int time_limit;
    public String text;  // deprecated
    public boolean completed;
    public boolean skipped;
    public String created_at;
    public String updated_at;
}
