/*
 * Stand-in for the autobahn-android WebSocket client, which no registry here serves. It hands on
 * to the served Java-WebSocket client and calls the handler on the main thread, as autobahn does.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class WebSocketConnection {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        try {
            client = new WebSocketClient(new URI(wsUri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    mainThread.post(handler::onOpen);
                }

                @Override
                public void onMessage(final String message) {
                    mainThread.post(() -> handler.onTextMessage(message));
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    // The close code goes on as the WebSocket protocol's number, such as 1000,
                    // whereas autobahn's handler gets its own small codes; errors in onError reach
                    // the handler only through a later close.
                    mainThread.post(() -> handler.onClose(code, reason));
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            client.connect();
        } catch (Exception e) {
            throw new WebSocketException(e.getMessage(), e);
        }
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void disconnect() {
        if (client != null)
            client.close();
    }
}
