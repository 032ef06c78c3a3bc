/*
 * Drives the back, forward and home menu items while selections are made in the tree pane, and
 * after each click waits until the tree pane is the activated component with exactly the expected
 * node activated. click waits for its item to be enabled first, since doClick on a disabled item
 * fires no action.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** Back, forward and home through the history of the nodes selected in the tree pane. */
class NavigationTest
{
	@Test
	void backForwardHomeFollowTheHistory() throws Exception
	{
		TreePanel tree = LdapTestSupport.tree();
		Node folder = TestProgram.onEdt(tree::getRoot);
		Node base = LdapTestSupport.base();
		Node people = LdapTestSupport.child(base, "ou=People");
		LdapTestSupport.select(people);
		LdapTestSupport.select(base);

		click("back");
		waitForSelected(tree, people);
		click("forward");
		waitForSelected(tree, base);
		click("home");
		// Home selects the tree's root folder and is itself a history step, so the back after it
		// returns to base rather than people.
		waitForSelected(tree, folder);
		click("back");
		waitForSelected(tree, base);
	}

	/** A new selection after going back drops the forward part of the history. */
	@Test
	void newSelectionDropsForwardHistory() throws Exception
	{
		TreePanel tree = LdapTestSupport.tree();
		Node folder = TestProgram.onEdt(tree::getRoot);
		Node base = LdapTestSupport.base();
		Node people = LdapTestSupport.child(base, "ou=People");
		JMenuItem forward = LdapTestSupport.menuItem("forward");
		LdapTestSupport.select(folder);
		LdapTestSupport.select(base);
		click("back");
		waitForSelected(tree, folder);
		// Going back leaves base ahead of folder in the history, which enables forward; selecting
		// people then cuts that entry off.
		TestProgram.waitFor("forward enabled", forward::isEnabled);
		LdapTestSupport.select(people);
		TestProgram.waitFor("forward disabled", () -> !forward.isEnabled());
		click("back");
		// Back from people lands on folder, the step before it, and not on base.
		waitForSelected(tree, folder);
	}

	private static void click(String name) throws Exception
	{
		JMenuItem item = LdapTestSupport.menuItem(name);
		TestProgram.waitFor(name + " enabled", item::isEnabled);
		TestProgram.onEdt(() -> item.doClick());
	}

	private static void waitForSelected(TreePanel tree, Node node) throws Exception
	{
		// The activated check comes first because the node check reads the registry's activated
		// nodes; Arrays.equals needs a one-element array with an equal node.
		TestProgram.waitFor(node.getDisplayName() + " selected", () -> TopComponent.getRegistry().getActivated() == tree
			&& Arrays.equals(TopComponent.getRegistry().getActivatedNodes(), new Node[] { node }));
	}
}
