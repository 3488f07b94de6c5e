package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * class used with @JsonAdapter to change integer into boolean;
 * boolean is false if integer is 0
 */
public class JsonAdapterIntegerToBoolean extends TypeAdapter<Boolean>
{
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {}

    @Override
    public Boolean read(JsonReader in) throws IOException
    {
        // Any non-zero value, negatives included, gives true. Gson's nextInt also accepts a quoted
        // number such as "1".
        return in.nextInt() != 0;
    }
}
