/*
 * Gson adapter turning a "yyyy-MM-dd kk:mm:ss" string into epoch milliseconds, parsed in the
 * device's default locale and time zone.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JsonAdapterDateStringToTimestamp extends TypeAdapter<Long>
{
    @Override
    public void write(JsonWriter out, Long value) throws IOException {}

    @Override
    public Long read(JsonReader in) throws IOException
    {
        String stringSaveDate = in.nextString();
        // A new formatter is created per call because SimpleDateFormat is not thread-safe; kk
        // means hours 1 to 24.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        Long saveDate;
        try {
            saveDate = dateFormat.parse(stringSaveDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable string yields the current time instead of failing deserialization.
            saveDate = System.currentTimeMillis();
        }
        return saveDate;
    }
}
