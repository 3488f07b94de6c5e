/*
 * Reads the message type of a live relation entry, converting the integer code through
 * RelationMessageType.fromInt.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.wp.sport.data.model.live.RelationMessageType;

/**
 * Adapter which parses relation message type from live relation.
 * Accepts the type as a number or as a numeric string; anything else gives INFORMATION.
 */
public class JsonAdapterRelationType extends TypeAdapter<RelationMessageType>
{
    @Override
    public void write(JsonWriter out, RelationMessageType value) throws IOException {}

    @Override
    public RelationMessageType read(JsonReader in) throws IOException
    {
        RelationMessageType type;

        // Tokens are checked in the order string, number, anything else. "5" is parsed to 5 and
        // passed to fromInt just like the number 5.
        if (in.peek() == JsonToken.STRING) {
            String typeValueString = in.nextString();
            int typeValue;
            try {
                typeValue = Integer.parseInt(typeValueString);
            } catch (Exception ex) {
                // A string that is not an integer, such as "goal", returns INFORMATION at once
                // without calling fromInt.
                return RelationMessageType.INFORMATION;
            }
            type = RelationMessageType.fromInt(typeValue);
        } else if (in.peek() == JsonToken.NUMBER) {
            int typeValue = in.nextInt();
            type = RelationMessageType.fromInt(typeValue);
        } else {
            // Any other token, such as null, a boolean or an object, must still be consumed so the
            // reader moves on to the next field.
            in.skipValue();
            type = RelationMessageType.INFORMATION;
        }

        return type;
    }
}
