/*
 * Static logging helpers. d and i return early unless s_LogOff has been set to false, and d also
 * needs DEBUG_LOG. w and e hand their text to Diagnostics as a warning or an error without
 * checking s_LogOff. constructMsg puts an optional tag and a label for the current thread in front
 * of the message. setThreadLabel and clearThreadLabel manage that label, and printTrace sends a
 * fixed warning through w when VERBOSE_LOG is true.
 */
package com.torroza.android.internal;

/** Simple Debug */
public class TorrozaLog {
	public static final String c_Tag = "TorrozaSDK";
	/**
	 * A null value counts as off: logging happens only after this is set to Boolean.FALSE.
	 */
	public static Boolean s_LogOff = null;
	public static boolean DEBUG_LOG = true;
	public static boolean VERBOSE_LOG = true;
	
	@SuppressWarnings("unused")
	public static boolean PRINT_THREAD_NAME = false;
    
    /**
     * Each thread has its own label, which is null until setThreadLabel runs on that thread, so by
     * default no label prefix is added.
     */
    private static ThreadLocal<String> threadLabel = new ThreadLocal<String>();
    
	public static void v(String msg) {
		if(s_LogOff == null || s_LogOff) return;
		
		if (DEBUG_LOG) {
		    // verbose output is not emitted
		}
	}
	
	public static void d(String msg) {
		if (s_LogOff == null || s_LogOff)  
			return;

		if (DEBUG_LOG)
		    constructMsg(null, msg);
	}
	
	public static void i(String msg) {
		if (s_LogOff == null || s_LogOff) 
			return;

		constructMsg(null, msg);
	}
    
    public static void w(String msg) {
        Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_WARNING, msg);
    }
    
	public static void e(String msg) {
        Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_ERROR, msg);
	}
	
	public static void v(String tag, String msg) {
		if(s_LogOff == null || s_LogOff) return;
	    if(DEBUG_LOG) {
	        String logMsg = "[" + tag + "] " + msg;
	    }
	}
	
	public static void logPriv() {
        try {
            // The work runs on a new thread, and any exception thrown while starting it is caught
            // and ignored.
            new Thread() {
                
                public void run() {
                    boolean valid = PRINT_THREAD_NAME;
                    if (valid) {
                        try {
                            // Throwing and catching here only serves to enter the catch block.
                            // Output appears only when PRINT_THREAD_NAME and DEBUG_LOG are both
                            // true, and the name printed is that of this new thread, not the
                            // caller's.
                            throw new Exception();
                        } catch (Exception e) {
                            if (DEBUG_LOG) {
                                StringBuilder msg = 
                                        new StringBuilder("Console -- ");
                                
                                if (PRINT_THREAD_NAME)
                                    msg.append(" Thread = [")
                                       .append(Thread.currentThread().getName())
                                       .append("]");
                                
                                android.util.Log.i("TorrozaLogTracker:", msg.toString());
                            }
                        }
                    }
                }

            }.start();
        } catch (Exception ex) {}
	}
	
	public static void d(String tag, String msg) {
		if (s_LogOff == null || s_LogOff) 
			return;

		if (DEBUG_LOG)
            constructMsg(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if (s_LogOff == null || s_LogOff) 
			return;

		constructMsg(tag, msg);
	}

    public static void w(String tag, String msg) {
        Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_WARNING, constructMsg(tag, msg));
    }
	
	public static void w(String tag, String msg, Throwable e) {
	    Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_WARNING, constructMsg(tag, msg));
	}

    public static void e(String tag, String msg) {
        Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_ERROR, constructMsg(tag, msg));
    }
	
    public static void e(String tag, String msg, Throwable e) {
        Diagnostics.addDiagnosticMessage(Diagnostics.DIAGNOSTIC_TYPE_ERROR, constructMsg(tag, msg));
    }
	
	/**
	 * Example: tag "Net", label "worker" and msg "done" give "[Net] [worker] done". With no tag
	 * and no label, the message comes back unchanged. An empty tag still adds "[] ".
	 */
	private static String constructMsg(String tag, String msg) {
        String ogLabel = threadLabel.get();
        String retVal = null;
        
        if (tag != null || ogLabel != null) {
            StringBuilder logMsg = new StringBuilder();
            if (tag != null) {
                logMsg.append("[").append(tag); 
                PRINT_THREAD_NAME = false; 
                logMsg.append("] "); 
            }
            
            if (ogLabel != null)  {
            	logMsg.append("[").append(ogLabel).append("] ");
            }
            logMsg.append(msg);
            retVal = logMsg.toString();
        } else {
            retVal = msg;
        }
        
        return retVal;
	}
	
	public static void printTrace(String blockIdentifier) {
	    if(VERBOSE_LOG) {
	        try {
	            // With an empty tag, w passes "[] printing trace" to Diagnostics, plus the thread
	            // label if one is set.
	            throw new NotAnException("printing trace: " + blockIdentifier);
	        } catch (Exception ex) {
	            w("", "printing trace", ex);
	        }
	    }
	}
	
	/**
	 * A checked exception that printTrace uses only to carry its trace message.
	 */
	private static class NotAnException extends Exception {
        private static final long serialVersionUID = 1L;
        
        public NotAnException(String msg) {
	        super(msg);
	    }
	};
	
	public static void setThreadLabel(String label) {
	    // The label applies only to messages built on the calling thread.
	    threadLabel.set(label);
	}
	
	public static void clearThreadLabel() {
	    // Setting the label back to null removes the label prefix from this thread's later
	    // messages.
	    threadLabel.set(null);
	}

}
