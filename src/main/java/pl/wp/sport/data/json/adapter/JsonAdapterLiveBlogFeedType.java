/*
 * Gson adapter that reads a live blog feed type from an integer and leaves the mapping to
 * LiveBlogFeedType.fromInt.
 */
package pl.wp.sport.data.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.wp.sport.data.model.liveblog.LiveBlogFeedType;

public class JsonAdapterLiveBlogFeedType extends TypeAdapter<LiveBlogFeedType>
{
    @Override
    public void write(JsonWriter out, LiveBlogFeedType value) throws IOException
    {

    }

    @Override
    public LiveBlogFeedType read(JsonReader in) throws IOException
    {
        // Gson's nextInt also accepts a numeric string, so "2" and 2 read the same.
        return LiveBlogFeedType.fromInt(in.nextInt());
    }
}
