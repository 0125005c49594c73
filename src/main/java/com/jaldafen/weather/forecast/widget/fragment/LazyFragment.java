/*
 * Turns user-visibility hints into onUserVisible and onUserInvisible callbacks and records the
 * state in visible. Becoming visible calls lazyLoad, which subclasses override.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.support.v4.app.Fragment;

public class LazyFragment extends Fragment {

    protected boolean visible;


    protected void onUserVisible() {
        lazyLoad();
    }

    protected void onUserInvisible() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // super has already stored the hint, so this reads the value just passed in.
        if (getUserVisibleHint()) {
            visible=true;

            onUserVisible();
        } else {
            visible=false;
            onUserInvisible();
        }
    }



}
