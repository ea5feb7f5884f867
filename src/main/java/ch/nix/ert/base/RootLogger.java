/*
 * Sets up the root log4j logger when constructed: a pattern layout, a daily rolling file under the
 * user's home directory, and the INFO level, falling back to the console when the file appender
 * cannot be built.
 */
package ch.nix.ert.base;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class RootLogger {

    static Logger logger = Logger.getRootLogger();

    public RootLogger() {
    
    	PatternLayout layout = new PatternLayout("%d{HH:mm:ss,SSS} [%15.15t] %-5p %30.30c.%-3L %x - %m%n");
    	DailyRollingFileAppender fileAppender = null;
    	// If the appender cannot be created, the log goes to the console instead.
    	try {
    		// The date pattern rolls the log file at each day boundary, and older files get a dot
    		// and the date as a suffix.
    		fileAppender = new DailyRollingFileAppender(layout,System.getProperty("user.home") + "/ert/log/ert.log","'.'yyyy-MM-dd");
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	logger.setLevel(Level.INFO);
    	
    	if (fileAppender == null) {
    		BasicConfigurator.configure();
    	} else {
    		BasicConfigurator.configure(fileAppender);
    	}
    	
    	logger.info("------------ ERT started ------------");
    }
}
