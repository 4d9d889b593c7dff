// Stand-in for the easemob chat SDK: told when the in-memory chat session connects (a login) or drops.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
