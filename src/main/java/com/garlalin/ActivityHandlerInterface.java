/*
 * Contract an activity-side handler implements so shared code can reach the current activity,
 * session values, HTTP state, cart count and login redirect.
 */
package com.garlalin;

import android.app.Activity;
import android.os.Handler;

import com.garlalin.http.HttpState;

public interface ActivityHandlerInterface {
	void go_to_login();

	void AddHttpState(HttpState hs);

	void RemoveHttpState();


	String getPatient_id();

	String getUser_token();

	HttpState getHttpState();

	int getShoppingCarNum();

	void setShoppingCarNum(int shoppingCarNum);



	Activity getCurrentActivity();

	int getUser_id();

	String getPhoneNumber();

	Handler getHandler();
}
