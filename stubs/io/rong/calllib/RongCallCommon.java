// Stand-in for RongCloud CallLib's RongCallCommon (not served here): the media types of a call.
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        AUDIO, VIDEO
    }
}
