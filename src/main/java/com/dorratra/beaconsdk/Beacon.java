/*
 * Holds one beacon's identity (uuid, major, minor, plus id and name), its region state and a
 * rolling window of RSSI readings, and carries it between components through a Bundle or a Parcel.
 * Identity comes from a JSON object, a Bundle or a copy of another beacon. addSample then feeds in
 * readings, which are sorted, trimmed to five and averaged once five are held. equals and hashCode
 * both key on uuid ignoring case plus major and minor, so beacons with different names or samples
 * still count as the same beacon. writeToParcel flattens every field, samples included, in a fixed
 * order.
 */
package com.dorratra.beaconsdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public class Beacon implements Parcelable{
	protected long beaconId = -1;
	protected String beaconName = null;
	protected String label;
	protected String uuid = null;
	protected int major = -1;
	protected int minor = -1;
	/**
	 * -2 means never set and getStateName maps it to "no set", while fromBundle defaults a missing
	 * state to -1, which maps to "unknown".
	 */
	protected int state = -2;
	protected long timestamp = -1;
	protected int txPower = 0;
	/**
	 * Stays -1 until five samples have been collected.
	 */
	protected int averageRssi = -1;
	
	/**
	 * Holds BeaconSample objects, and addSample keeps at most five of them.
	 */
	ArrayList samples = new ArrayList();
	
	
	protected Beacon(){}
	
	/**
	 * Missing keys fall back to -1 for the numbers and to null for name and uuid; state, label and
	 * samples keep their field defaults.
	 */
	protected Beacon(JSONObject json){
		this.beaconId = json.optLong("id", -1);
		this.beaconName = json.optString("name", null);
		this.uuid = json.optString("uuid", null);
		this.major = json.optInt("major", -1);
		this.minor = json.optInt("minor", -1);
	}
	
	protected Beacon(Beacon oldBeacon){
		this.beaconId = oldBeacon.beaconId;
		this.beaconName = new String(oldBeacon.beaconName);
		this.uuid = new String(oldBeacon.uuid);
		this.major = oldBeacon.major;
		this.minor = oldBeacon.minor;
		this.state = oldBeacon.state;
		this.timestamp = oldBeacon.timestamp;
		this.txPower = oldBeacon.txPower;
		this.averageRssi = oldBeacon.averageRssi;

		this.samples = new ArrayList(oldBeacon.samples);
		this.label = new String(oldBeacon.label);
	}
	
	/**
	 * Only name, uuid, major, minor and state are read, so the id stays -1 and the sample list
	 * starts empty.
	 */
	public static Beacon fromBundle(Bundle bundle){
		if(bundle == null)
			return null;
		
		Beacon beacon = new Beacon();
		
		beacon.beaconName = bundle.getString("beacon_name");
		beacon.uuid = bundle.getString("beacon_uuid");
		beacon.major = bundle.getInt("beacon_major", -1);
		beacon.minor = bundle.getInt("beacon_minor", -1);
		beacon.state = bundle.getInt("beacon_state", -1);

		return beacon;		
	}
	
	// Average RSSI over a full window of 5 samples
	private final void updateAverage(){
		int averageRssi=0;
		for(int i=0;i<samples.size();i++){
			BeaconSample sample=(BeaconSample)samples.get(i);
			averageRssi += sample.rssi;
		}
		// Divides by 5 rather than by samples.size(), so it is only called when exactly five
		// samples are held; for example -60, -62, -64, -66 and -68 sum to -320 and give -64, and
		// Java's integer division truncates toward zero.
		averageRssi/=5;
		this.averageRssi = averageRssi;
	}
	
	public Beacon setLabel(String label){
		this.label = label;
		
		return this;
	}
	
	protected void clearSamples(){
		if(samples!=null)
			samples.clear();
	}
	
	protected void addSample(int rssi){
		BeaconSample newSample = new BeaconSample();
		newSample.rssi = rssi;
		newSample.timestamp = (new Date()).getTime();
		
		samples.add(newSample);
		BeaconSampleComparator comparator = new BeaconSampleComparator(this);
		// Sorting with the comparator first decides which sample lands at index 0 and is then
		// dropped by the trim below.
		Collections.sort(samples, comparator);
		
		while (samples.size() > 5) {
			samples.remove(0);
		}
		
		if(samples.size()==5){
			this.updateAverage();
		}
	}
	
	protected int latestRssi(){
		if(samples!=null && samples.size()>0){
			// Reads the sample at the end of the comparator's order.
			BeaconSample last = (BeaconSample)samples.get(samples.size()-1);
			return last.rssi;
		}else{
			// Returns -1 when no sample is held.
			return -1;
		}
	}
	
	public String getStateName(){
		String name = "no set";
		
		switch(this.state){
		case -1:
			name = "unknown";
			break;
		case 1:
			name = "inside";
			break;
		case 0:
			name = "outside";
			break;
		}
		
		return name;
	}
	

    /**
     * Creator required for class implementing the parcelable interface.
     */
    public static final Creator CREATOR = new BeaconCreator();

    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public boolean equals(Object other) {
		if(other instanceof Beacon){
			Beacon cmpBeacon = (Beacon)other;
			if(uuid.equalsIgnoreCase(cmpBeacon.uuid) && major==cmpBeacon.major && minor==cmpBeacon.minor)
				return true;
		}
		return false;
    }    
    
    @Override
    public int hashCode() {
		// Case-folds each uuid character so that uuids equal under equalsIgnoreCase hash alike,
		// then mixes in major and minor; for example, uuid "A" with major 1 and minor 2 gives
		// ((97*31)+1)*31+2 = 93250.
		int h = 0;
		if(uuid != null){
			for(int i=0;i<uuid.length();i++){
				h = 31*h + Character.toLowerCase(Character.toUpperCase(uuid.charAt(i)));
			}
		}
		h = 31*h + major;
		h = 31*h + minor;
		return h;
    }
    
    @Override
    public String toString() {
      return super.toString()
          + " <id:" + this.beaconId + ", name:" + this.beaconName+ ", uuid:" + this.uuid
          + ", major:" + this.major + ", minor:" + this.minor + ">";
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Any reader must read back the int array, long array, string array and sample list in this
      // same order.
      dest.writeIntArray(new int[] {major, minor, state, txPower, averageRssi});
      dest.writeLongArray(new long[] {beaconId, timestamp});
      dest.writeStringArray(new String[] {beaconName, uuid, label});
      // A null list is written as an empty typed list, so the reader always finds a list entry.
      if(samples!=null){
    	  dest.writeTypedList(samples);
      }else{
    	  dest.writeTypedList(new ArrayList());
      }
    }

	public static class BeaconSample implements Parcelable{
		protected int rssi;
		protected Long timestamp;	

		protected BeaconSample(){
		}
		
	    /**
	     * Creator required for class implementing the parcelable interface.
	     */
		public static final Creator CREATOR = new BeaconSampleCreator();

		@Override
		public int describeContents() {
			return 0;
		}
		
	    @Override
	    public String toString() {    
	    	return "<rssi: "+rssi+" timestamp: "+timestamp+">";
	    }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(rssi);
			dest.writeLong(timestamp);
		}
	}
}
