// Stand-in for Crosswalk's XWalkInitializer (not served), with the members org/xwalk/core's executor
// variant uses. There is no Crosswalk runtime in this build, so the plain initAsync starts nothing.
package org.xwalk.core;

import android.content.Context;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    // Set through reflection by XWalkExecutorInitializer.
    private boolean mIsXWalkReady;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
    }

    public boolean initAsync() {
        return false;
    }

    public boolean isXWalkReady() {
        return mIsXWalkReady;
    }
}
