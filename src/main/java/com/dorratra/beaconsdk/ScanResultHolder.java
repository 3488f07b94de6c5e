package com.dorratra.beaconsdk;

import java.util.ArrayList;

class ScanResultHolder {

	protected String label;

	ArrayList visibleBeacons = new ArrayList();

	ArrayList enterBeacons = new ArrayList();
	ArrayList exitBeacons = new ArrayList();

	int rangeLevel = 0;

	public ScanResultHolder() {
		super();
	}

	protected ArrayList getVisibleBeacons() {
		return visibleBeacons;
	}

	protected void setRangeLevel(int rangeLevel) {
		this.rangeLevel = rangeLevel;
	}

	protected ArrayList getEnterBeacons() {
		return enterBeacons;
	}

	protected ArrayList getExitBeacons() {
		return exitBeacons;
	}

}
