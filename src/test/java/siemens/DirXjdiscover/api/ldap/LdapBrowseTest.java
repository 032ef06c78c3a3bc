package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

class LdapBrowseTest
{
	@Test
	void explore() throws Exception
	{
		JFrame frame = TestProgram.start();
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		TestProgram.waitFor("server", () -> tree.getRoot().getChildren().length == 1);
		Node base = TestProgram.onEdt(() -> tree.getRoot().getChildren()[0]);
		System.out.println("BASE " + base.getClass() + " " + TestProgram.onEdt(() -> base.getDisplayName()));
		SwingUtilities.invokeLater(() -> tree.selectNode(base));
		SwingUtilities.invokeLater(() -> base.getChildren());
		TestProgram.waitFor("children", () -> base.getChildren().length >= 3);
		TestProgram.onEdt(() -> {
			for (Node n : base.getChildren())
				System.out.println("CHILD " + n.getClass() + " " + n.getDisplayName());
		});
	}
}
