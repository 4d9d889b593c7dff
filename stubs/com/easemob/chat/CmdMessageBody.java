// Stand-in for the easemob chat SDK: a command message's body; its action names what the peer asks
// for (MainActivity reads "update_doctors", "session_end"...).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
