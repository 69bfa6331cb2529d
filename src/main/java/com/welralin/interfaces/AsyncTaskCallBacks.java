/*
 * Single no-argument callback, run by the video task once playback completes.
 */
package com.welralin.interfaces;

public interface AsyncTaskCallBacks {

    void done();

}
