/*
 * Cleans a text field during deserialization; an empty string comes back as null rather than
 * empty.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Removes surrounding quotation marks and <br /> in strings;
 */
public class JsonAdapterTextTrimmer extends TypeAdapter<String>
{
    @Override
    public void write(JsonWriter out, String value) throws IOException {}

    @Override
    public String read(JsonReader in) throws IOException
    {
        String text = in.nextString();
        String resultText = null;
        if (text == null) {
            return resultText;
        }
        if (text.length() == 0) {
            return resultText;
        }
        // Only the exact forms "<br/>" and "<br />" are removed, so "<br>" stays. Neither pattern
        // holds regex special characters, so replaceAll matches them literally.
        text = text.replaceAll("<br/>", "").replaceAll("<br />", "");
        // Only one leading left and one trailing right typographic double quote are cut, so “Go”
        // becomes Go, while straight quotes stay.
        if (text.charAt(0) == '\u201c') {
            text = text.substring(1);
        }
        // Guards the end check, since removing the opening quote from a one-character string
        // leaves it empty.
        if (text.length() > 0) {
            if (text.charAt(text.length() - 1) == '\u201d') {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }
}
