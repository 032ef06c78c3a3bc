package siemens.DirXjdiscover.api.util;

import java.util.EventListener;

/**
 * Interface to be implemented by all trace event listeners.
 *
 */

public interface TraceListener extends EventListener {

  /**
   * Prints trace event.
   */
  public void println (TraceEvent ev);

}
