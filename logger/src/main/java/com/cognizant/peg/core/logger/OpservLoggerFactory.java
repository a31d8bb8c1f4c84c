package com.cognizant.peg.core.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * OpservLogger Factory Class which is used to create and cache Logger objects by name.
 */
public class OpservLoggerFactory {
	/**
	 * Plain HashMap: every read and write must stay inside synchronized(opservLoggerMap).
	 */
	private static Map<String, OpservLogger> opservLoggerMap = new HashMap<>();
    
    public static OpservLogger getOpservLogger(String name) {
    	OpservLogger opservLogger = null;
    	// Lookup and insert happen under one lock, so two threads asking for the same name share
    	// one instance.
    	synchronized(opservLoggerMap) {
    		opservLogger = opservLoggerMap.get(name);
    		if(opservLogger == null) {
    			opservLogger = new OpservLogger(name);
    			opservLoggerMap.put(name, opservLogger);
    		}
    	}
        return opservLogger;
    }

    /**
     * Returns instance of {@link OpservLogger} class for the given class.
     * @param clz Class for which to get Log.
     * @return Log for the specified class.
     */
    public static OpservLogger getOpservLogger(Class clz) {
        // Keyed by the fully qualified class name, so it shares a cache entry with
        // getOpservLogger(String) for that name.
        return getOpservLogger(clz.getName());
    }
    
    /**
     * Holders of the removed instance can keep using it. A later get creates a new one.
     */
    public static void removeOpservLogger(String name) {
    	synchronized(opservLoggerMap) {
    		OpservLogger opservLogger = opservLoggerMap.get(name);
    		if(opservLogger != null) {
    			opservLoggerMap.remove(name);
    		}
    	}
    }

    /**
     * Removes the cached {@link OpservLogger} instance for the given class.
     * @param clz Class whose Log is to be removed.
     */
    public static void removeOpservLogger(Class clz) {
    	removeOpservLogger(clz.getName());
    }
}
