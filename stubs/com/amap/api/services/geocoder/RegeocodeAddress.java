// Stand-in for AMap search's RegeocodeAddress (not served here): the address found for a point ("" where unknown).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mFormatAddress;
    private final String mCity;
    private final String mAdCode;

    public RegeocodeAddress(String formatAddress, String city, String adCode) {
        mFormatAddress = formatAddress;
        mCity = city;
        mAdCode = adCode;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getAdCode() {
        return mAdCode;
    }
}
