/*
 * Bean info for the country combo box, built on IconBeanInfo with one fixed resource path.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

public class JnbLdapCountryStringBeanInfo extends IconBeanInfo {

	public JnbLdapCountryStringBeanInfo() {
		super("beaninfo/images/JnbLdapCountryString");
	}

}
