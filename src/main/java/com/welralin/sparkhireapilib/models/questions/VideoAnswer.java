/*
 * Wraps the Sources of an answer video and stores nothing else.
 */
package com.welralin.sparkhireapilib.models.questions;

import com.welralin.sparkhireapilib.models.sources.Sources;

public class VideoAnswer {

    public Sources sources;
}
