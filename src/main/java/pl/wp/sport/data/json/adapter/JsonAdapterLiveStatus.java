/*
 * Gson adapter mapping a live relation's status code to Live.Status.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.wp.sport.data.model.live.Live;

public class JsonAdapterLiveStatus extends TypeAdapter<Live.Status>
{
    @Override
    public void write(JsonWriter out, Live.Status value) throws IOException {}

    @Override
    public Live.Status read(JsonReader in) throws IOException
    {
        // Gson's nextString also returns the text of a number token, so both 1 and "1" reach the
        // switch as "1".
        String status = in.nextString();

        Live.Status parsedStatus;
        // "1" means started, "2" finished and "3" break; "0" and anything else, such as "4", count
        // as FUTURE.
        switch (status) {
            case "1":
                parsedStatus = Live.Status.STARTED;
                break;
            case "2":
                parsedStatus = Live.Status.FINISHED;
                break;
            case "3":
                parsedStatus = Live.Status.BREAK;
                break;
            case "0":
            default:
                parsedStatus = Live.Status.FUTURE;
                break;
        }
        return parsedStatus;
    }
}
