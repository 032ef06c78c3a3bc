package siemens.DirXjdiscover.api.ldap;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;

class ProbeEntriesTest
{
	@Test
	void probe() throws Exception
	{
		LdapEntryNode base = LdapTestSupport.base();
		LdapEntryNode people = LdapTestSupport.child(base, "ou=People");
		LdapTestSupport.select(people);
		System.out.println("PROBE selected " + people.getDN());
		for (String n : new String[] {"cut","copy","paste","delete","rename","new","properties","copyTo","moveTo"})
			System.out.println("PROBE " + n + " enabled=" + LdapTestSupport.menuItem(n).isEnabled());
	}
}
