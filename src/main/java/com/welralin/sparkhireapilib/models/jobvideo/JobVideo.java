/*
 * Holds a video with its Sources, uuid, type, title and timestamps; JobPost uses it for its three
 * video slots.
 */
package com.welralin.sparkhireapilib.models.jobvideo;

import com.welralin.sparkhireapilib.models.sources.Sources;

public class JobVideo {

    public String updated_at;
    public Sources sources;
    public String uuid;
    public String type;
    public String created_at;
    public String title;
}
