package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * A Cookie that is able to select all displayed objects.
 */
public interface SelectAllCookie extends Cookie {

  /**
   * This method is called when all objects should be selected.
   */
  void selectAll();
  
}
