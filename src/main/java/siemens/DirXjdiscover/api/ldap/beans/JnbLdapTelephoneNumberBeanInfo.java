/*
 * Follows the JavaBeans naming rule, so introspection pairs it with JnbLdapTelephoneNumber; its
 * only setting is the fixed path passed to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * BeanInfo class for JnbLdapTelephoneNumber.
 */
public class JnbLdapTelephoneNumberBeanInfo extends IconBeanInfo {
    
    /** Class constructor. */
    public JnbLdapTelephoneNumberBeanInfo() {
        super("beaninfo/images/JnbLdapTelephoneNumber");
    }

}
