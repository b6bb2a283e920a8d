// Stand-in for the AIR runtime's FREArray (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREArray extends FREObject {
    private final FREObject[] elements;

    /** The runtime's ActionScript Array of these elements. */
    public FREArray(FREObject... elements) {
        super(null, "Array");
        this.elements = elements;
    }

    public long getLength() {
        return elements.length;
    }

    public FREObject getObjectAt(long index) {
        return elements[(int) index];
    }
}
