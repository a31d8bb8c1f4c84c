package com.cognizant.peg.core.logger;

/**
 * This Class contains Constants. Which will be used by external classes directly.
 */
public class LoggerConstants {
	
	/**
	 * Key names under which tenant, app and log-file codes are passed; used directly by external
	 * classes.
	 */
	public static final String TENANT_CODE_PARAM = "tenantCode";
    public static final String APP_CODE_PARAM = "appCode";
    public static final String LOG_FILE_NAME_PARAM = "logFileNameCode";
    public static final String DEFAULT_TENANT_CODE = "";
    public static final String DEFAULT_APP_CODE = "";
    public static final String DEFAULT_KEY = "";
}
