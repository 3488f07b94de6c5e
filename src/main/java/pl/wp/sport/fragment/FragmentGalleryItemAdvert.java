/*
 * Fills one gallery page with an advert. onActivityCreated starts an Rx request built from an
 * AdBundle that carries the site URL and slot configuration from AdvertHelper. Each emitted bundle
 * goes to onAdsLoaded, which shows the advert inside the inflated layout; errors are only logged,
 * and completion sends a display statistic for the "galeria" page with the slot keys. The layout
 * has to exist before a result arrives, which holds because onCreateView runs before
 * onActivityCreated.
 */
package pl.wp.sport.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import rx.functions.Action0;
import rx.functions.Action1;
import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityGallery;
import pl.wp.sport.util.AdvertHelper;

public class FragmentGalleryItemAdvert extends Fragment {

    /**
     * Log tag taken from the runtime class name, set per instance.
     */
    private final String TAG = getClass().getSimpleName();

    private ViewGroup mGalleryItemView;
    private long mCategoryId;
    private SaggitariusAdvert mSaggitariusAdvert;

    public static FragmentGalleryItemAdvert newInstance(long categoryId) {
        FragmentGalleryItemAdvert f = new FragmentGalleryItemAdvert();
        f.mCategoryId = categoryId;
        // mCategoryId is not stored in the arguments, so retaining the instance keeps it across
        // configuration changes.
        f.setRetainInstance(true);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGalleryItemView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_gallery_advert, null);

        setupView(mGalleryItemView);

        return mGalleryItemView;
    }

    private void setupView(View view) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadAdverts();
    }


    private void loadAdverts() {

        // The request uses an empty content list and fixed size and id literals; the same slot map
        // supplied here is the one whose keys the completion handler reports.
        SaggitariusAdvert.SagittaRXiusAdvert(new AdBundle.Builder()
                        .withSiteUrl(AdvertHelper.siteUrl)
                        .withContentArray(new ArrayList<String>())
                        .withHeight(500)
                        .withWidth(500)
                        .withContext(getActivity())
                        .withRekId(234984)
                        .withSlotsConfig(AdvertHelper.interstitialAdsByCategory)
                        .build()
                ).subscribe(
                new Action1<OnAdBundle>() {
                    @Override
                    public void call(OnAdBundle onAdBundle) {
                        onAdsLoaded(onAdBundle);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is only logged: the page keeps its plain layout and
                        // ActivityGallery is not asked to remove it.
                        Log.e(TAG, "loadAdvert: error!", throwable);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                        // Runs once, when the stream completes, not for each emitted bundle.
                        AnalyticsHelper.analSendDisplay("galeria", AdvertHelper.interstitialAdsByCategory.keySet());
                    }
                }
        );

    }

    final void onAdsLoaded(OnAdBundle onAdBundle) {
        // The advert is kept in a field and shown into mGalleryItemView, the root inflated in
        // onCreateView.
        mSaggitariusAdvert = onAdBundle.getSaggitariusAdvert();
        // If the advert cannot be shown while a host activity is attached, ActivityGallery is asked
        // to remove it. This fragment must
        // therefore be hosted by ActivityGallery, or the cast fails.
        boolean success = mSaggitariusAdvert.showAdvert("002", mGalleryItemView);
        // When the result arrives after the fragment has detached, getActivity is null and a
        // failed display is simply dropped.
        if (!success && getActivity() != null) {
            ((ActivityGallery)getActivity()).removeAdvert();
        }
    }
}
