/*
 * Appends each log entry to a log file under the system directory of the install home, echoes it
 * to standard error, and copies it to trace when that level's keyword is enabled. Every public
 * method passes a fresh Throwable into one private synchronized log method, so the calling stack
 * is recorded with the entry. The log file is opened and closed again for each entry.
 */
package siemens.DirXjdiscover.api.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.StringTokenizer;

public class ErrorLogger {

    // easy method
    
    public static void config(String msg) { log(CONFIG, msg, null, new Throwable()); }

    public static void config(String msg, Throwable thrown) { log(CONFIG, msg, thrown, new Throwable()); }

    public static void info(String msg) { log(INFO, msg, null, new Throwable()); }

    public static void info(String msg, Throwable thrown) { log(INFO, msg, thrown, new Throwable()); }

    public static void warning(String msg) { log(WARNING, msg, null, new Throwable()); }

    public static void warning(String msg, Throwable thrown) { log(WARNING, msg, thrown, new Throwable()); }

    public static void user(String msg) { log(USER, msg, null, new Throwable()); }

    public static void user(String msg, Throwable thrown) { log(USER, msg, thrown, new Throwable()); }

    public static void exception(String msg) { log(EXCEPTION, msg, null, new Throwable()); }

    public static void exception(String msg, Throwable thrown) { log(EXCEPTION, msg, thrown, new Throwable()); }

    public static void error(String msg) { log(ERROR, msg, null, new Throwable()); }

    public static void error(String msg, Throwable thrown) { log(ERROR, msg, thrown, new Throwable()); }

    // generic log methods

    public static void log(Level level, String msg) { log(level, msg, null, new Throwable()); }

    /**
     * The Throwable built here records the stack at the point of the call, and printlog later
     * prints it under "Stack:".
     */
    public static synchronized void log(Level level, String msg, Throwable thrown) { log(level, msg, thrown, new Throwable()); }

    /**
     * The message is split on newlines, and StringTokenizer drops empty tokens. Each line then
     * ends with the platform separator, so "a\n\nb" at WARNING becomes "WARNING: a<sep>b<sep>".
     */
    private static synchronized void log(Level level, String msg, Throwable thrown, Throwable stack) {
        StringBuffer buf = new StringBuffer(200);
        buf.append(level);
        buf.append(": ");
        StringTokenizer st = new StringTokenizer(msg, "\n");
        while (st.hasMoreTokens()) {
            buf.append(st.nextToken());
            buf.append(lineSeparator);
        }
        String message = buf.toString();

        Date now = new java.util.Date();
        String threadName = Thread.currentThread().getName();

        // write to log file
        PrintStream log = openLogFile();
        printlog(log, now, threadName, message, thrown, stack);
        // Levels are compared by identity, so only the ERROR and EXCEPTION constants print the
        // full block to stderr. Every other level prints just the message, which already ends with
        // a separator.
        if (level == ERROR || level == EXCEPTION)
            printlog(System.err, now, threadName, message, thrown, stack);
        else
            System.err.print(message);
        // the fallback stream System.err must stay open
        if (log != System.err)
            log.close();

        // write to trace
        String keyword = "ErrorLogger." + level.toString();
        // The trace keyword joins the class name and the level name, for example
        // "ErrorLogger.WARNING".
        if (Trace.isEnabled(keyword)) {
            Trace.printlnNC(keyword, buf.toString());
            if (thrown != null)
                Trace.printlnNC(keyword, thrown.toString());
        }
    }

    /**
     * Each entry starts with a dashed separator and then shows the date, thread, JVM description
     * and message. An exception trace follows if one was given, and the caller stack always comes
     * last.
     */
    private static void printlog(PrintStream log, 
           Date now, String threadName, String message, Throwable thrown, Throwable stack) {
        log.println("--------------------------------------------------------------------------------");
        log.println("Date: " + now);
        log.println("Thread: " + threadName);
        log.println("Java Version: " + System.getProperty("java.version") + "; " + System.getProperty("java.vm.name") + " (build " + System.getProperty("java.vm.version") + ", " +System.getProperty("java.vm.info") + ")");
        log.println(message);
        if (thrown != null) {
            log.println("Exception:");
            thrown.printStackTrace(log);
        }
        log.println("Stack:");
        stack.printStackTrace(log);
    }
    
    /**
     * The path is rebuilt from the dirxjdiscover.home property on every call, and mkdirs creates
     * the system directory when it is missing.
     */
    private static PrintStream openLogFile() {
        String filename = System.getProperty("dirxjdiscover.home") + File.separatorChar +
                        "system" + File.separatorChar + "dirxjdiscover.log";

        File file = new File(filename);
        File dir = file.getParentFile();
        dir.mkdirs();
    	
        try {
            // Append mode keeps earlier entries. If the file cannot be opened, the error is
            // printed and System.err is returned in its place.
            FileOutputStream fileOutputStream = new FileOutputStream(filename, true);
            PrintStream printStream = new PrintStream(fileOutputStream);
            return printStream;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return System.err;
    	}
    }

    // level object

    public static class Level {
        private String name;
        private int value;

        /**
         * The name is what toString returns, so it appears in output lines and trace keywords. The
         * value is only exposed through intValue.
         */
        public Level(String name, int value) { this.name = name; this.value = value; }
    
        public final int intValue() { return value; }
    
        public final String toString() { return name; }
    }

    // level singletons

    public static final Level CONFIG = new Level("CONFIG", 0);
    /**
     * Values rise from 0 for CONFIG to 5 for ERROR.
     */
    public static final Level INFO = new Level("INFO", 1);
    public static final Level WARNING = new Level("WARNING", 2);
    public static final Level USER = new Level("USER", 3);
    public static final Level EXCEPTION = new Level("EXCEPTION", 4);
    public static final Level ERROR = new Level("ERROR", 5);

    // static variables

    private static String lineSeparator = System.getProperty("line.separator", "\n");

}
