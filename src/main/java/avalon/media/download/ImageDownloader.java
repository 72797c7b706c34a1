/*
 * Runs each download as its own AsyncTask. onPreExecute calls onDownloadStarted on the UI thread,
 * doInBackground copies the HTTP body to the file, and onPostExecute reports the outcome.
 * onDownloadStarted is called for every download, onDownloadFinished only for one that succeeded.
 */
package avalon.media.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velvonor.applock.CBackGroundsActivity;

/**
 * Downloads a remote lock background into CBackGroundsActivity.backgroundDir under the last segment of
 * its URL. The listener is called on the UI thread; a failed download only shows a toast.
 */
public class ImageDownloader {

    public interface DownloadListener {
        void onDownloadStarted();

        void onDownloadFinished();
    }

    private final Context context;
    private final DownloadListener listener;

    public ImageDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void download(String url) {
        new DownloadTask(url).execute();
    }

    class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private final String url;

        DownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            listener.onDownloadStarted();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file name is the URL's last path segment, e.g. .../img/sky.jpg becomes sky.jpg.
            // An existing file of that name is overwritten.
            File target = new File(CBackGroundsActivity.backgroundDir, new File(url).getName());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                connection.disconnect();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file is removed so no half-written image stays under that name.
                target.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the UI thread, so the toast and the listener may touch views.
            if (done) {
                listener.onDownloadFinished();
            } else {
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
