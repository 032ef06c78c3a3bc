/*
 * Property descriptor for an LDAP attribute, with binary and collective flags that default to
 * false. Its short description is the property name without a leading "ldap." prefix, so "ldap.cn"
 * shows as "cn" and "cn" stays "cn".
 */
package siemens.DirXjdiscover.api.ldap;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;

public class LdapPropertyDescriptor extends NodePropertyDescriptor
{
	private boolean binary = false;
	private boolean collective = false;

	public LdapPropertyDescriptor(String propertyName) 
		throws IntrospectionException 
	{
		super(propertyName);
		if (propertyName.startsWith("ldap.")) {
			setShortDescription(propertyName.substring("ldap.".length()));
		}
		else {
			setShortDescription(propertyName);
		}
	}

	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public boolean isCollective() {
		return collective;
	}

	public void setCollective(boolean collective) {
		this.collective = collective;
	}
}
