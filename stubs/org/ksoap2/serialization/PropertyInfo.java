// Stands in for ksoap2-android's PropertyInfo (not served by any reachable registry): one named
// value of a SOAP call or answer.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
