/*
 * Shares one socket client per server URI among all listeners registered for that URI. addListener
 * and removeListener maintain the listener lists and start or close the matching Client under the
 * manager's lock. Each Client's callbacks arrive on the library's threads and are forwarded to
 * copies of the listener list on the main looper. A message frame is an envelope whose text field
 * is parsed again for each listener with that listener's own Gson and type. After a close, the
 * client reconnects while listeners remain, either at once or after 36 seconds when the last error
 * was an unresolved address, by building a replacement client.
 */
package pl.wp.android.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.wp.android.tools.auxiliary.XdLog;

/**
 * Manages websocket clients and distributes web socket events
 */
public class WebSocketManager {
    private final XdLog log = XdLog.getInstance(WebSocketManager.class.getSimpleName());

    /**
     * Both maps change only inside the manager's synchronized methods; a URI's listener list and
     * client are dropped together.
     */
    private HashMap<URI, List<WebSocketListener>> listenersByUri = new HashMap<>();
    private HashMap<URI, Client> clientsByUri = new HashMap<>();

    /**
     * One socket connection to a URI. A Client is not started again after it closes; connect
     * builds a replacement, and reconnect checks compare against clientsByUri so that only the
     * current client acts.
     */
    private class Client extends WebSocketClient {

        private Handler handler;
        /**
         * started is never cleared; it keeps connect() from starting a client twice. closed
         * decides in shouldConnect whether connect() builds a new client.
         */
        private boolean connected = false;
        /**
         * Set by the most recent onError; onClose reads it to choose between an immediate and a
         * delayed reconnect.
         */
        private boolean unresolvedAddress = false;
        private boolean started = false;
        /**
         * volatile because onClose writes it on the socket thread while connect reads it on
         * whichever thread holds the manager's lock.
         */
        private volatile boolean closed = false;

        private URI uri;
        private Gson gson = new Gson();

        public Client(URI uri, HashMap<String, String> headers) {
            super(uri, new Draft_10(), headers, 1);
            log.d("[websocket] Created client for url: " + uri);
            this.uri = uri;
            // The main looper is given explicitly because a replacement client may be built on a
            // background thread after the reconnect delay; every listener callback except a parse
            // error is delivered through this handler.
            handler = new Handler(Looper.getMainLooper());
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public void connect() {
            started = true;
            super.connect();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            log.d("[websocket] Client connected to: " + uri);
            // Set before listeners are notified, so a listener added from this point on gets
            // onOpen straight from addListener.
            connected = true;
            List<WebSocketListener> listeners = listenersByUri.get(uri);
            if (listeners != null) {
                notifyOpen(listeners);
            }
        }

        @Override
        public void onMessage(String message) {
            log.d("[websocket] Received message from: " + uri);
            List<WebSocketListener> listeners = listenersByUri.get(uri);
            if (listeners != null) {
                notifyMessage(listeners, message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            log.d("[websocket] Client disconnected from: " + uri + ": code=" + code + " reason=" + reason);
            connected = false;
            // Makes the next connect for this URI build a new Client instead of reusing this one.
            closed = true;
            List<WebSocketListener> listeners = listenersByUri.get(uri);
            // Reconnects only while listeners remain. removeListener drops the map entry before
            // calling close(), so a close after the last removal finds no listeners and stops here.
            if (listeners != null && listeners.size() > 0) {
                notifyClose(listeners);
                if (!unresolvedAddress) {
                    // Posted, so the socket's own lock is released before the manager's is taken.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reconnectIfCurrent();
                        }
                    });
                }
                else {
                    new Thread() {
                        @Override
                        public void run() {
                            log.d("[websocket] reconnect in future");
                            // Waits 36 seconds on its own thread, so neither the socket thread nor
                            // the main thread blocks, then reconnects only if this client is still
                            // current.
                            SystemClock.sleep(36000);
                            reconnectIfCurrent();
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onError(final Exception exception) {
            unresolvedAddress = exception instanceof UnresolvedAddressException;
            log.d("[websocket] error from: " + uri + ": ex=" + exception);
            exception.printStackTrace();
            List<WebSocketListener> listeners = listenersByUri.get(uri);
            if (listeners != null) {
                notifyError(listeners, exception);
            }
        }

        private void notifyOpen(List<WebSocketListener> notifiedListeners) {
            // Copied so that later addListener or removeListener calls do not change the list
            // while the posted loop walks it.
            final List<WebSocketListener> listeners = new ArrayList<>(notifiedListeners);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WebSocketListener listener : listeners) {
                        if (listener != null) {
                            listener.onOpen();
                        }
                    }
                }
            });
        }

        private void notifyClose(List<WebSocketListener> notifiedListeners) {
            final List<WebSocketListener> listeners = new ArrayList<>(notifiedListeners);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WebSocketListener listener : listeners) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }
            });
        }

        private void notifyMessage(final List<WebSocketListener> notifiedListeners, String message) {
            // The envelope is parsed once here; a frame whose text field is the string {"id":1}
            // hands that string to each listener, which parses it into its own getMessageType().
            final TextMessage textMessage = gson.fromJson(message, TextMessage.class);
            final List<WebSocketListener> listeners = new ArrayList<>(notifiedListeners);
            // Listener parsing runs on a new thread per frame, off both the socket and main
            // threads; each result is then posted to the main looper in listener order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final WebSocketListener listener : listeners) {
                        if (listener != null) {
                            try {
                                final Object parsedMessage = listener.getGson().fromJson(textMessage.getText(), listener.getMessageType());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onMessage(parsedMessage);
                                    }
                                });
                            } catch (JsonSyntaxException e) {
                                // A payload that does not fit a listener's type reaches that
                                // listener's onError on this worker thread, not on the main
                                // looper; other listeners still get the message.
                                listener.onError(e);
                            }
                        }
                    }
                }
            }).start();
        }

        private void notifyError(List<WebSocketListener> notifiedListeners, final Exception exception) {
            final List<WebSocketListener> listeners = new ArrayList<>(notifiedListeners);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WebSocketListener listener : listeners) {
                        if (listener != null) {
                            listener.onError(exception);
                        }
                    }
                }
            });
        }

        // A client that another one has replaced, or that was closed with its last listener, stays closed.
        private void reconnectIfCurrent() {
            synchronized (WebSocketManager.this) {
                if (clientsByUri.get(uri) == Client.this) {
                    WebSocketManager.this.connect(Client.this, uri);
                }
            }
        }

        // True when the client has closed, so a new client is needed
        public boolean shouldConnect() {
            return closed;
        }
    }

    /**
     * Add client socket listener
     * @param listener Listener to add. If client with this url already exist, then reuse it
     */
    public synchronized void addListener(WebSocketListener listener) {
        // URI.create throws IllegalArgumentException for a malformed URL; listeners whose URLs
        // give equal URIs share one list and one client.
        URI uri = URI.create(listener.getServerUrl());
        List<WebSocketListener> listeners = listenersByUri.get(uri);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByUri.put(uri, listeners);
        }
        // Adding the same listener again does nothing and triggers no callback.
        if (listeners.contains(listener)) {
            log.d("[websocket] Client already added");
        } else {
            listeners.add(listener);
            Client client = clientsByUri.get(uri);
            // connect returns false when the client is already open, so the open event will not
            // fire again and this listener is told directly on the caller's thread; otherwise
            // onOpen arrives later from the Client.
            if (!connect(client, uri)) {
                listener.onOpen();
            }
        }
    }

    /**
     * Makes sure a live client exists for the URI and starts it if it was never started. Returns
     * true while the connection is still pending. Example: with no client, a new one is built and
     * started and true is returned; an open client returns false; a started but not yet open
     * client returns true and is left alone.
     */
    protected synchronized boolean connect(Client client, URI uri) {
        // A client that has closed is replaced rather than started again.
        if ((client == null) || (client.shouldConnect())) {
            HashMap<String, String> map = new HashMap<>();
            client = new Client(uri, map);
            clientsByUri.put(uri, client);
        }
        boolean connected = client.isConnected();
        if (!connected && !client.started) {
            client.connect();
        }
        return !connected;
    }

    /**
     * Closes every client and drops every listener, without telling them.
     */
    public synchronized void close() {
        // The maps are cleared first, so the clients' onClose finds no listeners and does not reconnect.
        List<Client> clients = new ArrayList<>(clientsByUri.values());
        listenersByUri.clear();
        clientsByUri.clear();
        for (Client client : clients) {
            client.close();
        }
    }

    /**
     * Removes client socket listener
     * @param listener Listener to remove
     */
    public synchronized void removeListener(WebSocketListener listener) {
        // The listener must give the same URL it was added with, or nothing is removed.
        URI uri = URI.create(listener.getServerUrl());
        List<WebSocketListener> listeners = listenersByUri.get(uri);
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
                // Called synchronously on the caller's thread, unlike the callbacks that Client
                // posts.
                listener.onClose();
                // The client is closed only when no listener is left for its URI; until then the
                // remaining listeners keep sharing it.
                if (listeners.size() == 0) {
                    listenersByUri.remove(uri);
                    Client client = clientsByUri.get(uri);
                    if (client != null) {
                        client.close();
                        clientsByUri.remove(uri);
                    }
                }
            }
        }
    }
}
