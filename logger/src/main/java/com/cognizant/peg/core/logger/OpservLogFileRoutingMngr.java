/*
 * Keeps one static synchronized map of Log4j rolling file managers so code can register a manager
 * by key and fetch it later.
 */
package com.cognizant.peg.core.logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;

public class OpservLogFileRoutingMngr {
	private static Map<String, RollingFileManager> rollingFileMngrMap = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * Returns null if no manager was put under the key.
	 */
	public static RollingFileManager getRollingFileMngr(String key) {
		return rollingFileMngrMap.get(key);
	}
	
	public static void putTenantRollFileMngr(String key, RollingFileManager rollingFileManager) {
		rollingFileMngrMap.put(key, rollingFileManager);
	}
}
