/*
 * Subscriber contract for WebSocketManager: server URL, payload type and Gson for parsing, plus
 * event callbacks.
 */
package pl.wp.android.websocket;

import com.google.gson.Gson;

/**
 * Listener of client socket
 */
public interface WebSocketListener<T> {

    String getServerUrl();

    Class<?> getMessageType();

    Gson getGson();

    void onOpen();

    void onClose();

    void onError(Exception exception);

    void onMessage(T message);
}
