/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): one loaded slot.
 */
package pl.gwp.saggitarius.utils;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;

public class OnAdBundle {

    private final SaggitariusAdvert saggitariusAdvert;
    private final String slot;

    public OnAdBundle(SaggitariusAdvert saggitariusAdvert, String slot) {
        this.saggitariusAdvert = saggitariusAdvert;
        this.slot = slot;
    }

    public SaggitariusAdvert getSaggitariusAdvert() {
        return saggitariusAdvert;
    }

    public String getSlot() {
        return slot;
    }
}
