// Stand-in for RongCloud's RealTimeLocationStartMessage (not served here): the notice that location
// sharing started. The in-process client only sends text, so this kind only exists for the app's type checks.
package io.rong.imlib.location.message;

import io.rong.imlib.model.MessageContent;

public class RealTimeLocationStartMessage extends MessageContent {
}
