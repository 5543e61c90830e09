// Stand-in for RongCloud's LocationMessage (not served here): a location message. The in-process client only sends text,
// so this kind only exists for the app's type checks.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
