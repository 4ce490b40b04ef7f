// Stand-in for JPush's TagAliasCallback: written for this app's calls (BaseApplication's alias callback).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
