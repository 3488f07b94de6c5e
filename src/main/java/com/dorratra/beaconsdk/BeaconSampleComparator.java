/*
 * Orders Beacon samples by timestamp, oldest first; elements that are not BeaconSample objects
 * fail the cast in compare with a ClassCastException.
 */
package com.dorratra.beaconsdk;

import java.util.Comparator;

class BeaconSampleComparator implements Comparator {

	final Beacon beacon;

    BeaconSampleComparator(Beacon beacon) {
        this.beacon = beacon;
    }

    public int compareSamples(Beacon.BeaconSample s1, Beacon.BeaconSample s2) {
        return s1.timestamp.compareTo(s2.timestamp);
    }

    @Override
    public int compare(Object a, Object b) {
    	return compareSamples((Beacon.BeaconSample)a, (Beacon.BeaconSample)b);
    }
};
