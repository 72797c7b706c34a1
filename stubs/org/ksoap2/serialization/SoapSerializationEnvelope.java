// Stands in for ksoap2-android's SoapSerializationEnvelope (not served by any reachable registry):
// writes a SOAP 1.1 request from a SoapObject and reads the answer's body back into SoapObjects.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope {
    /** Set by the app's calls to .NET services (.asmx), which expect the call's children in the call's
     *  namespace; the request is written that way. */
    public boolean dotNet;
    Object bodyOut;
    Object bodyIn;

    /** Only SOAP 1.1 (110) is used by the app. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The answer's one result (or the whole answer when it holds several); a fault is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // An answer with several results is returned as the SoapObject itself, whereas ksoap2
        // returns a Vector of them.
        return body.getPropertyCount() == 1 ? body.getProperty(0) : body;
    }

    public void write(OutputStream out) throws IOException {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><");
        b.append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
        for (PropertyInfo p : call.properties) {
            b.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
                    .append("</").append(p.name).append('>');
        }
        b.append("</").append(call.name).append("></v:Body></v:Envelope>");
        out.write(b.toString().getBytes("UTF-8"));
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                boolean fault = "Fault".equals(parser.getName());
                bodyIn = readElement(parser);
                if (fault) {
                    String message = null;
                    for (PropertyInfo p : ((SoapObject) bodyIn).properties) {
                        if ("faultstring".equals(p.name)) {
                            message = String.valueOf(p.value);
                        }
                    }
                    // Only the faultstring is kept, whereas ksoap2's SoapFault also carries the
                    // fault code and detail.
                    bodyIn = new SoapFault(message);
                }
                return;
            }
        }
    }

    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = null;
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (element == null) {
                    element = new SoapObject(namespace, name);
                }
                PropertyInfo child = new PropertyInfo();
                child.setName(parser.getName());
                child.setValue(readElement(parser));
                element.addProperty(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return element != null ? element : text.toString();
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
