/*
 * Callbacks that KurentoSignaling makes from its WebSocket handler: open, registration result or
 * error, SDP answer, remote ICE candidate, incoming chat message, and the server's stop.
 */
package com.welralin.sparkhireapilib.signaling;

import com.welralin.sparkhireapilib.models.chat.ChatMessageModel;

public interface KurentoSignalingDelegate {
    void didOpenSocket();
    void didFailWithError(String message);
    void didRegister();
    void didGetAnswer(String sdpAnswer);
    void didGetIceCandidate(String candidateAsString, String sdpMid, int sdpMLineIndex);
    void didGetChatMessage(ChatMessageModel chatMessage);
    void didStop();
}
