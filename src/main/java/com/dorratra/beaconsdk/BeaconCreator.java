/*
 * Rebuilds a Beacon from a Parcel for Android's Parcelable mechanism; createFromParcel and
 * newArray just forward to fromParcel and newBeaconArray.
 */
package com.dorratra.beaconsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorratra.beaconsdk.Beacon.BeaconSample;

import java.util.ArrayList;

final class BeaconCreator implements Parcelable.Creator<Beacon> {

    public Beacon fromParcel(Parcel parcel) {
        int[] ints = new int[5];
        long[] longs = new long[2];
        String[] strings = new String[3];
        Beacon beacon = new Beacon();
        // Reads are positional, so the writer must use this exact order and these array lengths:
        // five ints, two longs, three strings, then the sample list; a length mismatch makes the
        // array reads fail.
        parcel.readIntArray(ints);
        parcel.readLongArray(longs);
        parcel.readStringArray(strings);
        beacon.major = ints[0];
        beacon.minor = ints[1];
        beacon.state = ints[2];
        beacon.txPower = ints[3];
        beacon.averageRssi = ints[4];
        beacon.beaconId = longs[0];
        beacon.timestamp = longs[1];
        beacon.beaconName = strings[0];
        beacon.uuid = strings[1];
        beacon.label = strings[2];
        // A fresh list is needed because readTypedList fills an existing list rather than creating
        // one.
        beacon.samples = new ArrayList<BeaconSample>();
        parcel.readTypedList(beacon.samples, Beacon.BeaconSample.CREATOR);
        return beacon;
    }

    public Beacon[] newBeaconArray(int n) {
        return new Beacon[n];
    }

    @Override
    public Beacon createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Beacon[] newArray(int n) {
        return newBeaconArray(n);
    }
}
