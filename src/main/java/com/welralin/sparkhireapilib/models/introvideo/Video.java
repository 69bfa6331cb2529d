/*
 * Wraps a single Sources object as its only field, null until assigned.
 */
package com.welralin.sparkhireapilib.models.introvideo;

import com.welralin.sparkhireapilib.models.sources.Sources;

public class Video{
    public Sources sources;
}
