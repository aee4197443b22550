/*
 * Adapts an Activity to TargetContainer by casting the decor view of the activity's window to a
 * ViewGroup on each request.
 */
package com.star.pibbledev.services.global.customView.videozoomy;

import android.app.Activity;
import android.view.ViewGroup;

public class ActivityContainer implements TargetContainer {

    Activity mActivity;

    ActivityContainer(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ViewGroup getDecorView() {
        return (ViewGroup) mActivity.getWindow().getDecorView();
    }
}
