/*
 * Stand-in for the Pusher service, which can not be had here: a plain WebSocket server on
 * 127.0.0.1 that speaks the Pusher client's protocol (connection, subscribe, ping) and sends the
 * app's maintenance alert on the "system" channel whenever the API stand-in's maintenance switch
 * turns on or off, with the alert texts of the API stand-in's settings.
 */
package pusherserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

public class PusherServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger sockets = new AtomicInteger();

    /** Follows the maintenance switch of the API stand-in. */
    public PusherServer(ApiServer api) {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        api.maintenanceListeners.add(on -> {
            JsonObject alert = new JsonObject();
            alert.add("message", api.data.getAsJsonObject("settings").get(on ? "maintenance_alert" : "maintenance_over_alert"));
            alert.addProperty("has_started", on);
            trigger("system", "maintenance.alert", alert.toString());
        });
    }

    public PusherServer begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** The host:port the app's DEV_PUSHER_HOST preference takes. */
    public String hostAndPort() {
        return "127.0.0.1:" + getPort();
    }

    /** Clients subscribed to a channel. */
    public int subscribers(String channel) {
        int count = 0;
        for (Set<String> channels : subscriptions.values())
            count += channels.contains(channel) ? 1 : 0;
        return count;
    }

    public void trigger(String channel, String event, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", data);
        for (Map.Entry<WebSocket, Set<String>> client : subscriptions.entrySet())
            if (client.getValue().contains(channel) && client.getKey().isOpen())
                client.getKey().send(message.toString());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Any key after "/app/" is accepted, whereas the Pusher service closes the socket with
        // 4001 when the key names no app.
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            conn.close(4001, "Application does not exist");
            return;
        }
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", sockets.incrementAndGet() + "." + System.identityHashCode(conn));
        data.addProperty("activity_timeout", 120);
        send(conn, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, "{}");
            return;
        }
        String channel = message.getAsJsonObject("data").get("channel").getAsString();
        // Any channel name is subscribed at once with no auth check, whereas Pusher asks for a
        // signed auth for private- and presence- channels before it confirms.
        if (event.equals("pusher:subscribe")) {
            subscriptions.get(conn).add(channel);
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:unsubscribe")) {
            subscriptions.get(conn).remove(channel);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null)
            started.countDown();
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null)
            message.addProperty("channel", channel);
        message.addProperty("data", data);
        conn.send(message.toString());
    }
}
