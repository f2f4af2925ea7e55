package org.xwalk.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

/**
 * This class is a drop-in replacement for {@link XWalkUpdater}. An external Executor
 * defined by the caller is passed to this class to use for async operations.
 */
public class XWalkExecutorUpdater extends XWalkUpdater {
    private Executor mExecutor;
    private Context mContext;
    private XWalkBackgroundUpdateListener mBackgroundListener;

    private class BackgroundListener implements XWalkLibraryLoader.DownloadListener {
        /**
         * Called before the downloading task is started.
         */
        @Override
        public void onDownloadStarted() {
            mBackgroundListener.onXWalkUpdateStarted();
        }

        /**
         * Called to return downloading progress.
         *
         * @param percentage the downloading progress.
         */
        @Override
        public void onDownloadUpdated(int percentage) {
            mBackgroundListener.onXWalkUpdateProgress(percentage);
        }

        /**
         * Called before the downloading task is cancelled.
         */
        @Override
        public void onDownloadCancelled() {
            mBackgroundListener.onXWalkUpdateCancelled();
        }

        /**
         * Called when this downloading task has failed.
         */
        @Override
        public void onDownloadFailed(int what, int extra) {
            mBackgroundListener.onXWalkUpdateFailed();
        }

        /**
         * Called when the downloading task is completed.
         */
        @Override
        public void onDownloadCompleted(Uri uri) {
            final String libFile = uri.getPath();
            final String destDir = XWalkEnvironment.getExtractedCoreDir();
            Log.d("XWalkLib", "Download mode extract dir: " + destDir);
            // Start decompressing...
            (new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    if (XWalkEnvironment.isXWalkVerify()) {
                        Log.d("XWalkExecutorUpdater",
                                "verify is not supported.");
                        return false;
                    }

                    if (XWalkDecompressor.isResourceCompressed(libFile)) {
                        if (!XWalkDecompressor.decompressResource(libFile, destDir)) {
                            return false;
                        }
                    } else {
                        if (!XWalkDecompressor.extractResource(libFile, destDir)) {
                            return false;
                        }
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Delete the downloaded library file.
                    new File(libFile).delete();
                    if (!result) {
                        mBackgroundListener.onXWalkUpdateFailed();
                    } else {
                        mBackgroundListener.onXWalkUpdateCompleted();
                    }
                }
            }).executeOnExecutor(mExecutor);
        }
    }

    /**
     * This constructor is for applications that do not need to customize the update dialog.
     *
     * @param listener the callback for updating status.
     * @param context  the application context.
     */
    public XWalkExecutorUpdater(XWalkUpdateListener listener, Context context) {
        super(listener, context);
    }

    /**
     * This constructor is for applications that need to customize the update dialog.
     *
     * @param listener the callback for updating status.
     * @param context  the application context.
     * @param manager  custom dialog manager.
     */
    public XWalkExecutorUpdater(XWalkUpdateListener listener, Context context,
                                XWalkDialogManager manager) {
        super(listener, context, manager);
    }

    /**
     * Construct a updater for updating the XWalkRuntimeLib for runtime environment.
     *
     * @param listener The callback for updating status.
     * @param context  The activity context.
     * @param executor The executor for async operations.
     */
    public XWalkExecutorUpdater(XWalkBackgroundUpdateListener listener, Context context,
                                Executor executor) {
        super(listener, context);
        mExecutor = executor;
        mContext = context;
        mBackgroundListener = listener;
    }

    /**
     * To acquire the XWalkRuntimelib if it does not exist yet.
     */
    @Override
    public boolean updateXWalkRuntime() {
        if (XWalkLibraryLoader.isInitializing() || XWalkLibraryLoader.isDownloading()) {
            Log.d("XWalkLib", "Other initialization or download is proceeding");
            return false;
        }

        if (XWalkLibraryLoader.isLibraryReady()) {
            Log.d("XWalkLib", "Initialization has been completed. Do not "
                    + "need to update");
            return false;
        }

        if (XWalkLibraryLoader.getLibraryStatus() == 0) {
            throw new RuntimeException("Must invoke XWalkInitializer.initAsync() first");
        }

        if (mBackgroundListener == null) {
            return super.updateXWalkRuntime();
        } else {
            String coreUrl = XWalkEnvironment.getXWalkApkUrl();
            try {
                Class<?> HttpDownloadTask =
                        Class.forName("org.xwalk.core.XWalkLibraryLoader$HttpDownloadTask");
                Constructor<?> AsyncTaskConstructor =
                        HttpDownloadTask.getDeclaredConstructor(XWalkLibraryLoader.DownloadListener.class,
                                Context.class, String.class);
                AsyncTaskConstructor.setAccessible(true);
                AsyncTask<Void, Integer, Boolean> task = (AsyncTask<Void, Integer, Boolean>)
                        AsyncTaskConstructor.newInstance(new BackgroundListener(), mContext, coreUrl);
                task.executeOnExecutor(mExecutor);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
