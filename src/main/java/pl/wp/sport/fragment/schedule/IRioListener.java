package pl.wp.sport.fragment.schedule;

import pl.wp.sport.util.rio.filter.FilterManager;

/**
 * Interfejs nasłuchujący zmian w RIO
 */
public interface IRioListener {

    /**
     * Wywołane po zmianie filtra
     */
    void onFilterChanged();

    /**
     * Wywołane po zmianie listy dyscyplin
     */
    void onDisciplineListChanged();

    /**
     * Przekazuje dostęp do filtra.
     */
    void setFilterManager(FilterManager filterManager);

    /**
     * Wywołane po zmianie rozmiarów nagłówka
     */
    void onHeaderHeightChanged(int newHeaderHeight);
}
