/*
 * Stand-in for the autobahn-android WebSocket client (see WebSocketConnection): the callbacks a
 * connection reports on the main thread.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
