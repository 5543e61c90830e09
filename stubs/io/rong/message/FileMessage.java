// Stand-in for RongCloud's FileMessage (not served here): a file message. The in-process client only sends text,
// so this kind only exists for the app's type checks.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
}
