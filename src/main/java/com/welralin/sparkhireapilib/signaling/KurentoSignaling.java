/*
 * Client side of a WebSocket signaling exchange for a video call with chat. connect opens the
 * socket. Each incoming text frame is parsed with Gson into a KurentoSignalingResponse and routed
 * by its id to a process method, which calls back into the delegate. Outgoing register, ICE, chat
 * and stop messages are built as JSON strings and sent only while socketIsOpen is true. That flag
 * is set in onOpen and cleared on close or cleanup, so messages sent before the socket opens or
 * after it closes are logged and dropped.
 */
package com.welralin.sparkhireapilib.signaling;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.welralin.sparkhireapilib.models.chat.ChatMessageModel;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KurentoSignaling {

    private static final String TAG = KurentoSignaling.class.getSimpleName();
    /**
     * Must be assigned before connect, because every handler callback calls it directly.
     */
    public KurentoSignalingDelegate delegate = null;
    private final WebSocketConnection mConnection = new WebSocketConnection();

    // The system property welralin.signaling.url points the client at another signaling server.
    private final String wsUri = System.getProperty("welralin.signaling.url", "ws://203.0.113.10:8080/call");
    /**
     * Gates every send and makes cleanup disconnect at most once; onOpen sets it and onClose or
     * cleanup clear it.
     */
    private boolean socketIsOpen = false;

    /**
     * The connect call returns before the socket opens, and didOpenSocket fires later from onOpen;
     * a WebSocketException is only printed, there is no retry and the delegate is not told.
     */
    public void connect() {
        try {
            mConnection.connect(wsUri, new WebSocketHandler() {
                @Override
                public void onOpen() {
                    Log.d(TAG, "Status: Connected to " + wsUri);
                    socketIsOpen = true;
                    delegate.didOpenSocket();
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d(TAG, "Got echo: " + payload);

                    Gson gson = new Gson();
                    // Gson fills fields by name and ignores unknown keys, so each message type
                    // fills only its own fields and leaves the others null.
                    KurentoSignalingResponse response = gson.fromJson(payload, KurentoSignalingResponse.class);

                    // Ids are matched case-insensitively; a frame with any other id is logged and
                    // otherwise ignored.
                    if (response.id.equalsIgnoreCase("registerResponse")) {
                        processRegisterResponse(response);
                    } else if (response.id.equalsIgnoreCase("startCommunication")) {
                        processStartCommunication(response);
                    } else if (response.id.equalsIgnoreCase("iceCandidate")) {
                        processIceCandidate(response);
                    } else if (response.id.equalsIgnoreCase("chatMessage")) {
                        processChatMessage(response);
                    } else if (response.id.equalsIgnoreCase("stopCommunication")) {
                        processStopCommunication(response);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d(TAG, "Connection lost.");
                    // Only the flag is cleared here; the delegate gets no callback when the server
                    // closes the connection.
                    socketIsOpen = false;
                }
            });
        } catch (WebSocketException e) {

            e.printStackTrace();
        }
    }

    /**
     * Every value passes through toJsonString, so a name such as a"b goes out as "a\"b" and cannot
     * end the string early.
     */
    public void registerName(String userName, String roomName, String offerSdp) {
        sendTextMessage("{"
                + "\"id\":\"register\","
                + "\"name\":" + toJsonString(userName) + ","
                + "\"room\":" + toJsonString(roomName) + ","
                + "\"sdpOffer\":" + toJsonString(offerSdp) + "}");
    }

    public void iceTrickle(String candidate, String sdpMid, int sdpMLineIndex) {
        sendTextMessage("{"
                + "\"id\":\"onIceCandidate\","
                + "\"candidate\":"
                + "{"
                + "\"candidate\":" + toJsonString(candidate) + ","
                + "\"sdpMid\":" + toJsonString(sdpMid) + ","
                + "\"sdpMLineIndex\":" + sdpMLineIndex
                + "}" + "}");
    }

    public void sendChatMessage(ChatMessageModel chatMessage) {

        String displayName = chatMessage.displayName;
        String avatarImageUrl = chatMessage.avatarImageUrl;
        Date now = chatMessage.published;
        // The Z pattern letter writes a numeric offset, for example 2016-02-15T21:27:35+0000;
        // Locale.US keeps the digits ASCII, and getPublishedDate parses with the same pattern.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String dateString = format.format(now);
        String body = chatMessage.messageBody; // The message
        sendTextMessage("{"
                + "\"id\":\"chatMessage\","
                + "\"displayName\":" + toJsonString(displayName) + ","
                + "\"avatarImage\":" + toJsonString(avatarImageUrl) + ","
                + "\"published\":\"" + dateString + "\","
                + "\"body\":" + toJsonString(body) + "}");
    }

    // Encodes a value as a quoted, escaped JSON string so user text can't break the message
    private static String toJsonString(String value) {
        return new Gson().toJson(value);
    }

    /**
     * The stop frame has to be sent before cleanup, because cleanup clears socketIsOpen and
     * sendTextMessage would then drop it.
     */
    public void stop() {
        sendTextMessage("{\"id\":\"stop\"}");
        cleanup();
    }

    /**
     * The payload is logged even when it is dropped, so a log line does not prove the frame was
     * sent.
     */
    private void sendTextMessage(String payload) {
        Log.d(TAG, "sending message: " + payload);
        if (socketIsOpen) {
            mConnection.sendTextMessage(payload);
        }
    }

    private void processRegisterResponse(KurentoSignalingResponse response) {
        // Any value other than accepted, in any case, counts as a failure, and the server's
        // message text goes to the delegate.
        if (response.response.equalsIgnoreCase("accepted")) {
            delegate.didRegister();
        }
        else {
            delegate.didFailWithError(response.message);
        }
    }

    private void processStartCommunication(KurentoSignalingResponse response) {
        delegate.didGetAnswer(response.sdpAnswer);
    }

    private void processIceCandidate(KurentoSignalingResponse response) {
        // Flattens the nested candidate object into the three values that iceTrickle sends for
        // local candidates.
        delegate.didGetIceCandidate(response.candidate.candidate, response.candidate.sdpMid, response.candidate.sdpMLineIndex);
    }

    private void processChatMessage(KurentoSignalingResponse response) {
        ChatMessageModel chatMessage = new ChatMessageModel();
        chatMessage.displayName = response.displayName;
        chatMessage.avatarImageUrl = response.avatarImage;
        chatMessage.published = getPublishedDate(response.published);
        chatMessage.messageBody = response.body;
        delegate.didGetChatMessage(chatMessage);
    }

    /**
     * Parses with the same pattern used for sending; text that does not parse, for example a date
     * without an offset, falls back to the current time instead of failing the message.
     */
    private Date getPublishedDate(String published) {
        Date now;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            now = format.parse(published);
        } catch (ParseException e) {
            e.printStackTrace();
            now = new Date();
        }
        return now;
    }

    /**
     * Closes the socket first, so the delegate already sees a closed connection in didStop; no
     * stop frame is sent back to the server.
     */
    private void processStopCommunication(KurentoSignalingResponse response) {
        cleanup();
        delegate.didStop();
    }

    /**
     * Disconnecting only while the flag is set makes repeated calls from stop and
     * stopCommunication harmless.
     */
    private void cleanup() {
        if (socketIsOpen) {
            socketIsOpen = false;
            mConnection.disconnect();
        }
    }

}
