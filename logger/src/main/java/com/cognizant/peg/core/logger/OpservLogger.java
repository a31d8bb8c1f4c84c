/*
 * Wraps an SLF4J logger behind a second, process-wide filter: the level property is read once at
 * class load and mapped to a rank from ERROR=1 to TRACE=5. Debug, info, warn and trace calls
 * forward only when that rank is at least the method's own rank, while error calls always forward.
 * Messages that pass can still be dropped by the SLF4J backend's own configuration.
 */
package com.cognizant.peg.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This OpservLogger class provides the methods to log the statements through SLF4J,
 * filtered by the level given in the system property "opserv.log.level".
 */

public class OpservLogger {
	
	/**
	 * Stays null when the property is unset; only the static block reads it.
	 */
	private static String STR_APP_LOG_LEVEL = null;
    /**
     * Starts at TRACE, so every level is logged when the property is absent or not recognised.
     */
    private static int NUM_APP_LOG_LEVEL = OpservLogger.NUM_TRACE;
    private static final String STR_DEBUG = "DEBUG";
    private static final String STR_INFO = "INFO";
    private static final String STR_WARN = "WARN";
    private static final String STR_ERROR = "ERROR";
    private static final String STR_TRACE = "TRACE";
    /**
     * NUM_TRACE is a compile-time constant, so the field above gets 5 even though it is declared
     * earlier. With INFO configured (3), warn (2) passes but debug (4) does not.
     */
    private static final int NUM_TRACE = 5;
    private static final int NUM_DEBUG = 4;
    private static final int NUM_INFO = 3;
    private static final int NUM_WARN = 2;
    private static final int NUM_ERROR = 1;

     private final Logger logger;
    
	static {
	        if (System.getProperty("opserv.log.level") != null) {
	        	STR_APP_LOG_LEVEL = System.getProperty("opserv.log.level").trim();
	        }
	        
	        if (STR_APP_LOG_LEVEL != null) {
	            // Matching is case-sensitive after the trim, so "info" falls to default and TRACE
	            // stays in effect.
	            switch (STR_APP_LOG_LEVEL) {
	                case STR_DEBUG: NUM_APP_LOG_LEVEL = NUM_DEBUG; break;
	                case STR_INFO: NUM_APP_LOG_LEVEL = NUM_INFO; break;
	                case STR_WARN: NUM_APP_LOG_LEVEL = NUM_WARN; break;
	                case STR_ERROR: NUM_APP_LOG_LEVEL = NUM_ERROR; break;
	                case STR_TRACE: NUM_APP_LOG_LEVEL = NUM_TRACE; break;
	                default:
	            }
	        }
    }
	
	/**
	 * All instances share the static rank; only the SLF4J logger, named after the class, differs
	 * per instance.
	 */
	public OpservLogger(Class clz) {
			logger = LoggerFactory.getLogger(clz);
	}

	public OpservLogger(String name) {
			logger = LoggerFactory.getLogger(name);
	}
    
    public void debug(String message) {
        if (NUM_APP_LOG_LEVEL >= NUM_DEBUG) {
        	logger.debug(message);
        }
    }
    
    public void debug(String message, Throwable th) {
        if (NUM_APP_LOG_LEVEL >= NUM_DEBUG) {
        	logger.debug(message, th);
        }
    }
    
    /**
     * obj fills the {} placeholder in message using SLF4J formatting.
     */
    public void debug(String message, Object obj) {
        if (NUM_APP_LOG_LEVEL >= NUM_DEBUG) {
        	logger.debug(message, obj);
        }
    }
    
    public void info(String message) {
        if (NUM_APP_LOG_LEVEL >= NUM_INFO) {
        	logger.info(message);
        }
    }
    
    public void info(String message, Throwable th) {
        if (NUM_APP_LOG_LEVEL >= NUM_INFO) {
        	logger.info(message, th);
        }
    }

    public void info(String message, Object obj) {
        if (NUM_APP_LOG_LEVEL >= NUM_INFO) {
        	logger.info(message, obj);
        }
    }

    public void warn(String message) {
        if (NUM_APP_LOG_LEVEL >= NUM_WARN) {
        	logger.warn(message);
        }
    }

    public void warn(String message, Throwable th) {
        if (NUM_APP_LOG_LEVEL >= NUM_WARN) {
        	logger.warn(message, th);
        }
    }
    
    public void warn(String message, Object obj) {
        if (NUM_APP_LOG_LEVEL >= NUM_WARN) {
        	logger.warn(message, obj);
        }
    }
    
    /**
     * No rank check here, so errors are filtered only by the SLF4J backend.
     */
    public void error(String message) {
        logger.error(message);
    }
    
   
    public void error(String message, Throwable th) {
        logger.error(message, th);
    }

    public void error(String message, Object obj) {
        logger.error(message, obj);
    }

    public void trace(String message) {
        if (NUM_APP_LOG_LEVEL >= NUM_TRACE) {
        	logger.trace(message);
        }
    }
    
    public void trace(String message, Throwable th) {
        if (NUM_APP_LOG_LEVEL >= NUM_TRACE) {
        	logger.trace(message, th);
        }
    }
    
    /**
     * Passes only when the property is absent, unrecognised or TRACE.
     */
    public void trace(String message, Object obj) {
        if (NUM_APP_LOG_LEVEL >= NUM_TRACE) {
        	logger.trace(message, obj);
        }
    }
}
