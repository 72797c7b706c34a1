/*
 * Sends a mail request to a remote SOAP web service and returns its reply as strings. sendMail
 * builds a SendMail request carrying the email and the second argument as "Password". It posts the
 * request in a SOAP 1.1 envelope over HTTPS to the endpoint resolved by ServiceCredentials, then
 * turns each property of the response into one array element. Transport errors are only printed
 * and end up as an empty result when the response is read.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import avalon.webservice.config.ServiceCredentials;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MailService {
    /**
     * Namespace and operation name share the same value, so the SOAPAction header becomes
     * "SendMail/SendMail".
     */
    private static final String namespace = "SendMail";
    private static final String url = "https://email.example/SENDMAIL.asmx?op=SendMail";
    private static final String soap_action = namespace + "/" + "SendMail";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String[] sendMail(String email, String csv) {
        // Relaxes StrictMode for the calling thread on Honeycomb and later, so the blocking
        // network call is not rejected. SendMailTask already calls this from its background
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject(namespace,
                "SendMail");
        // SOAP 1.1 envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

        PropertyInfo property;

        property = new PropertyInfo();
        property.setName("EmailId");
        property.setValue(email);
        request.addProperty(property);

        property = new PropertyInfo();
        property.setName("Password");
        property.setValue(csv);
        request.addProperty(property);

        // Now use the request to create the envelope
        envelope.setOutputSoapObject(request);
        // Switches ksoap2 to the serialization that .NET asmx services expect.
        envelope.dotNet = true;

        // Create a transport channel (a HTTPS connection) to the service
        HttpTransportSE transportSE = new HttpTransportSE(ServiceCredentials.endpoint(url));

        // Failures here are only logged and execution continues. Reading the response below then
        // fails, and the catch there produces the empty array.
        try {
            // send SOAP message over HTTPS to the server and get soap response
            transportSE.call(soap_action, envelope);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        SoapObject response;
        // An empty array signals failure to the caller: SendMailTask treats a zero-length result
        // as no reply.
        String[] result = new String[0];
        try {
            // A reply that is not a SoapObject makes this cast throw, which also ends in the empty
            // array.
            response = (SoapObject) envelope.getResponse();
            // one entry per property of the webservice response
            result = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                result[i] = response.getProperty(i).toString(); // get the string array result set from Webservice
            }
        } catch (SoapFault e) {
            result = new String[0];
        } catch (Exception er) {
            result = new String[0];
        }
        return result;

    }
}
