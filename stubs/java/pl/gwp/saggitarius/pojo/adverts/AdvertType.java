/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): advert kinds a slot may hold.
 */
package pl.gwp.saggitarius.pojo.adverts;

import java.util.EnumSet;

public class AdvertType {

    public enum ADVERT_TYPE {
        INTERSTITIAL_IN_GALLERY,
        NATIVE_BANNER,
        AD_MOB_BANNER,
        NATIVE_RECTANGLE,
        AD_MOB_RECTANGLE,
        BUISNESS_CLICK_RECTANGLE,
        NATIVE_AD_ARTICLE,
        NATIVE_FACEBOOK,
        NATIVE_NETSPRINT,
        NATIVE_BUISNESS_CLICK,
        NATIVE_AD_OPINION
    }

    /** The stand-in has no overlay formats of its own. */
    public static EnumSet<ADVERT_TYPE> getOverlaySet() {
        return EnumSet.noneOf(ADVERT_TYPE.class);
    }
}
