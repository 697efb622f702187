package com.xy.reportsdk.utils;

import com.xy.reportsdk.sdk.XYTrack;

/** Hands the OAID found by {@link MiitHelper} to {@link XYTrack}. */
public class AppIdsUpdaterImpl implements MiitHelper.AppIdsUpdater {

    @Override
    public void OnIdsAvalid(String ids) {
        XYTrack.getOAID(ids);
    }
}
