// Stand-in for RongCloud IMLib's RongIMClient (not served here): the callback and listener types of the
// in-process IM client, whose work is done in io.rong.imkit.RongIM.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        /** The operation needs a connected user. */
        NOT_CONNECTED
    }

    public static abstract class ConnectCallback {
        /** The token is empty or not of the form the backend issues; fetch a new one. */
        public abstract void onTokenIncorrect();

        /** Connected; userId is the user the token names. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED(0), DISCONNECTED(1), KICKED_OFFLINE_BY_OTHER_CLIENT(2);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages are still to be delivered right after this one. */
        boolean onReceived(Message message, int left);
    }
}
