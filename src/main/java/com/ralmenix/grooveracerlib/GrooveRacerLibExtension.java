/*
 * AIR native extension entry point that returns a context chosen by a case-insensitive type
 * string. "googlegame" and "googlebilling" get their own contexts, and every other string gets a
 * GrooveRacerLibContext. Initialize and dispose do nothing.
 */
package com.ralmenix.grooveracerlib;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.ralmenix.grooveracerlib.googlebilling.GoogleBillingContext;
import com.ralmenix.grooveracerlib.googlegame.GoogleGameContext;

public class GrooveRacerLibExtension implements FREExtension {

    @Override
    public FREContext createContext(final String contextType) {
        if (contextType.equalsIgnoreCase("googlegame")) {
            return new GoogleGameContext();
        } else if (contextType.equalsIgnoreCase("googlebilling")) {
            return new GoogleBillingContext();
        }

        return new GrooveRacerLibContext();
    }

    @Override
    public void initialize() { }

    @Override
    public void dispose() { }

}
