/*
 * Holds a question video's status, uuid and Sources.
 */
package com.welralin.sparkhireapilib.models.questions;

import com.welralin.sparkhireapilib.models.sources.Sources;

public class VideoQuestion {
    public String status;
    public Sources sources;
    public String uuid;
}
