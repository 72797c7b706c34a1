// Stands in for ksoap2-android's SoapObject (not served by any reachable registry): an XML element
// of a SOAP message, with its child elements in order. A child with only text is held as a String.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * A text-only child comes back as a String, whereas ksoap2 gives a SoapPrimitive.
     */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }
}
