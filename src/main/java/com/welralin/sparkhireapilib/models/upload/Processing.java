/*
 * Holds an upload's processing progress and status, both as strings as the JSON comment shows.
 */
package com.welralin.sparkhireapilib.models.upload;

public class Processing {
    /*"processing": {
        "progress": "100.00",
                "status": "completed" */

    public String progress;
    public String status;

}
