/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (push service; not served by any
 * registry): the answer to setting the alias and tags (code 0: set).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
