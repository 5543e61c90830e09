// Stand-in for RongCloud's VoiceMessage (not served here): a voice message. The in-process client only sends text,
// so this kind only exists for the app's type checks.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
