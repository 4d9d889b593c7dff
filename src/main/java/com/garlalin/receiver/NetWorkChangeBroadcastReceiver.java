/*
 * On each connectivity broadcast, when any network is connected and the chat client is neither
 * connected nor logged in, logs the stored patient back into the Easemob chat server. The account
 * and password come from the local user record for the patient id in the "androidClient"
 * preferences. On success it loads all conversations and sets the chat nickname to the user's
 * name.
 */
package com.garlalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.log.Log;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {	
		if (CheckNetWork(context)) {
			// 网络已连接
			boolean isConnected = EMChatManager.getInstance().isConnected();	
			boolean isLoggedIn = EMChat.getInstance().isLoggedIn();
			// Login is attempted only when both checks are false.
			if(!isConnected && !isLoggedIn){
				SharedPreferences preferences = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE);
				final String patient_id = preferences.getString("patient_id", "");
				if(patient_id != null && !patient_id.trim().equals("")){
					final UserProfileInfo user = UserDBHelper.getUser(patient_id, context);
					// Login is skipped when the user row or either credential is missing.
					if(user != null && user.getEasemob_account() != null && user.getEasemob_password() != null){
						EMChatManager.getInstance().login(user.getEasemob_account(), user.getEasemob_password(), new EMCallBack() {						
							@Override
							public void onSuccess() {
								EMChatManager.getInstance().loadAllConversations();
								String currentUsername = user.getName();
								EMChatManager.getInstance().updateCurrentUserNick(currentUsername);						
								Log.i("main", "登陆聊天服务器成功！");
							}

							@Override
							public void onProgress(int arg0, String arg1) {
								
							}

							// Errors do nothing, so another attempt happens only on a later
							// connectivity broadcast.
							@Override
							public void onError(int arg0, String arg1) {
								
							}
						});
					}
				
				}
			}
			
		} 

	}
	/**
	 * Returns true when any entry from getAllNetworkInfo is connected. The loop breaks at the
	 * first match, so i < length means one was found.
	 */
	private boolean CheckNetWork(Context context){
        boolean flag = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cwjManager != null){
	        NetworkInfo info[] = cwjManager.getAllNetworkInfo();
	        if (info == null) return false;
	        int length = info.length;
	        int i;       
	        for (i = 0; i < length; i++){
	            if (info[i].isConnected()){
	                break;//网络连接
	            }
	        }
	        if (i < length){
	            //网络连接
	            flag = true;
	        }   
        }
        return flag;      
    }
}
