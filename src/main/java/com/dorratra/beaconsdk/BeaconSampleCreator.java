/*
 * Rebuilds a BeaconSample from a Parcel; the Parcelable.Creator methods just forward to fromParcel
 * and newSampleArray.
 */
package com.dorratra.beaconsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorratra.beaconsdk.Beacon.BeaconSample;

final class BeaconSampleCreator implements Parcelable.Creator<BeaconSample> {

    public BeaconSample fromParcel(Parcel parcel) {
        BeaconSample beaconSample = new BeaconSample();
        // Reads are positional, so the writer must put the int rssi before the long timestamp.
        beaconSample.rssi = parcel.readInt();
        beaconSample.timestamp = parcel.readLong();
        return beaconSample;
    }

    public BeaconSample[] newSampleArray(int n) {
        return new BeaconSample[n];
    }

    @Override
    public BeaconSample createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public BeaconSample[] newArray(int n) {
        return newSampleArray(n);
    }
}
