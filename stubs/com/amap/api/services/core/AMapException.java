// Stand-in for AMap search's AMapException (not served here): the result codes the search stand-ins report.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The platform geocoder is missing, failed, or found nothing. */
    public static final int CODE_AMAP_NO_RESULT = 1901;

    public AMapException(String message) {
        super(message);
    }
}
