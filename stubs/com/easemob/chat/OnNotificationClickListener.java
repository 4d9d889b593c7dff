// Stand-in for the easemob chat SDK: gives the Intent that a tap on a chat notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
