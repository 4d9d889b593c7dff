// Stand-in for the easemob chat SDK: the callback that login, logout and sending are answered through.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
