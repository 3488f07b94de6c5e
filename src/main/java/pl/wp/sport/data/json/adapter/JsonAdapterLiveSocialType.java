/*
 * Gson adapter reading a social post's type string into LiveSocial.Type.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.wp.sport.data.model.live.LiveSocial;

public class JsonAdapterLiveSocialType extends TypeAdapter<LiveSocial.Type>
{
    @Override
    public void write(JsonWriter out, LiveSocial.Type value) throws IOException
    {

    }

    @Override
    public LiveSocial.Type read(JsonReader in) throws IOException
    {
        String type = in.nextString();
        LiveSocial.Type parsedType;

        // Only the exact lowercase names "twitter", "facebook" and "instagram" are recognised. Any
        // other string, for example "Twitter" or "youtube", becomes UNKNOWN rather than failing
        // the parse.
        switch (type) {
            case "twitter":
                parsedType = LiveSocial.Type.TWITTER;
                break;
            case "facebook":
                parsedType = LiveSocial.Type.FACEBOOK;
                break;
            case "instagram":
                parsedType = LiveSocial.Type.INSTAGRAM;
                break;
            default:
                parsedType = LiveSocial.Type.UNKNOWN;
                break;
        }

        return parsedType;
    }
}
