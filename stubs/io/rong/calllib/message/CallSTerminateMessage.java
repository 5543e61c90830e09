// Stand-in for RongCloud CallLib's CallSTerminateMessage (not served here): the summary message of an
// ended audio or video call.
package io.rong.calllib.message;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.model.MessageContent;

public class CallSTerminateMessage extends MessageContent {
    private final RongCallCommon.CallMediaType mediaType;

    public CallSTerminateMessage(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }
}
