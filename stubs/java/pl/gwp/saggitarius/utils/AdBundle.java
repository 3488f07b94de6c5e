/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): what an advert request asks for.
 */
package pl.gwp.saggitarius.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import pl.gwp.saggitarius.pojo.adverts.AdvertType;

public class AdBundle {

    private String siteUrl;
    private ArrayList<String> contentArray;
    private int height;
    private int width;
    private Context context;
    private int rekId;
    private HashMap<String, EnumSet<AdvertType.ADVERT_TYPE>> slotsConfig = new HashMap<>();

    public Context getContext() {
        return context;
    }

    public HashMap<String, EnumSet<AdvertType.ADVERT_TYPE>> getSlotsConfig() {
        return slotsConfig;
    }

    public static class Builder {
        private final AdBundle bundle = new AdBundle();

        public Builder withSiteUrl(String siteUrl) {
            bundle.siteUrl = siteUrl;
            return this;
        }

        public Builder withContentArray(ArrayList<String> contentArray) {
            bundle.contentArray = contentArray;
            return this;
        }

        public Builder withHeight(int height) {
            bundle.height = height;
            return this;
        }

        public Builder withWidth(int width) {
            bundle.width = width;
            return this;
        }

        public Builder withContext(Context context) {
            bundle.context = context;
            return this;
        }

        public Builder withRekId(int rekId) {
            bundle.rekId = rekId;
            return this;
        }

        public Builder withSlotsConfig(HashMap<String, EnumSet<AdvertType.ADVERT_TYPE>> slotsConfig) {
            bundle.slotsConfig = slotsConfig;
            return this;
        }

        public AdBundle build() {
            return bundle;
        }
    }
}
