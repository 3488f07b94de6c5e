/*
 * Checks the rules under the data jobs directly on parsed objects, without any server. Validators
 * are run on Gson-parsed models, and the model types' own JSON conversions are exercised through a
 * plain Gson. ListDeserializer is tested on arrays with broken elements, and the trimmers on
 * collections of fresh and stale entries.
 */
package pl.wp.sport.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.wp.android.json.ListDeserializer;
import pl.wp.sport.data.db.trimmers.LiveBlogsTrimmer;
import pl.wp.sport.data.db.trimmers.MaterialsTrimmer;
import pl.wp.sport.data.db.trimmers.RelationsTrimmer;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.live.RelationMessageType;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.data.model.liveblog.LiveBlogFeedType;
import pl.wp.sport.data.model.liveblog.LiveBlogWebSocket;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the data jobs rest on: validators, JSON adapters, ListDeserializer and the trimmers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * A plain Gson with no registered adapters, so any conversion seen in jsonAdapters comes from
     * the model types themselves.
     */
    private final Gson gson = new Gson();

    /**
     * Single quotes are turned into double quotes so the JSON can be written inline; any
     * apostrophe inside a value would be turned too. The parsed object goes to the validator that
     * ValidatorBuilder returns for its class.
     */
    private <T> boolean valid(Class<T> type, String json) {
        return ValidatorBuilder.getValidator(type).isValid(gson.fromJson(json.replace('\'', '"'), type));
    }

    @Test
    public void materialValidator() {
        String content = "'content':[{'data':'<p>x</p>'}]";
        assertTrue(valid(Material.class, "{'type':'article','title':'T'," + content + "}"));
        // An unknown type such as "podcast" fails, as do an empty title and an empty content list.
        assertFalse(valid(Material.class, "{'type':'podcast','title':'T'," + content + "}"));
        assertFalse(valid(Material.class, "{'type':'article','title':''," + content + "}"));
        assertFalse(valid(Material.class, "{'type':'article','title':'T','content':[]}"));
        // Every content block must have non-empty data. One empty block among valid ones rejects
        // the whole material.
        assertFalse(valid(Material.class, "{'type':'article','title':'T','content':[{'data':'x'},{'data':''}]}"));
        // A live material needs a url instead of content; without one it fails.
        assertTrue(valid(Material.class, "{'type':'live','title':'T','url':'http://h/1'}"));
        assertFalse(valid(Material.class, "{'type':'live','title':'T'}"));
        assertTrue(valid(Material.class, "{'type':'gallery','title':'T','gallery':[{'url':'https://h/a.png'}]}"));
        // Gallery image URLs must be http or https, so ftp fails, and a gallery with no images
        // fails.
        assertFalse(valid(Material.class, "{'type':'photoarticle','title':'T','gallery':[{'url':'ftp://h/a.png'}]," + content + "}"));
        assertFalse(valid(Material.class, "{'type':'gallery','title':'T','gallery':[]}"));
        assertTrue(valid(Material.class, "{'type':'video','title':'T','isVideo':true,'video':[{'src':'http://h/v'}]," + content + "}"));
        // A video material needs a video list whose src is an absolute http URL. A relative src or
        // a missing list fails.
        assertFalse(valid(Material.class, "{'type':'video','title':'T','isVideo':true,'video':[{'src':'h/v'}]," + content + "}"));
        assertFalse(valid(Material.class, "{'type':'video','title':'T','isVideo':true," + content + "}"));
        // leadImages is optional, but if present it must be non-empty and each image must pass. An
        // entry with url "h" and only a width fails.
        assertFalse(valid(Material.class, "{'type':'article','title':'T','leadImages':[]," + content + "}"));
        assertFalse(valid(Material.class, "{'type':'article','title':'T','leadImages':[{'url':'h','width':1}]," + content + "}"));
    }

    @Test
    public void resultAndDisciplineValidators() {
        // Team B has no logo, so a logo is optional, but when present it must be an http URL.
        String teams = "'teams':[{'name':'A','logo':'http://h/a.png','score':1},{'name':'B','score':0}]";
        assertTrue(valid(ResultUniversal.class, "{'id':1,'discipline':'Siatkówka'," + teams + "}"));
        // Ski jumping passes with no teams. In the volleyball cases below, a single team, a bad
        // logo or a negative score each fail.
        assertTrue(valid(ResultUniversal.class, "{'id':1,'discipline':'Skoki narciarskie','teams':[]}"));
        // Negative ids fail, whether the id or liveId. An empty discipline name fails too.
        assertFalse(valid(ResultUniversal.class, "{'id':-1,'discipline':'Siatkówka'}"));
        assertFalse(valid(ResultUniversal.class, "{'id':1,'liveId':-2,'discipline':'Siatkówka'}"));
        assertFalse(valid(ResultUniversal.class, "{'id':1,'discipline':''}"));
        assertFalse(valid(ResultUniversal.class, "{'id':1,'discipline':'Siatkówka','teams':[{'name':'A'}]}"));
        assertFalse(valid(ResultUniversal.class, "{'id':1,'discipline':'Siatkówka','teams':[{'name':'A','logo':'x.png'},{'name':'B'}]}"));
        assertFalse(valid(ResultUniversal.class, "{'id':1,'discipline':'Siatkówka','teams':[{'name':'A','score':-1},{'name':'B'}]}"));
        // A negative timestamp rejects a Rio event.
        assertFalse(valid(EventRio.class, "{'id':1,'disciplineId':343,'timestamp':-5,'discipline':'Pływanie'}"));
        assertTrue(valid(RioDiscipline.class, "{'id':1,'name':'Golf','iconBlue':'http://h/b','iconWhite':'https://h/w'}"));
        assertFalse(valid(RioDiscipline.class, "{'id':1,'name':'Golf','iconBlue':'http://h/b'}"));
    }

    @Test
    public void jsonAdapters() {
        // Live status is read from a string or a number: "3" is BREAK and 1 is STARTED. An unknown
        // code such as "9" falls back to FUTURE.
        Live live = gson.fromJson("{\"type\":\"football\",\"info\":{\"liveId\":7,\"status\":\"3\"}}", Live.class);
        assertEquals(Live.Status.BREAK, live.getLiveStatus());
        assertEquals(Live.Status.STARTED, gson.fromJson("{\"info\":{\"status\":1}}", Live.class).getLiveStatus());
        assertEquals(Live.Status.FUTURE, gson.fromJson("{\"info\":{\"status\":\"9\"}}", Live.class).getLiveStatus());

        // Relation type also accepts a string or a number ("3" is GOAL, 4 is YELLOW_CARD). "abc"
        // falls back to INFORMATION, backlight 2 counts as backlighted, and the text comes from
        // the "value" key.
        Relation goal = gson.fromJson("{\"type\":\"3\",\"backlight\":2,\"value\":\"Gol\"}", Relation.class);
        assertEquals(RelationMessageType.GOAL, goal.getType());
        assertTrue(goal.isBacklighted());
        assertEquals("Gol", goal.getText());
        assertEquals(RelationMessageType.YELLOW_CARD, gson.fromJson("{\"type\":4}", Relation.class).getType());
        assertEquals(RelationMessageType.INFORMATION, gson.fromJson("{\"type\":\"abc\",\"backlight\":0}", Relation.class).getType());

        assertEquals(LiveBlogWebSocket.Action.DELETE, gson.fromJson("{\"action\":\"delete\"}", LiveBlogWebSocket.class).getAction());
        // The socket action "Modify" maps to ADD, not to a separate action.
        assertEquals(LiveBlogWebSocket.Action.ADD, gson.fromJson("{\"action\":\"Modify\"}", LiveBlogWebSocket.class).getAction());
        // Type 4 is BREAKING_BIGGER and the "pined" key sets the pinned flag. created 10, in
        // seconds, becomes timestamp 10000 ms. The social text loses its curly quotes and the
        // trailing <br/>, and site "Twitter" gives type UNKNOWN.
        LiveBlogFeed feed = gson.fromJson("{\"type\":4,\"pined\":true,\"created\":10,"
                + "\"social\":{\"site\":\"Twitter\",\"text\":\"\u201cGol! 1:0\u201d<br/>\"}}", LiveBlogFeed.class);
        assertEquals(LiveBlogFeedType.BREAKING_BIGGER, feed.getType());
        assertTrue(feed.isPinned());
        assertEquals(10000, feed.getTimestamp());
        assertEquals("Gol! 1:0", feed.getSocial().getText());
        assertEquals(pl.wp.sport.data.model.live.LiveSocial.Type.UNKNOWN, feed.getSocial().getType());

        // The team logo is read from "icon", and an empty partScore gives NONE_PENALTY.
        Team team = gson.fromJson("{\"name\":\"A\",\"icon\":\"http://h/a.png\",\"partScore\":\"\"}", Team.class);
        assertEquals("http://h/a.png", team.getLogo());
        assertEquals(Team.NONE_PENALTY, team.getPenalty());
        // A hex colour string becomes ARGB with full alpha. An unparseable name falls back to
        // 0xFF43A52A.
        assertEquals(0xFFFF0000, gson.fromJson("{\"colour\":\"#FF0000\"}", Menu.class).getColour());
        assertEquals(0xFF43A52A, gson.fromJson("{\"colour\":\"zielony\"}", Menu.class).getColour());
        assertEquals("TVP Sport", gson.fromJson("{\"ch\":\"TVP Sport\",\"ts\":5}", ProgramTV.class).getChannelName());
    }

    @Test
    public void listDeserializerDropsBrokenElements() {
        Type list = new TypeToken<List<Material>>() {
        }.getType();
        Gson lists = new GsonBuilder().registerTypeAdapter(list, new ListDeserializer(Material.class)).create();
        // Of the five elements, three remain: the first and last objects in order, with a null
        // between them. The malformed entries do not fail the whole list.
        List<Material> materials = lists.fromJson("[{\"id\":1},\"broken\",{\"id\":\"x\"},null,{\"id\":3}]", list);
        assertEquals(3, materials.size());
        assertEquals(1, materials.get(0).getId());
        assertNull(materials.get(1));
        assertEquals(3, materials.get(2).getId());
        try {
            // A JSON object in place of an array throws JsonParseException instead of yielding an
            // empty list.
            lists.fromJson("{\"results\":[]}", list);
            fail();
        } catch (JsonParseException expected) {
            // a list must be an array
        }
    }

    @Test
    public void trimmersDropOnlyOldEntriesAndOnlyAboveTheLimit() {
        long now = System.currentTimeMillis() / 1000;
        HashSet<Material> materials = new HashSet<>();
        // Material 0 is published now and materials 1 to 3 eight days ago, all in seconds.
        for (int i = 0; i < 4; i++) {
            materials.add(gson.fromJson("{\"id\":" + i + ",\"published\":" + (i == 0 ? now : now - 8 * 86400) + "}", Material.class));
        }
        // With limit 5 and 4 entries, nothing is trimmed. With limit 2, two of the stale ones go
        // and the fresh id 0 stays; the contains check relies on Material equality going by id.
        new MaterialsTrimmer(5, 7).trim(materials);
        assertEquals(4, materials.size());
        new MaterialsTrimmer(2, 7).trim(materials);
        assertEquals(2, materials.size());
        assertTrue(materials.contains(gson.fromJson("{\"id\":0}", Material.class)));
        // With limit 0, only the stale entry is removed. The fresh one stays even though the set
        // is above the limit.
        new MaterialsTrimmer(0, 7).trim(materials);
        assertEquals(1, materials.size());

        HashMap<Long, Live> lives = new HashMap<>();
        lives.put(1L, gson.fromJson("{\"info\":{\"liveId\":1,\"date\":" + now + "}}", Live.class));
        lives.put(2L, gson.fromJson("{\"info\":{\"liveId\":2,\"date\":" + (now - 11 * 86400) + "}}", Live.class));
        // A relation's age comes from info.date. The 11-day-old one goes past the 10-day window,
        // and today's stays despite limit 0.
        new RelationsTrimmer(0, 10).trim(lives);
        assertEquals("[1]", lives.keySet().toString());

        HashMap<Long, LiveBlog> blogs = new HashMap<>();
        blogs.put(1L, gson.fromJson("{\"feeds\":[{\"created\":" + now + "}]}", LiveBlog.class));
        blogs.put(2L, gson.fromJson("{\"feeds\":[{\"created\":" + (now - 11 * 86400) + "}]}", LiveBlog.class));
        // A blog's age comes from its feed's created time. With limit 1 and two blogs, only the
        // 11-day-old one is removed.
        new LiveBlogsTrimmer(1, 10).trim(blogs);
        assertEquals("[1]", blogs.keySet().toString());
    }
}
