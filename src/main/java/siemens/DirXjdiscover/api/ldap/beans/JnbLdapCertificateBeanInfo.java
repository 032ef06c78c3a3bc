package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * This class encapsulates all informations of the class JnbLdapCertificate.
 * Especially, it is able to determine the icons that represent the class JnbLdapCertificate.
 *
 * @see JnbLdapCertificate
 *
 */
public class JnbLdapCertificateBeanInfo extends IconBeanInfo {

  /**
   * Sets up the icon base path directory.
   */
  public JnbLdapCertificateBeanInfo() {
    // Icon base path handed to IconBeanInfo, which supplies the icons for JnbLdapCertificate.
    super("beaninfo/images/JnbLdapCertificate");
  }

}
