/*
 * Static buffer that holds up to ten typed diagnostic messages in two parallel arrays indexed by a
 * shared count. addDiagnosticMessage stores a type and a text at the next slot. flushToJsonArray
 * turns the held messages into a JSONArray of strings prefixed with a type code, then resets count
 * so new messages refill the buffer from slot zero.
 */
package com.torroza.android.internal;

import org.json.JSONArray;

public class Diagnostics {
    public static final boolean DIAGNOSTICS_ENABLED = false;
    
    public static final int DIAGNOSTIC_TYPE_INFO  = 1;
    public static final int DIAGNOSTIC_TYPE_WARNING  = 2;
    public static final int DIAGNOSTIC_TYPE_ERROR  = 3;
    
    public static final int SUBMIT_VIA_URL = 1;
    public static final int SUBMIT_ALL_VIA_REPORT = 2;
    public static final int SUBMIT_SAMPLE_VIA_REPORT = 3;
    
    public static int DIAGNOSTIC_SUBMIT_MODE = SUBMIT_ALL_VIA_REPORT;
    
    
    static final int MAX_MESSAGES = 10;

    static int[] diagnosticMessagesTypes = new int[MAX_MESSAGES];
    static String[] diagnosticMessages = new String[MAX_MESSAGES];    
    private static int count = 0;

    /**
     * Adds an INFO messages
     * 
     * @param diagnosticMessage the message to add to the diagnostics
     */
    public static void addDiagnosticMessage(String diagnosticMessage) {
        addDiagnosticMessage(DIAGNOSTIC_TYPE_INFO, diagnosticMessage);
    }
    
    public static void addDiagnosticMessage(int messageType, String diagnosticMessage) {
        // Once ten messages are held, any further message is dropped without notice until the next
        // flush.
        if (count < MAX_MESSAGES) {
            diagnosticMessagesTypes[count] = messageType;
            // The post-increment writes the text into the same slot as its type, then advances
            // count.
            diagnosticMessages[count++] = diagnosticMessage;
        }
    }
    
    /**
     * Pulls the current list of messages to be submitted to the server
     * 
     * @return the prefixed messages, or null if there are none
     */
    public static JSONArray flushToJsonArray() {
        JSONArray arrayOfDiagnostics = null;
        if (count == 0) {
            // With nothing buffered the result is null rather than an empty array, so callers must
            // check for null.
            return null;
        } else {
            arrayOfDiagnostics = new JSONArray();
            for (int i=0 ; i < count ; i++) {
                // Example: type 2 with text "slow" becomes "W:slow".
                arrayOfDiagnostics.put(getCode(diagnosticMessagesTypes[i])+diagnosticMessages[i]);
            }
            // Old slots are not cleared; they are overwritten by later messages.
            count=0;
        }        
        
        return arrayOfDiagnostics;
    }

    private static String getCode(final int messageType) {
        // Any type outside 1 to 3, for example 7, gets the prefix "X:".
        String code = "X:"; // default unknown
        switch (messageType){
        case DIAGNOSTIC_TYPE_INFO : code = "I:"; break;
        case DIAGNOSTIC_TYPE_WARNING : code = "W:"; break;
        case DIAGNOSTIC_TYPE_ERROR : code = "E:"; break;
        default : break;
        }
        return code;
    }
}
