package pl.wp.android.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom json type adapter, which ignores broken indexes.
 * Only indexes like "[[], {}, {}, "" ... ]" are possible.
 *
 * Usage:
 * new GsonBuilder()
 *      .registerTypeAdapter(new TypeToken<List<Experiments>>() {}.getType(), new ListDeserializer<Experiments>(Experiments.class))
 *      .create()
 */
public class ListDeserializer<TT> implements JsonDeserializer {

    /**
     * Type each array element is deserialized as; the list type Gson passes in as typeOfT is never
     * used.
     */
    private Type elementType;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeList(json, typeOfT, context);
    }

    /**
     * @param elementType usually - simple: Bean.class, generic (e.g.): new TypeToken<TestGeneric<String>> (){}.getType().
     *
     */
    public ListDeserializer(Type elementType) {
        this.elementType = elementType;
    }

    public List<TT> deserializeList(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Anything other than a JSON array, including JSON null, fails the whole parse; only
        // failures of single elements are tolerated.
        if (!(json instanceof JsonArray)) {
            throw new JsonParseException("Expected array in JSON");
        }
        List<TT> elements = new ArrayList<TT>();
        JsonArray array = (JsonArray) json;
        for (int i = 0; i < array.size(); i++) {
            // An element that throws is dropped. The result keeps array order but may be shorter
            // than the array, down to empty.
            try {
                JsonElement element = array.get(i);
                elements.add(context.<TT>deserialize(element, elementType));
            } catch (Exception e) {
                /* broken index */
            }
        }
        return elements;
    }
}
