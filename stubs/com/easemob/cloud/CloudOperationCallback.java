// Stand-in for the easemob chat SDK: the callback a chat file transfer (HttpFileManager) answers through.
package com.easemob.cloud;

public interface CloudOperationCallback {

	void onSuccess(String result);

	void onError(String message);

	void onProgress(int progress);
}
