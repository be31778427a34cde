/*
 * Holds the Address fields the app keeps as plain fields with get and set pairs. A place can
 * therefore go into a Bundle through Java serialization and be written attribute by attribute by
 * FileInitializer.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fields of an android.location.Address that the app keeps, in a form that can travel in a
 * Bundle and be written to locations.xml.
 */
public class SerializableAddress implements Serializable {

    /**
     * String fields may be null. FileInitializer leaves null fields out of the file, and they read
     * back as null.
     */
    private String mAdminArea;
    private String mCountryCode;
    private String mFeatureName;
    /**
     * Flags for whether latitude and longitude were set. They are kept apart from the values,
     * which default to 0.
     */
    private boolean mHasLatitude;
    private boolean mHasLongitude;
    private double mLatitude;
    private String mLocale;
    private String mLocality;
    private double mLongitude;
    /**
     * FileInitializer stores this index and reads it as 0 when the attribute is missing.
     */
    private int mMaxAddressLineIndex;
    /**
     * Starts as an empty ArrayList rather than null. ArrayList is Serializable, so the lines
     * travel with the object.
     */
    private ArrayList<String> mAddressLines = new ArrayList<>();

    public String getmAdminArea() {
        return mAdminArea;
    }

    public void setmAdminArea(String mAdminArea) {
        this.mAdminArea = mAdminArea;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmFeatureName() {
        return mFeatureName;
    }

    public void setmFeatureName(String mFeatureName) {
        this.mFeatureName = mFeatureName;
    }

    public boolean getmHasLatitude() {
        return mHasLatitude;
    }

    public void setmHasLatitude(boolean mHasLatitude) {
        this.mHasLatitude = mHasLatitude;
    }

    public boolean getmHasLongitude() {
        return mHasLongitude;
    }

    public void setmHasLongitude(boolean mHasLongitude) {
        this.mHasLongitude = mHasLongitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLocale() {
        return mLocale;
    }

    public void setmLocale(String mLocale) {
        this.mLocale = mLocale;
    }

    public String getmLocality() {
        return mLocality;
    }

    public void setmLocality(String mLocality) {
        this.mLocality = mLocality;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public int getmMaxAddressLineIndex() {
        return mMaxAddressLineIndex;
    }

    public void setmMaxAddressLineIndex(int mMaxAddressLineIndex) {
        this.mMaxAddressLineIndex = mMaxAddressLineIndex;
    }

    /**
     * Keeps the passed list itself, not a copy.
     */
    public void setmAddressLines(ArrayList<String> mAddressLines) {
        this.mAddressLines = mAddressLines;
    }
}
