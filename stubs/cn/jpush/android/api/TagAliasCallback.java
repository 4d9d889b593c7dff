// Stand-in for the JPush push SDK: told the result of setting an alias (JPushInterface.setAlias).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
