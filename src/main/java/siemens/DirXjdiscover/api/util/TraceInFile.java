package siemens.DirXjdiscover.api.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

/**
 * Direct trace events into a trace file. The <code>TraceFileWriter</code> writes events
 * into a trace file to track client application communication.
 * New trace file is opened when current file length reaches the maximum permitted file length.
 *
 */

public class TraceInFile implements TraceListener {

  private TraceFileWriter tracer;
  private int flushDelay;

  private Timer flushTimer;


  /**
   * Constructs a <code>TraceInFile</code>.
   *
   * @param filePrefix trace file prefix
   * @param maxFileLengthKB maximum file length in KB
   * @param flushDelay flush trace output in ms
   */
  public TraceInFile (String filePrefix, int maxFileLengthKB, int flushDelay) {
    this.tracer = new TraceFileWriter(filePrefix, maxFileLengthKB);
    // A negative delay counts as 0, which means a flush after every line and no timer.
    this.flushDelay = (flushDelay <= 0) ? 0 : flushDelay;

    initFlushTimer();
  }


  /**
   * Constructs a <code>TraceInFile</code>.
   *
   * @param filePrefix trace file prefix
   * @param maxFileLengthKB maximum file length in KB
   * @param flushDelay flush trace output in ms
   * @param traceDates enable/disable date format in the trace entry
   * @param traceKeywords enable/disable keywords in the trace entry
   */
  public TraceInFile (String filePrefix, int maxFileLengthKB, int flushDelay, boolean traceDates, boolean traceKeywords) {
    // The first constructor has already opened the file, so these flags affect only lines written
    // from now on.
    this(filePrefix, maxFileLengthKB, flushDelay);

    setTraceDates(traceDates);
    setTraceKeywords(traceKeywords);
  }


  /**
   * Controls whether date string will be included in the trace output.
   *
   * @param traceDates date string enable
   */
  public void setTraceDates (boolean traceDates) {
    this.tracer.setTraceDates(traceDates);
  }


  /**
   * Controls whether keywords will be included in the trace output.
   *
   * @param traceKeywords keywords enable
   */
  public void setTraceKeywords (boolean traceKeywords) {
    this.tracer.setTraceKeywords(traceKeywords);
  }



  /**
   * Writes the trace output data.
   *
   * @param ev trace event
   */
  public void println(TraceEvent ev) {
    // tracer is null after close(), so events that still arrive are dropped.
    TraceFileWriter tracer = this.tracer;
    if (tracer != null) {
      tracer.println(ev.getKeyWord(), ev.getMessage());

      // With no timer, each line is flushed at once.
      if (this.flushDelay == 0) {
        tracer.flush();
      }
    }
  }


  /**
   * Removes trace listener and close tracer.
   */
  public void close() {
    // The listener is unregistered first, so no new events reach a writer that is being closed.
    Trace.removeTraceListener(this);

    if (this.flushTimer != null) {
      this.flushTimer.stop();
      this.flushTimer = null;
    }

    if (this.tracer != null) {
      this.tracer.close();
      this.tracer = null;
    }
  }


  /**
   * Timer for trace buffer flush.
   */
  private void initFlushTimer() {
    if (this.flushDelay == 0) {
      return;
    }

    Action flushAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
            // The Swing timer runs this on the event dispatch thread. TraceFileWriter.flush is
            // synchronized with println.
            TraceFileWriter tracer = TraceInFile.this.tracer;
            if (tracer != null) {
              tracer.flush();
            }
        }
       };

    // Swing timers repeat by default, so this flushes every flushDelay ms until close() stops it.
    this.flushTimer = new Timer(this.flushDelay, flushAction);
    this.flushTimer.start();
  }

}
