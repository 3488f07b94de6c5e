/*
 * Gson envelope of an incoming socket frame; its text field holds the payload JSON.
 */
package pl.wp.android.websocket;

import com.google.gson.annotations.SerializedName;

public class TextMessage {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
