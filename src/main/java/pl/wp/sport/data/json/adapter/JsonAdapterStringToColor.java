/*
 * Gson adapter converting between colour strings and packed ARGB integers, with a fixed fallback
 * colour for empty or unparsable input.
 */
package pl.wp.sport.data.json.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonAdapterStringToColor extends TypeAdapter<Integer>
{
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        // Keeps only the low 24 bits, so alpha is dropped: 0x80123456 is written as "#123456".
        out.value(String.format("#%06X", 0xFFFFFF & value));
    }

    @Override
    public Integer read(JsonReader in) throws IOException
    {
        String colorString = in.nextString();

        if (!TextUtils.isEmpty(colorString)) {
            try {
                // Color.parseColor accepts forms like "#RRGGBB" and throws
                // IllegalArgumentException for others, which is caught below.
                return Color.parseColor(colorString);
            } catch (IllegalArgumentException ex) {
                return 0xFF43A52A;
            }
        } else {
            return 0xFF43A52A;
        }
    }
}
