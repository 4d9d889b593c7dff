/*
 * Declares the sign-in services that screens call: opening a login or registration flow from an
 * activity, checking whether the current user is a tourist, and logging in by user name and
 * password or by a WeChat code. Results come back through the callback type nested in
 * DirectAccessManagerImpl.
 */
package com.garlalin.activity.datalogic;

import com.garlalin.ActivityHandlerInterface;
import com.garlalin.bean.UserInfo;

public interface DirectAccessManager {
    /**
     * 从activity里直接跳转到子activity进行登录或者注册
     */
    void diretAccess(ActivityHandlerInterface context, DirectAccessManagerImpl.DirectAccessBaseCall directAccessBaseCall);

    boolean isTourists(ActivityHandlerInterface context);

    /**
     * 根据用户名密码登录请求数据
     */
    void logIn(UserInfo userInfo, ActivityHandlerInterface context, DirectAccessManagerImpl.DirectAccessBaseCall  directAccessBaseCall);

    /**
     *  微信登录
     */
    void weChatLogIn(String code, ActivityHandlerInterface context, DirectAccessManagerImpl.DirectAccessBaseCall  directAccessBaseCall);

    /**
     * These two methods set and query a refresh flag for a sub-activity, keyed by its simple class
     * name.
     */
    void setRefreshSubActivity(String actSimpleName);

    boolean isRefreshSubActivity(String actSimpleName);

    boolean isRefreshMain();

    void clear();
}
