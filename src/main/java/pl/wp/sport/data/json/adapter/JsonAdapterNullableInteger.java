/*
 * Gson adapter reading an integer field that may arrive as a non-numeric value, which it turns
 * into 0.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonAdapterNullableInteger extends TypeAdapter<Integer>
{
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {}

    @Override
    public Integer read(JsonReader in) throws IOException
    {
        Integer value;

        if (in.peek() == JsonToken.NUMBER) {
            value = in.nextInt();
        } else {
            // The string is read only to consume the token, so "" or "n/a" gives 0.
            in.nextString();
            value = 0;
        }
        return value;
    }
}
