// Stand-in for Crosswalk's XWalkLibraryLoader (not served): the status calls, listener interfaces and
// the private tasks org/xwalk/core reaches by reflection. The build holds no Crosswalk runtime: the
// decompress step has nothing to do, activation fails, and downloads fail without using the network.
package org.xwalk.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

class XWalkLibraryLoader {

    interface DecompressListener {
        void onDecompressStarted();

        void onDecompressCancelled();

        void onDecompressCompleted();
    }

    interface ActivateListener {
        void onActivateStarted();

        void onActivateFailed();

        void onActivateCompleted();
    }

    interface DownloadListener {
        void onDownloadStarted();

        void onDownloadUpdated(int percentage);

        void onDownloadCancelled();

        void onDownloadFailed(int status, int error);

        void onDownloadCompleted(Uri uri);
    }

    // 0 = initAsync not run yet
    private static int sLibraryStatus;
    private static boolean sInitializing;
    private static boolean sDownloading;
    private static boolean sLibraryReady;

    static boolean isInitializing() {
        return sInitializing;
    }

    static boolean isDownloading() {
        return sDownloading;
    }

    static boolean isLibraryReady() {
        return sLibraryReady;
    }

    static int getLibraryStatus() {
        return sLibraryStatus;
    }

    static void finishInit(Context context) {
        sLibraryReady = true;
    }

    private static class DecompressTask extends AsyncTask<Void, Integer, Boolean> {
        private final DecompressListener mListener;

        DecompressTask(DecompressListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            sInitializing = true;
            sLibraryStatus = 1;
            mListener.onDecompressStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            sInitializing = false;
            mListener.onDecompressCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mListener.onDecompressCompleted();
        }
    }

    private static class ActivateTask extends AsyncTask<Void, Integer, Boolean> {
        private final ActivateListener mListener;

        ActivateTask(ActivateListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            mListener.onActivateStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sInitializing = false;
            mListener.onActivateFailed();
        }
    }

    private static class HttpDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private final DownloadListener mListener;

        /**
         * The context and url are not used and nothing goes over the network, unlike Crosswalk's
         * download task, which fetches the runtime archive from that url.
         */
        HttpDownloadTask(DownloadListener listener, Context context, String url) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            sDownloading = true;
            mListener.onDownloadStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sDownloading = false;
            // Reports a status and error of 0 every time, where Crosswalk's task passes on the
            // download's real status and reason.
            mListener.onDownloadFailed(0, 0);
        }
    }
}
