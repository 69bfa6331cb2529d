/*
 * Holds the thumbnail, poster and MP4 source strings for one media item, with no logic of its own.
 */
package com.welralin.sparkhireapilib.models.sources;

public class Sources {

    public String thumbnail;
    public String poster;
    public String mp4;

}
