/*
 * Decodes Bluetooth LE advertisements into beacon readings. Each raw scan record is searched for a
 * beacon payload, from which UUID, major, minor and TX power are read. The identity is looked up
 * in BeaconManager first and then through the SdkContext beacon updater, whose hits are added to
 * the manager's recent beacons. A matched beacon gets the RSSI sample, a timestamp and the TX
 * power, and is marked active in the manager.
 */
package com.dorratra.beaconsdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Date;

/**
 * Parses each advertisement and, for known beacons, records RSSI, time and TX power.
 */
@SuppressLint("NewApi")
class BeaconLeScanCallback implements BluetoothAdapter.LeScanCallback {

	private BeaconDatabase deviceLog;
	private Context context;

	public BeaconLeScanCallback(Context context, BeaconDatabase deviceLog) {
		this.context = context;
		this.deviceLog = deviceLog;
	}

    /**
     * Returns the offset at which the beacon prefix (0x02 0x15) is found in scanData,
     * searching from startOffset up to offset 5. Returns -1 if no prefix is found or
     * the record has a format whose identifiers cannot be read.
     */
    private int findBeaconStart(byte[] scanData, int startOffset) {
        boolean found = false;
        if (scanData == null)
            return -1;
        int i;
        // Only offsets up to 5 are tried, and i+3 must stay inside the array so all four compared
        // bytes exist; with startOffset 2 and bytes 0x02 0x15 at indices 4 and 5, the result is 2.
        for(i=startOffset;i<=5 && i+3<scanData.length;i++) {
            if(
                (scanData[i+2] &0xff) == 0x02 &&
                (scanData[i+3] &0xff) == 0x15
            ) {
                found = true;
                break;
            }
            else if(
               (scanData[i] &0xff) == 0x2d &&
               (scanData[i+1] &0xff) == 0x24 &&
               (scanData[i+2] &0xff) == 0xbf && (scanData[i+3] &0xff) == 0x16
            ) {
                BeaconLog.logWarning("Identifiers cannot be read.");
                // Leaves the loop with found still false, so the result is -1, the same as the
                // direct return below.
                break;
            }
            else if(
                    (scanData[i] &0xff) == 0xad &&
                            (scanData[i+1] &0xff) == 0x77 &&
                            (scanData[i+2] &0xff) == 0x00 && (scanData[i+3] &0xff) == 0xc6
                    ) {
                BeaconLog.logWarning("Identifiers cannot be read.");
                return -1;
            }
        }
        if (found)
            return i;
        else
            return -1;
    }


	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Runs before any parsing, so devices whose records hold no beacon payload are still
		// reported to the database.
		deviceLog.onDeviceDiscovered(device, this);
		int start = findBeaconStart(scanRecord, 2);
		// The largest offset read is start+24 (TX power), so the record must be longer than that.
		if (start != -1 && start + 24 < scanRecord.length) {
			String uuid = UuidParser.parseUuid(scanRecord, start);
			// Big-endian 16-bit value: bytes 0x01 and 0x02 give 256*1+2 = 258; masking with 0xff
			// keeps bytes above 0x7f positive.
			int major = 256 * (scanRecord[start + 20] & 0xff) + (scanRecord[start + 21] & 0xff);
			int minor = 256 * (scanRecord[start + 22] & 0xff) + (scanRecord[start + 23] & 0xff);
			byte txPower = scanRecord[start + 24];
			BeaconManager beaconManager = BeaconManager.getInstance();
			Beacon beacon = null;
			if (beaconManager != null)
				beacon = beaconManager.findBeacon(uuid, major, minor);
			// The warning branch below runs whenever context is null, whether or not BeaconManager
			// already returned a beacon.
			if (beacon == null && context != null) {
				beacon = SdkContext.getInstance(context).getBeaconUpdater().getBeacon(uuid, major, minor);
				if (beacon != null)
					BeaconManager.getInstance().addRecentBeacon(beacon);
			} else if (context == null)
				BeaconLog.logWarning("BluetoothLEScanCallback: context == null");

			if (beacon != null) {
				beacon.addSample(rssi);
				beacon.timestamp = TaskExecutor.currentTimeMillis();
				beacon.txPower = txPower;
				if (beaconManager != null)
					beaconManager.addActiveBeacon(beacon);
			}
		}
	}

}
