/*
 * Supplies the IA5String editor's BeanInfo through IconBeanInfo, adding nothing beyond an image
 * path.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * The LDAP IA5String BeanInfo
 */
public class JnbLdapIA5StringBeanInfo extends IconBeanInfo
{
	/**
	 * Default constructor
	 */
    public JnbLdapIA5StringBeanInfo()
    {
        super("beaninfo/images/JnbLdapIA5String");
    }
}
