/*
 * Routes messages arriving through the scan service's Messenger to a ClientRequestListener,
 * picking the callback by msg.what and passing msg.replyTo so the listener can answer the sender.
 * Unknown codes are logged and dropped, and with a null listener every message is ignored.
 */
package com.dorratra.beaconsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class IncomingMessageHandler extends Handler {

    private ClientRequestListener listener;

    public IncomingMessageHandler(ClientRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {

        if (this.listener != null) {

            // Exceptions such as a failed cast of msg.obj are logged with the message code instead
            // of reaching the looper.
            try {
                switch (msg.what) {

                    case 16773120:

                        Bundle data = (Bundle) msg.obj;
                        this.listener.onQuery(AppUtils.getDataString(data), msg.replyTo);
                        break;

                    case 16773124:

                        Object value = msg.obj;

                        // A set request whose obj is not a Bundle is skipped; otherwise
                        // package_name, name and value are read from it.
                        if (value instanceof Bundle) {

                            Bundle setting = (Bundle) value;
                            this.listener.onSet(setting.getString("package_name"), setting.getString("name"), setting.get("value"), msg.replyTo);
                        }
                        break;

                    case 16773121:

                        this.listener.onConnect(msg.replyTo);
                        break;

                    case 16773123:

                        this.listener.onDisconnect(msg.replyTo);
                        break;

                    default:

                        BeaconLog.logVerbose("Incoming msg ignored: " + msg.toString());
                }

            } catch (Exception e) {
                BeaconLog.logWarning("Failed to handle incoming msg " + msg.what + ": " + e);
            }
        }
    }
}
