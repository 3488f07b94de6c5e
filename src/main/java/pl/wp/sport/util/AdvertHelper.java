/*
 * Groups advert types into fixed sets and maps string category codes to those sets for each screen
 * context. It also offers helpers that hand an advert container to a SaggitariusAdvert once the
 * activity and container exist. The static initializer fills the maps once when the class loads,
 * so callers read them with get and receive null for any code not listed. The three show methods
 * share one pattern, null checks followed by a single showAdvert(tag, layout) call. They differ
 * only in how the container is chosen and whether the activity must be active.
 */
package pl.wp.sport.util;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.EnumSet;
import java.util.HashMap;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.pojo.adverts.AdvertType;
import pl.wp.sport.activity.base.ActivityBase;

public class AdvertHelper {

	/**
	 * Public and non-final, so any code may reassign it at runtime and every later reader sees the
	 * new value.
	 */
	public static String siteUrl = "http://portal.example";

    /**
     * Filled from AdvertType rather than listed here, so which types count as overlays is decided
     * by that class.
     */
    public static final EnumSet<AdvertType.ADVERT_TYPE> overlayAdTypes = AdvertType.getOverlaySet();

	public static final EnumSet<AdvertType.ADVERT_TYPE> interstitialAdTypes = EnumSet.of(
            AdvertType.ADVERT_TYPE.INTERSTITIAL_IN_GALLERY);

	/**
	 * Each set instance here is stored as the value for several codes and maps below, so changing
	 * one set through any map changes it everywhere it was put.
	 */
	public static final EnumSet<AdvertType.ADVERT_TYPE> bannerAdTypes = EnumSet.of(
			AdvertType.ADVERT_TYPE.NATIVE_BANNER,
            AdvertType.ADVERT_TYPE.AD_MOB_BANNER);

    public static final EnumSet<AdvertType.ADVERT_TYPE> rectangleAdTypes = EnumSet.of(
            AdvertType.ADVERT_TYPE.NATIVE_RECTANGLE,
            AdvertType.ADVERT_TYPE.AD_MOB_RECTANGLE,
            AdvertType.ADVERT_TYPE.BUISNESS_CLICK_RECTANGLE);

	public static final EnumSet<AdvertType.ADVERT_TYPE> nativeAdTypes = EnumSet.of(
            AdvertType.ADVERT_TYPE.NATIVE_AD_ARTICLE,
            AdvertType.ADVERT_TYPE.NATIVE_FACEBOOK,
            AdvertType.ADVERT_TYPE.NATIVE_NETSPRINT,
            AdvertType.ADVERT_TYPE.NATIVE_BUISNESS_CLICK
            );

    public static final EnumSet<AdvertType.ADVERT_TYPE> opinionAdTypes = EnumSet.of(
            AdvertType.ADVERT_TYPE.NATIVE_AD_OPINION);

	/**
	 * Keyed by three-character code strings. The stream, article and gallery maps end up with the
	 * same seven codes ("003", "005", "010", "011", "012", "030", "031"), while the relation, news
	 * and euro maps hold smaller subsets. These are plain mutable HashMaps, and this class writes
	 * to them only in the static block.
	 */
	public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> streamAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
	public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> articleAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
    public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> galleryAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
    public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> newsAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
	public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> relationAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
    public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> euroAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();
    /**
     * Holds only code "002", the one place interstitialAdTypes is used.
     */
    public final static HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>> interstitialAdsByCategory = new HashMap<String,EnumSet<AdvertType.ADVERT_TYPE>>();

	static{
        streamAdsByCategory.put("003",bannerAdTypes);
        streamAdsByCategory.put("005",rectangleAdTypes);
        streamAdsByCategory.put("011",rectangleAdTypes);
        streamAdsByCategory.put("012",rectangleAdTypes);
        streamAdsByCategory.put("030",nativeAdTypes);
        streamAdsByCategory.put("031",nativeAdTypes);
        streamAdsByCategory.put("010",overlayAdTypes);

        articleAdsByCategory.put("003",bannerAdTypes);
        articleAdsByCategory.put("005",rectangleAdTypes);
        articleAdsByCategory.put("011",rectangleAdTypes);
        articleAdsByCategory.put("012",rectangleAdTypes);
        articleAdsByCategory.put("030",nativeAdTypes);
        articleAdsByCategory.put("031",nativeAdTypes);
        articleAdsByCategory.put("010",overlayAdTypes);

        galleryAdsByCategory.put("003",bannerAdTypes);
        galleryAdsByCategory.put("005",rectangleAdTypes);
        galleryAdsByCategory.put("011",rectangleAdTypes);
        galleryAdsByCategory.put("012",rectangleAdTypes);
        galleryAdsByCategory.put("030",nativeAdTypes);
        galleryAdsByCategory.put("031",nativeAdTypes);
        galleryAdsByCategory.put("010",overlayAdTypes);

        // Same as the gallery map but without "031", so a lookup of "031" here returns null.
        relationAdsByCategory.put("003",bannerAdTypes);
		relationAdsByCategory.put("005",rectangleAdTypes);
		relationAdsByCategory.put("011",rectangleAdTypes);
        relationAdsByCategory.put("012",rectangleAdTypes);
		relationAdsByCategory.put("030",nativeAdTypes);
        relationAdsByCategory.put("010",overlayAdTypes);

        // Lacks both "012" and "031" compared with the stream map.
        newsAdsByCategory.put("003",bannerAdTypes);
        newsAdsByCategory.put("005",rectangleAdTypes);
        newsAdsByCategory.put("011",rectangleAdTypes);
        newsAdsByCategory.put("030",nativeAdTypes);
        newsAdsByCategory.put("010",overlayAdTypes);

        // Only the rectangle and overlay codes are present; banner "003" and the native codes
        // return null here.
        euroAdsByCategory.put("005",rectangleAdTypes);
        euroAdsByCategory.put("010",overlayAdTypes);

        interstitialAdsByCategory.put("002",interstitialAdTypes);
	}
	
	/**
	 * The activity is only null-checked and never otherwise used. sagitariusAdvert itself is not
	 * checked, so passing null with a non-null activity and layout throws NullPointerException.
	 */
	public static void showAdvert(Activity activity, SaggitariusAdvert sagitariusAdvert, String tag, ViewGroup advertLayout) {
		if (advertLayout != null && activity != null) {
            sagitariusAdvert.showAdvert(tag, advertLayout);
		}
	}

    public static void showAdvertInContent(Activity activity, SaggitariusAdvert sagitariusAdvert, String tag) {
		if (activity != null) {
            // android.R.id.content is the activity's root content frame, so the container is the
            // whole content area rather than a layout chosen by the caller.
            ViewGroup advertLayout = ((ViewGroup) activity.findViewById(android.R.id.content));
            if (advertLayout != null) {
                sagitariusAdvert.showAdvert(tag, advertLayout);
            }
        }
	}

    public static void showAdvertIfActive(Activity activity, SaggitariusAdvert sagitariusAdvert, String tag) {
        if (activity != null) {
            ViewGroup advertLayout = ((ViewGroup) activity.findViewById(android.R.id.content));
            if (advertLayout != null) {
                // Activities that are not ActivityBase never show the advert, even in the
                // foreground. For an ActivityBase the decision rests on its isActive() value at
                // the moment of the call.
                if (activity instanceof ActivityBase && ((ActivityBase)activity).isActive() ) {
                    sagitariusAdvert.showAdvert(tag, advertLayout);
                }
            }
        }
    }

}
