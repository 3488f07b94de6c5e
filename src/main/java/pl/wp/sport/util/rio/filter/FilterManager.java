package pl.wp.sport.util.rio.filter;

/**
 * The discipline filter of the Rio schedule, handed to its listeners through
 * IRioListener.setFilterManager. The selection it stands for is kept by IDataManagerRio2016
 * (getSelectedRioDisciplineId) and chosen in ActivityRioDisciplineChooser; no caller reads
 * anything from this object itself.
 */
public class FilterManager {
}
