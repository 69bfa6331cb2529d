/*
 * Stand-in for the live-interview media server's signaling endpoint, which can not be had here:
 * a plain WebSocket server on 127.0.0.1 (served Java-WebSocket) that accepts a registration in a
 * room, answers the SDP offer, relays ICE candidates and chat messages to the other members of
 * the room and ends the call of the others when one member stops. No media flows.
 */
package signalingserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalingServer extends WebSocketServer {

    private static class Member {
        final String name, room;

        Member(String name, String room) {
            this.name = name;
            this.room = room;
        }
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Member> members = new ConcurrentHashMap<>();

    public SignalingServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    public SignalingServer begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** The address the app's signaling client takes. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/call";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        switch (message.get("id").getAsString()) {
            case "register":
                register(conn, message);
                break;
            case "onIceCandidate":
                JsonObject candidate = new JsonObject();
                candidate.addProperty("id", "iceCandidate");
                candidate.add("candidate", message.get("candidate"));
                relay(conn, candidate);
                break;
            case "chatMessage":
                relay(conn, message);
                break;
            case "stop":
                JsonObject stop = new JsonObject();
                stop.addProperty("id", "stopCommunication");
                relay(conn, stop);
                members.remove(conn);
                break;
            default:
                break;
        }
    }

    private void register(WebSocket conn, JsonObject message) {
        String name = message.get("name").getAsString(), room = message.get("room").getAsString();
        JsonObject response = new JsonObject();
        response.addProperty("id", "registerResponse");
        String refusal = null;
        if (name.isEmpty() || room.isEmpty())
            refusal = "A name and a room are required";
        for (Member member : members.values())
            if (member.room.equals(room) && member.name.equals(name))
                refusal = "User " + name + " is already registered in room " + room;
        if (refusal != null) {
            response.addProperty("response", "rejected");
            response.addProperty("message", refusal);
            conn.send(response.toString());
            return;
        }
        members.put(conn, new Member(name, room));
        response.addProperty("response", "accepted");
        conn.send(response.toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", "startCommunication");
        answer.addProperty("sdpAnswer", answerFor(message.get("sdpOffer").getAsString()));
        conn.send(answer.toString());
    }

    /** The offer's media, answered as the active side of the connection. */
    private static String answerFor(String offer) {
        // The answer is the client's own offer with only the setup role and session name changed,
        // so its codecs, ports and ICE credentials are the client's rather than a media server's.
        return offer.replace("a=setup:actpass", "a=setup:active").replace("s=-", "s=signaling-stand-in");
    }

    private void relay(WebSocket from, JsonObject message) {
        Member sender = members.get(from);
        if (sender == null)
            return;
        for (Map.Entry<WebSocket, Member> other : members.entrySet())
            if (other.getKey() != from && other.getValue().room.equals(sender.room) && other.getKey().isOpen())
                other.getKey().send(message.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        members.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null)
            started.countDown();
    }
}
