/*
 * The nested ICE candidate object of an iceCandidate frame; Gson fills these package-private
 * fields by name.
 */
package com.welralin.sparkhireapilib.signaling;

public class KurentoSignalingResponseCandidate {
    String candidate;
    String sdpMid;
    int sdpMLineIndex;
}
