// Stand-in for RongCloud's ImageMessage (not served here): an image message. The in-process client only sends text,
// so this kind only exists for the app's type checks.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
