/*
 * Supplies BeanInfo for JnbLdapInteger through IconBeanInfo, adding only an image path.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * The LdapInteger BeanInfo.
 * 
 * @see siemens.DirXjdiscover.api.ldap.beans.JnbLdapInteger
 */
public class JnbLdapIntegerBeanInfo extends IconBeanInfo
{
	/**
	 * Default constructor
	 */
    public JnbLdapIntegerBeanInfo()
    {
        // This path uses the BeanInfo class name, not the bean name.
        super("beaninfo/images/JnbLdapIntegerBeanInfo");
    }
}
