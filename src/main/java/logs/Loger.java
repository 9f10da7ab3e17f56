/*
 * Writes INFO messages of a named java.util.logging logger to a file named after it. initLogger
 * must run first, since its reset drops handlers that setupLoger added and its format must be set
 * before setupLoger builds the SimpleFormatter.
 */
package logs;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Loger {
	
	public static void setupLoger(String name) throws IOException {
		Logger logger = Logger.getLogger(name);
		logger.setLevel(Level.INFO);
		 
		// The name "app" gives the file app.log.
		FileHandler fileTxt = new FileHandler(name+".log");
	     
	     // create a TXT formatter
	     fileTxt.setFormatter(new SimpleFormatter());
	     logger.addHandler(fileTxt);	     
	}
     
	public static void logInfo(String name, String msg) {
		Logger logger = Logger.getLogger(name);
		logger.info(msg);
	}
	
	public static void initLogger() {
		LogManager.getLogManager().reset();
		 
		Logger globalLogger = Logger.getLogger("global");
		Handler[] handlers = globalLogger.getHandlers();
		for(Handler handler : handlers) {
		    globalLogger.removeHandler(handler);
		}
		// %5$s is the message and %n a line separator, so each record is its text alone.
		System.setProperty("java.util.logging.SimpleFormatter.format", 
		    "%5$s %n");
	}
}
