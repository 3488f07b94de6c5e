/*
 * Translates category display names into numeric ids, with separate ids for article and stream
 * screens, and maps either kind of id back to a lowercase slug. A caller goes from name to
 * getRekIdForArticle or getRekIdForStream, then to getCategoryName, and the round trip yields the
 * same slug from both screens. It also supplies two view configurations that give the advert
 * library the layout and child view ids for news and relation cells.
 */
package pl.wp.sport.util;

import android.util.Log;

import java.util.HashMap;

import pl.gwp.saggitarius.factory.IAdvertViewConfig;
import pl.wp.sport.R;

public class CategoryMapper {

    /**
     * Keys must match the display name exactly, including Polish letters and case. Any other
     * spelling misses and gets the fallback id.
     */
    private static HashMap<String, Integer> categoryIdsForArticles = new HashMap<String, Integer>();

    static {
        categoryIdsForArticles.put("Piłka nożna", 234957);
        categoryIdsForArticles.put("Żużel", 234958);
        categoryIdsForArticles.put("Siatkówka", 234959);
        categoryIdsForArticles.put("Sporty walki", 234960);
        categoryIdsForArticles.put("Piłka ręczna", 234961);
        categoryIdsForArticles.put("Koszykówka", 234962);
        categoryIdsForArticles.put("Tenis", 234963);
        categoryIdsForArticles.put("Moto", 234964);
        categoryIdsForArticles.put("Zimowe", 234965);
        categoryIdsForArticles.put("SportowyBar", 234967);
        categoryIdsForArticles.put("Inne", 234968);
    }

    /**
     * Holds the same eleven names as the article map, and each stream id is the matching article
     * id plus 12, e.g. "Tenis" 234963 becomes 234975.
     */
    private static HashMap<String, Integer> categoryIdsForStreams = new HashMap<String, Integer>();

    static {
        categoryIdsForStreams.put("Piłka nożna", 234969);
        categoryIdsForStreams.put("Żużel", 234970);
        categoryIdsForStreams.put("Siatkówka", 234971);
        categoryIdsForStreams.put("Sporty walki", 234972);
        categoryIdsForStreams.put("Piłka ręczna", 234973);
        categoryIdsForStreams.put("Koszykówka", 234974);
        categoryIdsForStreams.put("Tenis", 234975);
        categoryIdsForStreams.put("Moto", 234976);
        categoryIdsForStreams.put("Zimowe", 234977);
        categoryIdsForStreams.put("SportowyBar", 234979);
        categoryIdsForStreams.put("Inne", 234980);
    }

    public static boolean sendFullScreenHit = true;

    public static int getRekIdForStream(String categoryName) {
        Log.d("GetRekIdForStream", "Cat: " + categoryName);
        // Looks the name up twice, and on a miss or a null name returns 234968. For example,
        // "Tenis" gives 234975, which getCategoryName turns into "tenis", while "Xyz" gives
        // 234968, which becomes "kat_inne", the same slug as the stream id 234980.
        return categoryIdsForStreams.get(categoryName)!=null ? categoryIdsForStreams.get(categoryName) : 234968;
    }

    public static int getRekIdForArticle(String categoryName) {
        Log.d("GetRekIdForArticle", "Cat: " + categoryName);
        // Same lookup against the article map, with the same 234968 fallback.
        return categoryIdsForArticles.get(categoryName)!=null ? categoryIdsForArticles.get(categoryName) : 234968;
    }
    
    public static String getCategoryName(int rekId) {
    	String category;
        // Each case pairs a stream id with its article id, so both screens yield one slug. 234985
        // and 234986 appear in neither map yet give "wideo", and every id not listed, including 0
        // and negatives, gives "newsy".
        switch (rekId) {
            case 234969:
            case 234957:
                category = "pilka_nozna";
                break;
            case 234970:
            case 234958:
                category = "zuzel";
                break;
            case 234971:
            case 234959:
                category = "siatkowka";
                break;
            case 234972:
            case 234960:
                category = "sporty_walki";
                break;
            case 234973:
            case 234961:
                category = "pilka_reczna";
                break;
            case 234974:
            case 234962:
                category = "koszykowka";
                break;
            case 234975:
            case 234963:
                category = "tenis";
                break;
            case 234976:
            case 234964:
                category = "moto";
                break;
            case 234977:
            case 234965:
                category = "zimowe";
                break;
            case 234985:
            case 234986:
                category = "wideo";
                break;
            case 234979:
            case 234967:
                category = "sportowybar";
                break;
            case 234968:
            case 234980:
                category = "kat_inne";
                break;
            default:
                category = "newsy";
                break;
        }

        return category;
    }

    /**
     * Returns a new stateless anonymous instance on each call, so callers may keep it or discard
     * it freely. The news and relation configs share the title and image ids, differ only in
     * layout, and both report 0 as the web view id.
     */
    public static IAdvertViewConfig newsAdvertViewConfig() {
        return new IAdvertViewConfig() {
            @Override
            public int getLayoutId() {
                return R.layout.cell_advert_news;
            }
            @Override
            public int getTitleTextViewId() {
                return R.id.cell_title;
            }
            @Override
            public int getImageViewId() {
                return R.id.cell_image;
            }
            @Override
            public int getWebViewId() {
                return 0;
            }
        };
    }

    public static IAdvertViewConfig relationAdvertViewConfig() {
        return new IAdvertViewConfig() {
            @Override
            public int getLayoutId() {
                return R.layout.cell_advert_relation;
            }
            @Override
            public int getTitleTextViewId() {
                return R.id.cell_title;
            }
            @Override
            public int getImageViewId() {
                return R.id.cell_image;
            }
            @Override
            public int getWebViewId() {
                return 0;
            }
        };
    }



}
