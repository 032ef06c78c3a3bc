package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * A Cookie triggering refresh actions (e.g. refresh of a list).
 */
public interface RefreshCookie extends Cookie {
  
  /**
   * This method is called when the object should resynchronize with
   * the sources.
   */
  void refresh();

}
