package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.beans.JnbLdapFilter;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/** The default profile's query folder, shown in the explorer, runs its stored filter; its page shows and edits it. */
class LdapQueryFolderTest
{
	private static Set<String> results(Node folder) throws Exception
	{
		Set<String> names = new TreeSet<>();
		TestProgram.waitFor("the query results", () -> {
			names.clear();
			Node[] children = folder.getChildren();
			for (Node n : children != null ? children : Node.EMPTY_ARRAY)
				names.add(n.getDisplayName());
			return !((LdapSearchNode) folder).isAsyncLoadingChildren() && !names.isEmpty()
				&& !names.contains(Node.createWaitNode().getDisplayName());
		});
		return names;
	}

	/** The filter bean of the folder's page, once it shows the folder's server and base. */
	private static JnbLdapFilter filterOf(NodeCustomizerDialog dialog) throws Exception
	{
		JnbLdapFilter filter = TestProgram.onEdt(() -> TestProgram.find(dialog, JnbLdapFilter.class, p -> true));
		TestProgram.waitFor("the folder's server and base on its page",
			() -> "dc=example,dc=com".equals(filter.getBaseDN()) && filter.getLdapFilterServer() != null);
		return filter;
	}

	@Test
	void queryFolderRunsItsFilterAndItsPageChangesIt() throws Exception
	{
		TestProgram.start();
		SearchAreaUi.server();
		Node root = TestProgram.onEdt(() -> LdapTestSupport.tree().getRoot());
		LdapQueryFolder folder = TestProgram.onEdt(() -> (LdapQueryFolder) root.getChild("persons"));
		// the folder's server support is resolved from its server name; logging in to it as the
		// login action does (the profile's auto-login)
		LdapServerSupport lss = TestProgram.onEdt(folder::getLdapServerSupport);
		assertNotNull(lss);
		try
		{
		assertTrue(TestProgram.onEdt(() -> lss.connect()));
		assertTrue(results(folder).containsAll(Set.of("John Smith", "Jane Doe", "Max Mustermann", "Anna Schmidt",
			"Peter Miller", "Carla Cert", "Rita Reset", "Larry Locked")));

		// the shipped folder's page shows its filter; OK without a change keeps it
		NodeCustomizerDialog shipped = EntryDialogs.openProperties(folder);
		JnbLdapFilter shippedFilter = filterOf(shipped);
		assertEquals("person", TestProgram.onEdt(() -> shippedFilter.getLdapFilterObjectClassComponent().getSelectedFilterObjectClass().getName()));
		EntryDialogs.close(shipped, "OK");
		assertEquals("(objectClass=person)", folder.getSearchFilter());
		assertTrue(results(folder).containsAll(Set.of("John Smith", "Jane Doe", "Carla Cert")));

		NodeCustomizerDialog dialog = EntryDialogs.openProperties(folder);
		JnbLdapFilter filter = filterOf(dialog);
		TestProgram.onEdt(() -> {
			filter.getLdapFilterObjectClassComponent().setSelectedFilterObjectClass("inetOrgPerson");
			filter.getFilterAttributeComponent(0).setSelectedFilterAttribute("departmentNumber");
			filter.getFilterTypeComponent(0).setSelectedFilterType("equals");
			filter.getFilterValueComponent(0).setFilterValue("Development");
		});
		EntryDialogs.close(dialog, "OK");
		assertTrue(folder.getSearchFilter().contains("(departmentNumber=Development)"), folder.getSearchFilter());
		assertNotNull(folder.getFilterSettings());
		assertEquals(Set.of("Jane Doe", "Max Mustermann"), results(folder));
		}
		finally
		{
			TestProgram.onEdt(lss::disconnect);
		}
	}
}
