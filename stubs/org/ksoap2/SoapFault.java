// Stands in for ksoap2-android's SoapFault (not served by any reachable registry): the fault a SOAP
// service answered with, thrown by SoapSerializationEnvelope.getResponse().
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
