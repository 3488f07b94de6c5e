/*
 * Holds one scan result as three raw lists of added, updated and deleted beacons, plus a label and
 * an integer timestamp. The getters return the live lists, not copies.
 */
package com.dorratra.beaconsdk;

import java.util.ArrayList;

class ScanResultHolder {

	protected String label;

	ArrayList addedBeacons = new ArrayList();

	ArrayList updatedBeacons = new ArrayList();
	ArrayList deletedBeacons = new ArrayList();

	int timestamp = 0;

	public ScanResultHolder() {
		super();
	}

	protected ArrayList getAddedBeacons() {
		return addedBeacons;
	}

	protected void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	protected ArrayList getUpdatedBeacons() {
		return updatedBeacons;
	}

	protected ArrayList getDeletedBeacons() {
		return deletedBeacons;
	}

}
