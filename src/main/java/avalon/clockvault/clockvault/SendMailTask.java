/*
 * Background task that sends one email through MailService. Callers execute it with a two-element
 * string array holding the email and then the password. A toast announces the start, and the web
 * call runs off the UI thread. The final toast reports success when the service returned at least
 * one value, and failure otherwise.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

class SendMailTask extends AsyncTask {

    Activity activity;
    String[] result;

    public SendMailTask(Activity getPattern) {
        activity = getPattern;
    }

    /**
     * Returns the first value of the service reply, or null when the reply is empty or sending
     * threw. It also keeps the full reply in the result field. A null return is what showResult
     * reports as failure.
     */
    protected String sendMailInBackground(String[] data) {

        String result = null;

        MailService mail = new MailService();

        try {
            this.result = mail.sendMail(data[0], data[1]);
            if (this.result.length > 0) {
                result = this.result[0];
            }
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    protected void showResult(String data) {
        super.onPostExecute(data);

        if (data != null) {
            Toast.makeText(activity, "Email Sent Successfully!",
                    Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(activity, "Failed. Check your internet Connection.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(new String[]{...}) passes the String[] itself as the varargs array, so this cast
        // recovers it directly.
        return sendMailInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, "Sending mail..", Toast.LENGTH_LONG).show();
        super.onPreExecute();
    }
}
