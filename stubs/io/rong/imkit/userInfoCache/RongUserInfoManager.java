// Stand-in for RongCloud IMKit's RongUserInfoManager (not served here): the cache of user and group-member
// infos. A missing entry is asked of the provider the app set; the answer (returned at once, or given
// later through RongIM.refreshUserInfoCache / refreshGroupUserInfoCache) is cached.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongUserInfoManager {
    private static RongUserInfoManager sInstance = new RongUserInfoManager();

    private RongIM.UserInfoProvider mUserInfoProvider;
    private boolean mCacheUserInfo;
    private RongIM.GroupUserInfoProvider mGroupUserInfoProvider;
    private boolean mCacheGroupUserInfo;
    private final Map<String, UserInfo> mUserInfos = new HashMap<>();
    private final Map<String, GroupUserInfo> mGroupUserInfos = new HashMap<>();
    /** Keys asked of a provider whose answer has not come yet; they are not asked again meanwhile. */
    private final Set<String> mAsked = new HashSet<>();

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    /** A new client (RongIM.init) starts with an empty cache and no providers. */
    public static void reset() {
        sInstance = new RongUserInfoManager();
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        mUserInfoProvider = provider;
        mCacheUserInfo = isCacheUserInfo;
    }

    public void setGroupUserInfoProvider(RongIM.GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        mGroupUserInfoProvider = provider;
        mCacheGroupUserInfo = isCacheGroupUserInfo;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo info = mUserInfos.get(userId);
        if (info == null && mUserInfoProvider != null && mAsked.add(userId)) {
            info = mUserInfoProvider.getUserInfo(userId);
            if (info != null) {
                mAsked.remove(userId);
                if (mCacheUserInfo) {
                    mUserInfos.put(userId, info);
                }
            }
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        mUserInfos.put(info.getUserId(), info);
        mAsked.remove(info.getUserId());
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        String key = groupId + "/" + userId;
        GroupUserInfo info = mGroupUserInfos.get(key);
        if (info == null && mGroupUserInfoProvider != null && mAsked.add(key)) {
            info = mGroupUserInfoProvider.getGroupUserInfo(groupId, userId);
            if (info != null) {
                mAsked.remove(key);
                if (mCacheGroupUserInfo) {
                    mGroupUserInfos.put(key, info);
                }
            }
        }
        return info;
    }

    public void setGroupUserInfo(GroupUserInfo info) {
        String key = info.getGroupId() + "/" + info.getUserId();
        mGroupUserInfos.put(key, info);
        mAsked.remove(key);
    }

    /** The app sets no group-info provider, so nothing is ever known about a group itself. */
    public Group getGroupInfo(String groupId) {
        return null;
    }
}
