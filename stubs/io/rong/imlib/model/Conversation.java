// Stand-in for RongCloud IMLib's Conversation (not served here): a snapshot of one stored
// conversation (latest message, its time, unread count) and the conversation types.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system"),
        PUBLIC_SERVICE("public_service"), APP_PUBLIC_SERVICE("app_public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The path segment of the conversation Uri (rong://<package>/conversation/<name>). */
        public String getName() {
            return name;
        }
    }

    private final MessageContent latestMessage;
    private final long receivedTime;
    private final int unreadMessageCount;

    public Conversation(MessageContent latestMessage, long receivedTime, int unreadMessageCount) {
        this.latestMessage = latestMessage;
        this.receivedTime = receivedTime;
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
