/*
 * Gson adapter turning the action string of a live blog web socket message into an Action value.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.wp.sport.data.model.liveblog.LiveBlogWebSocket;

public class JsonAdapterLiveBlogPushStreamAction extends TypeAdapter<LiveBlogWebSocket.Action>
{
    @Override
    public void write(JsonWriter out, LiveBlogWebSocket.Action value) throws IOException {}

    @Override
    public LiveBlogWebSocket.Action read(JsonReader in) throws IOException
    {
        String action = in.nextString();
        LiveBlogWebSocket.Action parsedAction;
        // Matching is exact and case-sensitive. "modify", "delete" and "status" map to their own
        // actions, while "add" and every other string, such as "Modify" or "update", fall through
        // to ADD.
        switch (action) {
            case "modify":
                parsedAction = LiveBlogWebSocket.Action.MODIFY;
                break;
            case "delete":
                parsedAction = LiveBlogWebSocket.Action.DELETE;
                break;
            case "status":
                parsedAction = LiveBlogWebSocket.Action.STATUS;
                break;
            case "add":
            default:
                parsedAction = LiveBlogWebSocket.Action.ADD;
                break;
        }
        return parsedAction;
    }
}
