package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.dialogs.NodesAllowedHook;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapTreeChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** J46: choosers and small widgets. */
class ComponentsWidgetsTest
{
	private static Node serversFolder(JFrame frame) throws Exception
	{
		TreePanel tree = onEdt(() -> find(frame.getContentPane(), TreePanel.class, t -> true));
		waitFor("the LDAP servers folder", () -> tree.getRoot().getChildren().length == 1);
		return tree.getRoot();
	}

	/** J46: pick the local server in the LDAP tree chooser over the real servers folder. */
	@Test
	void treeChooserReturnsPickedNode() throws Exception
	{
		JFrame frame = start();
		Node root = serversFolder(frame);
		Node server = root.getChildren()[0];
		SwingUtilities.invokeLater(() -> {
			NodeTreeChooserDialog dlg = LdapTreeChooserDialog.newDialog(frame);
			dlg.setRootNode(root);
			dlg.show();
		});
		LdapTreeChooserDialog dlg = waitForWindow(LdapTreeChooserDialog.class, d -> true);
		waitFor("the server row", () -> dlg.getNodeTreeView().getRowCount() >= 1);
		onEdt(() -> {
			assertFalse(dlg.okButton.isEnabled());
			dlg.getNodeTreeView().setSelectedNodes(new Node[] { server });
			assertEquals(((ILdapDNNode) server).getDN(), dlg.getDestination());
			assertTrue(dlg.okButton.isEnabled());
			dlg.okButton.doClick();
		});
		waitFor("the chooser closed", () -> !dlg.isShowing());
		assertEquals(JBaseDialog.RET_OK, dlg.getReturnStatus());
		assertArrayEquals(new Node[] { server }, dlg.getSelectedNodes());
	}

	/** J46 rule: the history drops duplicates, keeps at most its size, and is read back under its settings key. */
	@Test
	void historyComboKeepsRecentUniqueEntries() throws Exception
	{
		start();
		String key = "history" + System.nanoTime();
		onEdt(() -> {
			JHistoryComboBox combo = new JHistoryComboBox();
			combo.setMaximumHistorySize(3);
			combo.setSettingsName("ComponentsWidgetsTest");
			combo.setSettingsKey(key);
			for (String v : new String[] { "a", "b", "c", "a", "d" })
				combo.addToHistory(v);
			JHistoryComboBox again = new JHistoryComboBox();
			again.setSettingsName("ComponentsWidgetsTest");
			again.setSettingsKey(key);
			for (JHistoryComboBox box : new JHistoryComboBox[] { combo, again })
			{
				assertEquals(3, box.getItemCount());
				assertEquals("d", box.getItemAt(0));
				assertEquals("a", box.getItemAt(1));
				assertEquals("c", box.getItemAt(2));
			}
		});
	}
}
