/*
 * Gson target for every incoming signaling frame; which fields are filled depends on id, and the
 * rest stay null.
 */
package com.welralin.sparkhireapilib.signaling;

public class KurentoSignalingResponse {
    String response;
    String message;
    String id;
    String sdpAnswer;
    KurentoSignalingResponseCandidate candidate;
    String avatarImage;
    String body;
    String displayName;
    String published;
}
