/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry). The advert observable emits
 * one OnAdBundle for each slot it is given, then completes, later on the main thread as an ad server's answer
 * would come (never inside the subscribe call); getAdvertView gives a plain placeholder view (the
 * config's layout when one is given); showAdvert puts a placeholder into the container, one per slot.
 */
package pl.gwp.saggitarius.constructor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import pl.gwp.saggitarius.factory.IAdvertViewConfig;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import rx.Observable;
import rx.Subscriber;

public class SaggitariusAdvert {

    private final AdBundle bundle;

    private SaggitariusAdvert(AdBundle bundle) {
        this.bundle = bundle;
    }

    public static Observable<OnAdBundle> SagittaRXiusAdvert(AdBundle bundle) {
        SaggitariusAdvert advert = new SaggitariusAdvert(bundle);
        final List<OnAdBundle> loaded = new ArrayList<>();
        for (String slot : new TreeSet<>(bundle.getSlotsConfig().keySet())) {
            loaded.add(new OnAdBundle(advert, slot));
        }
        // the bundles come later on the main thread, after the call, as an ad server's answer would
        return Observable.create(new Observable.OnSubscribe<OnAdBundle>() {
            @Override
            public void call(final Subscriber<? super OnAdBundle> subscriber) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Observable.from(loaded).subscribe(subscriber);
                    }
                });
            }
        });
    }

    public View getAdvertView(String slot, IAdvertViewConfig config) {
        Context context = bundle.getContext();
        if (config != null && config.getLayoutId() != 0) {
            View view = LayoutInflater.from(context).inflate(config.getLayoutId(), null, false);
            View title = view.findViewById(config.getTitleTextViewId());
            if (title instanceof TextView) {
                ((TextView) title).setText("Reklama " + slot);
            }
            return view;
        }
        return placeholder(context, slot);
    }

    public boolean showAdvert(String slot, ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (slot.equals(container.getChildAt(i).getTag())) {
                return true; // the container already shows this slot
            }
        }
        View view = placeholder(container.getContext(), slot);
        view.setTag(slot);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return true;
    }

    private static View placeholder(Context context, String slot) {
        TextView view = new TextView(context);
        view.setText("Reklama " + slot);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(120);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
