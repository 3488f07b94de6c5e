/*
 * Callbacks for the four client requests IncomingMessageHandler decodes; each receives the
 * sender's reply Messenger.
 */
package com.dorratra.beaconsdk;

import android.os.Messenger;

public interface ClientRequestListener {

    void onSet(String packageId, String settingId, Object value, Messenger replyTo);
    void onQuery(String packageName, Messenger replyTo);
    void onConnect(Messenger replyTo);
    void onDisconnect(Messenger replyTo);

}
