// Stand-in for the easemob chat SDK: the common type of the bodies an EMMessage carries
// (TextMessageBody, ImageMessageBody, CmdMessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
