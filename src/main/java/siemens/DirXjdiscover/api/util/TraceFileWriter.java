package siemens.DirXjdiscover.api.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Writes a trace file to track client application communication. Trace data consists of optional date keywords and delivered message.
 * If <code>KeyWorkd</code> is set the keyword is written inline after the date field.
 * After the maximum file length is reached the trace file is closed and a new one is open.
 */

public class TraceFileWriter {

   private static final int KILO = 1024;
   private static final int BUF_SIZE = 4096;
   /**
    * println ends each line with the platform line separator, so its length is added to the
    * character count for the file.
    */
   private static final int LENGTH_OF_EOL = System.getProperty("line.separator").length();

   private PrintWriter pw;
   private String filePrefix = "trace";
   /**
    * This default of 1024 KB (1048576 characters) is kept when the constructor gets a size of zero
    * or less.
    */
   private int maxFileLength = 1024 * KILO;
   private int fileNo = 0;
   private int numChars = 0;
   private final DateFormat format;
   private final StringBuffer buf;
   private boolean traceDates = true;
   private boolean traceKeywords = false;


// Constructors
  /**
    * Constructs a <code>TraceFileWriter</code>.
    *
    * @param filePrefix prefix of the file names to be generated
    * @param maxFileLengthKB maximum file length in kilobytes
    */
   public TraceFileWriter(String filePrefix, int maxFileLengthKB) {
      if (filePrefix != null) {
         this.filePrefix = filePrefix;
      }

      if (maxFileLengthKB > 0) {
         // Example: 64 gives a limit of 65536 characters.
         this.maxFileLength = maxFileLengthKB * KILO;
      }

      this.format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
      this.buf = new StringBuffer();

      // If the file cannot be opened, pw stays null and println and flush do nothing.
      openNextFile();
   }

   /**
    * Provides switch to trace dates.
    *
    * @param traceDate enables or disable TraceDate-Output
    * @see #setTraceKeywords
    */
   public void setTraceDates (boolean traceDate) {
      this.traceDates = traceDate;
   }

  /**
    * Provides switch to trace keywords.
    *
    * @param traceKeyword enables or disable Keyword-Output
    * @see #setTraceDates
    */
  public void setTraceKeywords (boolean traceKeyword) {
    this.traceKeywords = traceKeyword;
  }


  /**
    * Writes trace data. Depends on the trace switches via <code>setTraceDates</code> and <code>setTraceKeywords</code>
    * the output includes keywords and/or date.
    *
    * @param keyword string for event data
    * @param message string for message
    * @see #setTraceDates
    * @see #setTraceKeywords
    */
   public synchronized void println(String keyword, String message) {
      if (pw == null || message == null) {
         return;
      }

      // The limit is checked before writing, so a file can pass it by up to one line.
      if (numChars >= maxFileLength) {
         close();
         openNextFile();
         // If the next file cannot be opened, pw stays null and every later println returns at the
         // null check.
         if (pw == null) {
            return;
         }
      }

      // The buffer is shared between calls, which relies on this method being synchronized.
      buf.setLength(0);
      if (traceDates) {
        buf.append(format.format(new Date())).append(' ');
      }

      if (traceKeywords) {
        buf.append(keyword).append(' ');
      }

      buf.append(message);
      pw.println(buf);
      // This counts characters, not encoded bytes, so the size on disk can differ from the limit.
      numChars += (buf.length() + LENGTH_OF_EOL);
   }


   /**
    * Flushes buffer to file.
    */
   public synchronized void flush() {
      if (pw == null) {
         return;
      }
      // checkError flushes the stream and reports any earlier write failure, because PrintWriter
      // never throws.
      if (pw.checkError()) {
         System.err.println("Cannot flush trace file");
      }
   }

   /**
    * Close open buffers and files.
    */
   public synchronized void close() {
      if (pw == null) {
         return;
      }

      pw.close();
      pw = null;
   }

   /**
    * Private methods opens a new file for trace data.
    * If the file cannot be opened, an error is printed and no writer is set.
    */
   private void openNextFile() {
      // The count is reset before the open attempt, so it also starts at zero after a failed open.
      numChars = 0;
      try {
         pw = new PrintWriter(new BufferedWriter(new FileWriter(getNextFileName()), BUF_SIZE));
      } catch (IOException ioe) {
         System.err.println("Cannot open trace file: " + ioe);
      }
   }

   /**
    * Private auxiliary method to build the file name.
    */
   private String getNextFileName() {
      // The number is zero-padded to three digits: trace.000.log, trace.001.log, and so on. After
      // 999 it grows to four digits. The counter advances even when the open fails.
      return MessageFormat.format("{0}.{1,number,000}.log", new Object[] {filePrefix, Integer.valueOf(fileNo++)});
   }

}
