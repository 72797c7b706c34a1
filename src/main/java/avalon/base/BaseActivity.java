/*
 * Base activity with optional hooks that subclasses switch on by overriding. On create it
 * reapplies the app language and, if hasDelegate is true, builds a ShakeDetector whose shakes call
 * onDelegateReady. onResume starts the detector and acquires the ResourceHolder; onPause stops and
 * releases them in the same pairing.
 */
package avalon.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import avalon.shake.ShakeDetector;
import avalon.shake.ShakeListener;

public class BaseActivity extends Activity {

    private ShakeDetector delegate;

    @SuppressWarnings("rawtypes")
    protected static void executeTask(AsyncTask task) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            executeSerial(task);
        } else {
            executeParallel(task);
        }
    }

    @SuppressWarnings("rawtypes")
    protected static void executeSerial(AsyncTask task) {
        task.execute(new Void[0]);
    }

    @SuppressWarnings("rawtypes")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static void executeParallel(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void initApplication()
    {
        ((BaseApplication)this.getApplication()).applyLanguage();
    }

    private void initDelegate() {
        // hasDelegate must return the same value for the whole life of the activity. If it turned
        // true after onCreate, resumeDelegate would use a detector that was never created.
        if(this.hasDelegate()) {
            this.delegate = new ShakeDetector(this);
            this.delegate.addListener( new DelegateCallback() );
        }
    }

    private void resumeDelegate() {
        if(this.hasDelegate()) {
            this.delegate.start();
        }
    }

    private void pauseDelegate() {
        if(this.hasDelegate()) {
            this.delegate.stop();
        }
    }

    protected void playSound(int index)
    {
        ((BaseApplication)this.getApplication()).playSound(index);
    }

    protected boolean isManagingResources() { return false; }

    protected ResourceHolder getResourceHolder() { return null; }

    protected void acquireResources() {
        if(isManagingResources()) {
            // Exceptions, including a null holder returned by getResourceHolder, are swallowed, so
            // a failed acquire or release never stops the lifecycle call.
            try {
                getResourceHolder().acquire();
            } catch (Exception e) {}
        }
    }

    protected void releaseResources() {
        if(isManagingResources()) {
            try {
                getResourceHolder().release();
            } catch (Exception e) {}
        }
    }

    /**
     * These defaults keep the shake detector and resource handling off; subclasses override them
     * to enable each feature.
     */
    protected boolean hasDelegate() { return false; }

    protected void onDelegateReady() { }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initApplication();
        this.initDelegate();
    }

    protected void onPause() {
        super.onPause();
        this.pauseDelegate();
        this.releaseResources();
    }

    protected void onResume() {
        super.onResume();
        this.resumeDelegate();
        this.acquireResources();
    }

    class DelegateCallback extends ShakeListener {
        public void onShake() {
            onDelegateReady();
        }
    }
}
