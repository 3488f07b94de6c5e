/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): the layout an advert view is built from.
 */
package pl.gwp.saggitarius.factory;

public interface IAdvertViewConfig {
    int getLayoutId();

    int getTitleTextViewId();

    int getImageViewId();

    int getWebViewId();
}
