package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.b.a.g;
import org.b.a.h;
import org.b.a.j;
import org.b.b.a_2;
import org.b.c_2;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
@TargetApi(9)
public class MailService {
    private static final String namespace = "SendMail";
    private static final String url = "https://email.example/SENDMAIL.asmx?op=SendMail";
    private static final String soap_action = namespace + "/" + "SendMail";

    @TargetApi(9)
    public String[] sendMail(String email, String csv) {
        if (Build.VERSION.SDK_INT >= 11) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        h request1 = new h(namespace,
                "SendMail");
        // SOAP 1.1 envelope
        j envelope = new j(110);

        g PropertyInfo;

        PropertyInfo = new g();
        PropertyInfo.a("EmailId");
        PropertyInfo.b((Object) email);
        request1.a(PropertyInfo);

        PropertyInfo = new g();
        PropertyInfo.a("Password");
        PropertyInfo.b((Object) csv);
        request1.a(PropertyInfo);

        // Now use the request to create the envelope
        envelope.a(request1);
        envelope.p = true;

        // Create a transport channel (a HTTPS connection) to the service
        a_2 transportSE = new a_2(url);

        try {
            // send SOAP message over HTTPS to the server and get soap response
            transportSE.a(soap_action, envelope);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        h response1;
        String[] result = new String[0];
        try {
            response1 = (h) envelope.a();
            // one entry per property of the webservice response
            result = new String[response1.i_()];
            for (int i = 0; i < response1.i_(); i++) {
                result[i] = response1.b_(i).toString(); // get the string array result set from Webservice
            }
        } catch (c_2 e) {
            result = new String[0];
        } catch (Exception er) {
            result = new String[0];
        }
        return result;

    }
}
