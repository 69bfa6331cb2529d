/*
 * Holds a video with its Sources, a status string, uuid and timestamps; CompanyModel uses it for
 * its video.
 */
package com.welralin.sparkhireapilib.models.jobvideo;

import com.welralin.sparkhireapilib.models.sources.Sources;

public class Video {

    public String updated_at;
    public Sources sources;
    public String status;
    public String uuid;
    public String created_at;
}
