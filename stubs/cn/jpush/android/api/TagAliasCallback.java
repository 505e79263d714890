// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (push service SDK, not served by
// any registry): the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 = set; alias and tags are the ones that were asked for. */
    void gotResult(int code, String alias, Set<String> tags);
}
