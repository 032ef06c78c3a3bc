/*
 * Bean information for JnbLdapDN, built solely by passing an image resource name to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * Bean information for {@link JnbLdapDN}.
 */
public class JnbLdapDNBeanInfo extends IconBeanInfo {

  public JnbLdapDNBeanInfo() {
    super("beaninfo/images/JnbLdapDN");
  }
}
