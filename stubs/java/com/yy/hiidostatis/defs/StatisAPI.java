/*
 * Stand-in for an analytics SDK reporter instance: it records nothing.
 */
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.obj.Property;

/**
 * Every method here is empty, so nothing is reported, unlike the SDK's reporter, which sends these
 * events.
 */
public class StatisAPI {
    public void init(Context context, StatisOption option) {
    }

    public void reportDo(long uid) {
    }

    public void reportRun(long uid) {
    }

    public void reportSuccess(long uid, String actId, String type, long duration, String moreinfo) {
    }

    public void reportFailure(long uid, String actId, String type, String failCode, String failMsg, String moreinfo) {
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
    }

    public void reportStatisticContent(String act, StatisContent content, boolean general, boolean isCover) {
    }
}
