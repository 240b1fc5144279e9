// Stand-in for the Pusher realtime service: a small websocket server on 127.0.0.1 that speaks the
// Pusher client protocol (connection established, subscribe and unsubscribe, private channels
// checked against the auth signature the API server hands out, server events, client events
// relayed to the other subscribers of a private channel, ping/pong).
package com.oz.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OZPusherStub {
    private static final String TAG = "OZPusherStub";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final String key;
    private final String secret;
    private final ServerSocket server;
    private final Map<String, Set<Connection>> channels = new ConcurrentHashMap<>();
    private final AtomicInteger socketIds = new AtomicInteger();

    private OZPusherStub(String key, String secret, int port) throws IOException {
        this.key = key;
        this.secret = secret;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, TAG);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the service for one app key and secret on the port (0 = a free one). */
    public static OZPusherStub start(String key, String secret, int port) throws IOException {
        return new OZPusherStub(key, secret, port);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /**
     * The auth string a subscriber must present for a private channel: key:HMAC-SHA256 of
     * "socketId:channel" under the app secret. The API server hands it to the users it lets in.
     */
    public String auth(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return key + ":" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event from the server to every subscriber of the channel. */
    public void trigger(String channel, String event, String data) {
        for (Connection connection : subscribers(channel)) {
            connection.send(message(event, channel, data));
        }
    }

    private Set<Connection> subscribers(String channel) {
        return channels.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>());
    }

    private static String message(String event, String channel, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        if (channel != null) json.addProperty("channel", channel);
        json.addProperty("data", data);
        return json.toString();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> new Connection(socket).run(), TAG + "-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One websocket client: reads its frames and answers the Pusher events it sends. */
    private class Connection {
        private final Socket socket;
        private final String socketId = socketIds.incrementAndGet() + "." + System.nanoTime() % 100000;
        private OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                String path = handshake(in);
                if (!path.startsWith("/app/" + key + "?") && !path.equals("/app/" + key)) {
                    send(error(4001, "Unknown app key"));
                    return;
                }
                JsonObject established = new JsonObject();
                established.addProperty("socket_id", socketId);
                established.addProperty("activity_timeout", 120);
                send(message("pusher:connection_established", null, established.toString()));
                String text;
                while ((text = readText(in)) != null) {
                    onMessage(new JsonParser().parse(text).getAsJsonObject());
                }
            } catch (Exception e) {
                // the client went away or spoke something else
            } finally {
                for (Set<Connection> subscribers : channels.values()) subscribers.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void onMessage(JsonObject json) {
            String event = json.get("event").getAsString();
            JsonElement data = json.get("data");
            if (data != null && data.isJsonPrimitive()) data = new JsonParser().parse(data.getAsString());
            if (event.equals("pusher:ping")) {
                send(message("pusher:pong", null, "{}"));
            } else if (event.equals("pusher:subscribe")) {
                JsonObject body = data.getAsJsonObject();
                String channel = body.get("channel").getAsString();
                String auth = body.has("auth") ? body.get("auth").getAsString() : null;
                // Only "private-" channels are checked against the auth signature here. Real
                // Pusher also needs auth, with member data, for "presence-" channels, but this
                // stub subscribes those like public channels, with no auth and no member events.
                if (channel.startsWith("private-") && !auth(socketId, channel).equals(auth)) {
                    send(error(4009, "Unauthorized subscription to " + channel));
                    return;
                }
                subscribers(channel).add(this);
                send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            } else if (event.equals("pusher:unsubscribe")) {
                subscribers(data.getAsJsonObject().get("channel").getAsString()).remove(this);
            } else if (event.startsWith("client-")) {
                String channel = json.get("channel").getAsString();
                Set<Connection> subscribers = subscribers(channel);
                // This stub accepts client events only on "private-" channels. Real Pusher also
                // allows them on "presence-" channels.
                if (!channel.startsWith("private-") || !subscribers.contains(this)) {
                    send(error(4301, "Client events need a subscribed private channel"));
                    return;
                }
                String payload = data == null ? "{}" : new Gson().toJson(data);
                for (Connection other : subscribers) {
                    if (other != this) other.send(message(event, channel, payload));
                }
            }
        }

        private String error(int code, String text) {
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            data.addProperty("message", text);
            JsonObject json = new JsonObject();
            json.addProperty("event", "pusher:error");
            json.add("data", data);
            return json.toString();
        }

        /** Reads the HTTP upgrade request, answers it and returns the requested path. */
        private String handshake(InputStream in) throws Exception {
            String request = readLine(in);
            String wsKey = null;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    wsKey = line.substring(colon + 1).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((wsKey + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return request.split(" ")[1];
        }

        private String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) throw new IOException("closed");
                if (b != '\r') line.write(b);
            }
            return line.toString("US-ASCII");
        }

        /** Reads frames until a whole text message arrives; null when the client closes. */
        private String readText(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                // Client frames without a mask bit are read as they are, using an all-zero mask.
                // RFC 6455 requires a server to close the connection when a client frame is
                // unmasked.
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = head & 0x0f;
                if (opcode == 8) return null;
                if (opcode == 9) {
                    frame(0x8a, payload);
                    continue;
                }
                if (opcode == 10) continue;
                message.write(payload);
                if ((head & 0x80) != 0) return message.toString("UTF-8");
            }
        }

        void send(String text) {
            try {
                frame(0x81, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the reader thread cleans up
            }
        }

        private synchronized void frame(int head, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(head);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }
}
