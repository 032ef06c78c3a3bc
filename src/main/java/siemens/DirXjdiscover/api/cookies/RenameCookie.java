package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * A Cookie that is able to change the name of the associated object.
 */
public interface RenameCookie extends Cookie {
  
  /**
   * Gets the old name of the object. This name is shown in the rename dialog.
   *
   * @return the old name
   */
  String renameGetName();
  
  /**
   * Sets the name of the associated object.
   *
   * @param newName the new name of the object
   */
  void renameSetName(String newName);
}
