// Stand-in for Crosswalk's XWalkUpdater (not served), with the members org/xwalk/core's executor
// variant uses. There is no runtime to fetch in this build, so the plain update does nothing.
package org.xwalk.core;

import android.content.Context;

public class XWalkUpdater {

    public interface XWalkUpdateListener {
    }

    public interface XWalkBackgroundUpdateListener {
        void onXWalkUpdateStarted();

        void onXWalkUpdateProgress(int percentage);

        void onXWalkUpdateCancelled();

        void onXWalkUpdateFailed();

        void onXWalkUpdateCompleted();
    }

    public XWalkUpdater(XWalkUpdateListener listener, Context context) {
    }

    public XWalkUpdater(XWalkBackgroundUpdateListener listener, Context context) {
    }

    public XWalkUpdater(XWalkUpdateListener listener, Context context, XWalkDialogManager manager) {
    }

    public boolean updateXWalkRuntime() {
        return false;
    }
}
