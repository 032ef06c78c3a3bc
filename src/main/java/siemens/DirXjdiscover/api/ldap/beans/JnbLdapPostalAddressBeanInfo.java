/*
 * Bean info for JnbLdapPostalAddress, handing IconBeanInfo the base path of its icon images.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

public class JnbLdapPostalAddressBeanInfo extends IconBeanInfo {
    public JnbLdapPostalAddressBeanInfo() {
        super("beaninfo/images/JnbLdapPostalAddressBeanInfo");
    }
}
