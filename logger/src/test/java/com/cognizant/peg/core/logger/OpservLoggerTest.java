/*
 * Checks three things in the logger module. The factory keeps one OpservLogger per name until it
 * is removed. The configured level drops records before Log4j sees them. The routing manager keeps
 * the latest RollingFileManager for a key.
 */
package com.cognizant.peg.core.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Surefire runs this module with opserv.log.level=WARN.
 */
public class OpservLoggerTest {

	/**
	 * A fresh folder for each test holds the rolling log files and is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void factoryCachesOneLoggerPerName() {
		OpservLogger logger = OpservLoggerFactory.getOpservLogger(OpservLoggerTest.class);
		// A class and its name share one cache key.
		assertSame(logger, OpservLoggerFactory.getOpservLogger(OpservLoggerTest.class.getName()));
		OpservLoggerFactory.removeOpservLogger(OpservLoggerTest.class);
		// After removal, a fresh logger is created for the name.
		assertNotSame(logger, OpservLoggerFactory.getOpservLogger(OpservLoggerTest.class));
	}

	@Test
	public void levelPropertyFiltersBeforeBackend() {
		StringWriter out = new StringWriter();
		// The cast to the core LoggerContext holds only with log4j-core as the backend.
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Appender appender = WriterAppender.newBuilder().setName("test").setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern("%p %m;").build()).build();
		appender.start();
		// The root logger and this appender take every level, so any record missing from the
		// output was dropped by OpservLogger itself.
		ctx.getConfiguration().getRootLogger().addAppender(appender, Level.ALL, null);
		ctx.getConfiguration().getRootLogger().setLevel(Level.ALL);
		// Pushes the configuration change to the existing loggers.
		ctx.updateLoggers();

		OpservLogger logger = OpservLoggerFactory.getOpservLogger("filtered");
		logger.trace("t");
		logger.debug("d");
		logger.info("i");
		logger.warn("w");
		logger.error("e");
		// With WARN set, trace, debug and info never reach the appender.
		assertEquals("WARN w;ERROR e;", out.toString());
	}

	@Test
	public void routingKeepsLatestManagerPerKey() throws Exception {
		RollingFileManager first = manager("first");
		RollingFileManager second = manager("second");
		OpservLogFileRoutingMngr.putTenantRollFileMngr("tenant", first);
		assertSame(first, OpservLogFileRoutingMngr.getRollingFileMngr("tenant"));
		// A second put under the same key replaces the first manager.
		OpservLogFileRoutingMngr.putTenantRollFileMngr("tenant", second);
		assertSame(second, OpservLogFileRoutingMngr.getRollingFileMngr("tenant"));
	}

	private RollingFileManager manager(String name) throws Exception {
		String file = dir.getRoot() + "/" + name + ".log";
		// Each name gets its own file in the temporary folder, so the two calls yield distinct
		// managers.
		return RollingFileAppender.newBuilder().setName(name).withFileName(file).withFilePattern(file + ".%i")
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy("1MB")).build().getManager();
	}
}
