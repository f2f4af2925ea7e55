/*
 * Runs the runtime library's decompress-then-activate sequence on a caller-supplied Executor.
 * initAsync builds the loader's nested DecompressTask by reflection, passes it a fresh inner
 * listener and runs it on mExecutor. When decompression completes, that same listener builds the
 * ActivateTask and runs it on mExecutor too. After activation, the listener sets the parent's
 * private ready flag by reflection, finishes loader setup and then reports completion. Cancelled
 * decompression and failed activation go straight to the caller's listener.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

/**
 * This class is a drop-in replacement for {@link XWalkInitializer}. An external Executor
 * defined by the caller is passed to this class to use for async operations.
 */
public class XWalkExecutorInitializer extends XWalkInitializer {
    /**
     * Runs both the decompress task and the activate task it leads into.
     */
    private final Executor mExecutor;
    private final XWalkInitListener mListener;
    private final Context mContext;

    /**
     * Listens to both stages, so one instance carries the chain from decompression into
     * activation; the started callbacks do nothing.
     */
    private class XWalkLibraryListener
            implements XWalkLibraryLoader.DecompressListener,
            XWalkLibraryLoader.ActivateListener {
        @Override
        public void onDecompressStarted() {
        }

        @Override
        public void onDecompressCancelled() {
            mListener.onXWalkInitCancelled();
        }

        @Override
        public void onDecompressCompleted() {
            try {
                // The nested task class is looked up by name and its constructor made accessible
                // so it can be built here; any reflection error is only printed, and activation
                // then never starts.
                Class<?> ActivateTask =
                        Class.forName("org.xwalk.core.XWalkLibraryLoader$ActivateTask");
                Constructor<?> AsyncTaskConstructor =
                        ActivateTask.getDeclaredConstructor(XWalkLibraryLoader.ActivateListener.class);
                AsyncTaskConstructor.setAccessible(true);
                // Passing this listener makes activation results come back to the callbacks below.
                AsyncTask<Void, Integer, Boolean> task = (AsyncTask<Void, Integer, Boolean>)
                        AsyncTaskConstructor.newInstance(this);
                // Activation runs on the same caller-supplied Executor as decompression.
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
        }

        @Override
        public void onActivateStarted() {
        }

        @Override
        public void onActivateFailed() {
            mListener.onXWalkInitFailed();
        }

        @Override
        public void onActivateCompleted() {
            try {
                // Setting the parent's private ready flag makes super.isXWalkReady() true, so a
                // later initAsync returns false at once.
                Field isXWalkReadyFiled = XWalkInitializer.class.getDeclaredField("mIsXWalkReady");
                isXWalkReadyFiled.setAccessible(true);
                isXWalkReadyFiled.set(XWalkExecutorInitializer.this, true);
                // Restores the accessibility flag after the write.
                isXWalkReadyFiled.setAccessible(false);
            } catch (NoSuchFieldException e) {
                // A missing field is rethrown unchecked, so finishInit and the completion callback
                // are skipped.
                throw new RuntimeException(e);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Loader setup is finished before the caller hears that the runtime is ready.
            XWalkLibraryLoader.finishInit(mContext);
            mListener.onXWalkInitCompleted();
        }
    }

    public XWalkExecutorInitializer(XWalkInitListener listener, Context context, Executor executor) {
        // The listener and context are also kept here because the inner listener reads them.
        super(listener, context);
        mListener = listener;
        mContext = context;
        mExecutor = executor;
    }

    @Override
    public boolean initAsync() {
        // If the runtime is already ready, nothing starts: false is returned and no callback
        // fires.
        if (super.isXWalkReady()) {
            return false;
        }
        // Refuses to start while the loader reports another initialization or download in
        // progress.
        if (XWalkLibraryLoader.isInitializing() || XWalkLibraryLoader.isDownloading()) {
            Log.d("XWalkLib", "Other initialization or download is proceeding");
            return false;
        }
        Log.d("XWalkLib", "Initialized by XWalkInitializer");
        try {
            // Builds the loader's DecompressTask reflectively with a fresh listener that will
            // chain into activation.
            Class<?> DecompressTask =
                    Class.forName("org.xwalk.core.XWalkLibraryLoader$DecompressTask");
            Constructor<?> AsyncTaskConstructor =
                    DecompressTask.getDeclaredConstructor(XWalkLibraryLoader.DecompressListener.class);
            AsyncTaskConstructor.setAccessible(true);
            AsyncTask<Void, Integer, Boolean> task = (AsyncTask<Void, Integer, Boolean>)
                    AsyncTaskConstructor.newInstance(new XWalkLibraryListener());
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
        // Reported after the decompress task has been handed to mExecutor.
        mListener.onXWalkInitStarted();
        return true;
    }
}
