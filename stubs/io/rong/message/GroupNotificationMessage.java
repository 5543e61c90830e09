// Stand-in for RongCloud's GroupNotificationMessage (not served here): a group notice shown in a conversation.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class GroupNotificationMessage extends MessageContent {
    private final String message;

    public GroupNotificationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
