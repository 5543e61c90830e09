// Stand-in helper for the AMap search stand-ins (not served here): reads android.location.Address fields the way
// the search results need them.
package com.amap.api.services.core;

import android.location.Address;

public class Addresses {

    /** Locality, else sub-admin area, else admin area, else "". */
    public static String city(Address address) {
        return firstOf(address.getLocality(), address.getSubAdminArea(), address.getAdminArea());
    }

    /** Postal code, else the city. */
    public static String adCode(Address address) {
        return firstOf(address.getPostalCode(), city(address));
    }

    /** The address lines joined, else the feature name, else "". */
    public static String formatted(Address address) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.length() > 0 ? builder.toString() : firstOf(address.getFeatureName());
    }

    public static String firstOf(String... values) {
        for (String value : values) {
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return "";
    }
}
