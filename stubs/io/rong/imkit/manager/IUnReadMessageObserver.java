// Stand-in for RongCloud IMKit's IUnReadMessageObserver (not served here): told the total unread count
// of the conversation types it was registered for.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
