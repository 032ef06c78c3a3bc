package siemens.DirXjdiscover.api.cookies;

import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * A Cookie which creates a NewPropertyDescriptor
 */
public interface NewPropertyDescriptorCookie extends Cookie {
  
  /**
   * Creates a NewPropertyDescriptor.
   *
   * @return the description
   */
  NodePropertyDescriptor newPropertyDescriptor();
}
