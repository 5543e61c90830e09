// Stand-in for RongCloud's RecallNotificationMessage (not served here): the notice that a message was recalled. The in-process client only sends text,
// so this kind only exists for the app's type checks.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
}
