// Test-scope stand-in for the app's content server (see the class comment below and the README).
package pl.wp.sport.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Test-scope stand-in for the app's content server, on 127.0.0.1 only. One port serves
 * HTTP/1.1 (the REST API, the update check and the images, answered by {@link ContentStore} from a
 * data folder and what is POSTed) and the live WebSocket channels /ws/sfapi_live_{id} and
 * /ws/sfapi_liveblog_{id}: what is POSTed to /ws/{channel} over HTTP, or sent by a client of the
 * channel, is merged into the stored relation or blog and sent to every client of the channel in
 * the {"text":"<JSON string>"} envelope that pl.wp.android.websocket.WebSocketManager reads.
 * Start: {@code java pl.wp.sport.stub.ContentServer [dataFolder [port]]} (defaults stubs/data, 8080; 0 = any).
 */
public class ContentServer implements Closeable {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ContentStore store;
    private final ServerSocket server;
    private final Map<String, Set<Peer>> channels = new ConcurrentHashMap<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** Starts serving the data folder (null: empty) on the port (0: any free one). */
    public ContentServer(File data, int port) throws IOException {
        store = new ContentStore(data);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        store.setBase("http://127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(this::acceptLoop, "content-server-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** e.g. http://127.0.0.1:8080/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public ContentStore getStore() {
        return store;
    }

    /** Posts a message to a channel as an HTTP POST to /ws/{channel} would; returns the clients reached. */
    public int publish(String channel, String message) {
        return broadcast(channel, store.channelMessage(channel, message));
    }

    /** Stops listening and drops every connection, sockets included. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : open) {
            s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ContentServer s = new ContentServer(data, port);
        System.out.println("ContentServer " + s.getBaseUrl() + " data " + data.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "content-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String target = line[1];
            int qm = target.indexOf('?');
            String path = URLDecoder.decode(qm < 0 ? target : target.substring(0, qm), "UTF-8");
            Map<String, String> query = new HashMap<>();
            if (qm >= 0) {
                for (String pair : target.substring(qm + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String channel = path.startsWith("/ws/") ? path.substring(4) : null;
            if (channel != null && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(s, in, out, channel, headers.get("sec-websocket-key"));
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            ContentStore.Answer answer;
            if (channel != null && "POST".equals(line[0])) {
                int reached = broadcast(channel, store.channelMessage(channel, new String(body, StandardCharsets.UTF_8)));
                answer = new ContentStore.Answer(200, "application/json",
                        ("{\"clients\":" + reached + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                answer = store.handle(line[0], path, query, body);
            }
            out.write(("HTTP/1.1 " + answer.code + (answer.code == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + answer.type + "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(answer.body);
            out.flush();
        } catch (Exception e) {
            // a dropped or malformed connection ends here
        } finally {
            open.remove(socket);
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                    n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                byte[] chunk = new byte[n];
                new DataInputStream(in).readFully(chunk);
                body.write(chunk);
                readLine(in);
            }
            for (String trailer = readLine(in); !trailer.isEmpty(); trailer = readLine(in)) {
                // trailers are ignored
            }
        } else if (headers.containsKey("content-length")) {
            byte[] all = new byte[Integer.parseInt(headers.get("content-length"))];
            new DataInputStream(in).readFully(all);
            body.write(all);
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                if (line.length() == 0) {
                    throw new IOException("closed");
                }
                break;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** One client of a channel; frames are written whole under its lock. */
    private static final class Peer {
        final OutputStream out;

        Peer(OutputStream out) {
            this.out = out;
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write(i > 3 ? 0 : payload.length >> (8 * i));
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private int broadcast(String channel, String envelope) {
        int reached = 0;
        for (Peer peer : channels.getOrDefault(channel, new CopyOnWriteArraySet<>())) {
            try {
                peer.send(1, envelope.getBytes(StandardCharsets.UTF_8));
                reached++;
            } catch (IOException e) {
                channels.get(channel).remove(peer);
            }
        }
        return reached;
    }

    /**
     * The handshake checks neither Sec-WebSocket-Version nor whether a key was sent (a missing key
     * is hashed as the text null), where the WebSocket standard has a server refuse a request that
     * lacks a valid key or version 13.
     */
    private void webSocket(Socket s, InputStream in, OutputStream out, String channel, String key) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Peer peer = new Peer(out);
        channels.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>()).add(peer);
        try {
            DataInputStream data = new DataInputStream(in);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = data.readUnsignedByte();
                int second = data.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) {
                    length = data.readUnsignedShort();
                } else if (length == 127) {
                    length = data.readLong();
                }
                byte[] mask = new byte[4];
                // Client frames without a mask are taken as they come, since the all-zero mask
                // leaves the bytes as they are; the WebSocket standard has a server close the
                // connection on an unmasked client frame.
                if ((second & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = head & 0x0F;
                if (opcode == 8) {
                    peer.send(8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    peer.send(10, payload);
                } else if (opcode == 0 || opcode == 1) {
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                        message.reset();
                        try {
                            broadcast(channel, store.channelMessage(channel, text));
                        } catch (RuntimeException notJson) {
                            // only JSON messages are passed on
                        }
                    }
                }
            }
        } finally {
            channels.get(channel).remove(peer);
        }
    }
}
