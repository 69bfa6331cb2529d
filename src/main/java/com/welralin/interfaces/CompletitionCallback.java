/*
 * Receives a single notification when the local video player finishes playback.
 */
package com.welralin.interfaces;

public interface CompletitionCallback {
    void setPlayBackCompleted();
}
