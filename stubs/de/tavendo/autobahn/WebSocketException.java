/*
 * Stand-in for the autobahn-android WebSocket client, which no registry here serves: a small
 * replacement with the members the app calls, handing on to the served Java-WebSocket client.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
