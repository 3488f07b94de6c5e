package pl.wp.sport.activity;

import android.os.Looper;

import org.junit.BeforeClass;

import java.time.Duration;

import pl.wp.sport.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/**
 * The reading screens run from ApplicationSport against the local content server serving stubs/data.
 */
public abstract class ArticleTestBase extends AppTestBase {

    /**
     * The waits move the main looper's clock on too, as delayed messages (Picasso's batches of loaded
     * images) wait for it.
     */
    @BeforeClass
    public static void moveTheClock() {
        step = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            pause();
        };
    }

    /** A gallery of that many photos (photo i named "Zdjęcie i"), plus social posts given as HTML. */
    static String gallery(long id, int photos, String... social) {
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"type\":\"gallery\",\"title\":\"Galeria " + id
                + "\",\"url\":\"{{base}}/www/" + id + ".html\",\"published\":1,"
                + "\"categories\":[{\"categoryId\":1010,\"name\":\"Piłka nożna\",\"colour\":\"#43A52A\"}],\"gallery\":[");
        for (int i = 1; i <= photos; i++) {
            json.append(i > 1 ? "," : "").append("{\"url\":\"{{base}}/img/photo").append(1 + i % 2)
                    .append(".png?").append(i).append("\",\"width\":8,\"height\":8,\"name\":\"Zdjęcie ").append(i)
                    .append("\",\"content\":\"<b>opis ").append(i).append("</b>\"}");
        }
        for (String html : social) {
            json.append(",{\"content\":\"").append(html.replace("\"", "\\\"")).append("\"}");
        }
        return json.append("]}").toString();
    }
}
