/*
 * Names the follow relation a request asks for; each constant carries the string sent to the
 * server.
 */
package com.zalsavan.gtv.task;

public enum FollowType {

    FOLLOW_TYPE_FOLLOWERS("followed"),
    FOLLOW_TYPE_FOLLOWING("following"),
    FOLLOW_TYPE_BOTH("both");

    private String mType;

    private FollowType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
