// Stand-in for android-lockpattern's util.LoadingView (the library is not served by any reachable registry):
// an AsyncTask that shows a progress view when the work takes longer than half a second.
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View progressView;
    private final Handler handler = new Handler();
    private final Runnable showProgress = new ShowProgressRunnable();

    public LoadingView(Context context, View progressView) {
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            handler.postDelayed(showProgress, 500);
        }
    }

    private void hideProgress() {
        handler.removeCallbacks(showProgress);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        hideProgress();
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    class ShowProgressRunnable implements Runnable {
        @Override
        public void run() {
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
