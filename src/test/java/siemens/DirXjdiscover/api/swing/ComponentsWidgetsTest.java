/*
 * Tests choosers and small widgets: the LDAP tree chooser over the servers folder,
 * JHistoryComboBox with its clear dialog and its settings, JColorButton, JItemSelector ordering,
 * SwitchWidget painting and the search window's base DN chooser. Dialogs that block are opened
 * with invokeLater and found with waitForWindow. They are then driven on the event dispatch thread
 * and polled until they close, and windows are disposed in finally. History keys include
 * System.nanoTime so that no value saved by an earlier run is read back.
 */
package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.dialogs.NodesAllowedHook;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapSearchPanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapTreeChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;

/** Choosers and small widgets. */
class ComponentsWidgetsTest
{
	/**
	 * Polls until the servers folder lists exactly one child, which the tests then use as the
	 * server.
	 */
	private static Node serversFolder(JFrame frame) throws Exception
	{
		Node folder = siemens.DirXjdiscover.api.ldap.LdapTestSupport.serversFolder();
		waitFor("the LDAP servers folder", () -> folder.getChildren().length == 1);
		return folder;
	}

	/** Pick the local server in the LDAP tree chooser over the real servers folder. */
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
		// The tree's rows are polled because they appear only after the dialog has been shown.
		waitFor("the server row", () -> dlg.getNodeTreeView().getRowCount() >= 1);
		onEdt(() -> {
			// OK stays disabled until a node is selected.
			assertFalse(dlg.okButton.isEnabled());
			dlg.getNodeTreeView().setSelectedNodes(new Node[] { server });
			// Selecting the server makes its DN the chooser's destination.
			assertEquals(((ILdapDNNode) server).getDN(), dlg.getDestination());
			assertTrue(dlg.okButton.isEnabled());
			dlg.okButton.doClick();
		});
		waitFor("the chooser closed", () -> !dlg.isShowing());
		assertEquals(JBaseDialog.RET_OK, dlg.getReturnStatus());
		assertArrayEquals(new Node[] { server }, dlg.getSelectedNodes());
	}

	/** Rule: the history drops duplicates, keeps at most its size, and is read back under its settings key. */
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
			// With newest first and at most three entries: a, b, c gives c, b, a; the repeated a
			// moves to the front, giving a, c, b; and d then drops b, giving d, a, c.
			for (String v : new String[] { "a", "b", "c", "a", "d" })
				combo.addToHistory(v);
			// This second combo adds nothing itself and must read the same three entries from the
			// settings under the same name and key.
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

	/** The history's clear entry opens the clear dialog; OK needs a checked item and removes it, also from the settings. */
	@Test
	void historyClearDialogRemovesCheckedItems() throws Exception
	{
		JFrame frame = start();
		String key = "clear" + System.nanoTime();
		JDialog window = onEdt(() -> {
			JDialog w = new JDialog(frame, false);
			JHistoryComboBox combo = new JHistoryComboBox();
			combo.setEditable(true);
			combo.setSettingsName("ComponentsWidgetsTest");
			combo.setSettingsKey(key);
			for (String v : new String[] { "one", "two", "three" })
				combo.addToHistory(v);
			w.add(combo);
			w.pack();
			w.setVisible(true);
			return w;
		});
		JHistoryComboBox combo = onEdt(() -> find(window, JHistoryComboBox.class, c -> true));
		try
		{
			onEdt(() -> {
				combo.showPopup();
				// Three history entries plus the clear entry at index 3, whose selection opens the
				// clear dialog.
				assertEquals(4, combo.getItemCount());
				combo.setSelectedIndex(3);
				combo.hidePopup();
			});
			// The clear dialog is recognised by the JCheckList it contains.
			JBaseDialog clear = waitForWindow(JBaseDialog.class, d -> find(d, JCheckList.class, l -> true) != null);
			onEdt(() -> {
				JCheckList list = find(clear, JCheckList.class, l -> true);
				assertEquals(3, list.getModel().getSize());
				assertFalse(clear.okButton.isEnabled());
				// A press inside row 1 ticks "two", the middle entry of three, two, one.
				Rectangle r = list.getCellBounds(1, 1);
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 3, 1, false, MouseEvent.BUTTON1));
				assertArrayEquals(new Object[] { "two" }, list.getCheckSelectedValues());
				assertTrue(clear.okButton.isEnabled());
				clear.okButton.doClick();
			});
			waitFor("the clear dialog closed", () -> !clear.isShowing());
			onEdt(() -> {
				JHistoryComboBox again = new JHistoryComboBox();
				again.setSettingsName("ComponentsWidgetsTest");
				again.setSettingsKey(key);
				for (JHistoryComboBox box : new JHistoryComboBox[] { combo, again })
				{
					// Removing "two" from three, two, one leaves three, one, both in this combo
					// and in a new one read from the settings.
					assertEquals(2, box.getItemCount());
					assertEquals("three", box.getItemAt(0));
					assertEquals("one", box.getItemAt(1));
				}
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** The colour button's chooser sets the picked colour; its default button clears it. */
	@Test
	void colorButtonPicksAndResetsColour() throws Exception
	{
		JFrame frame = start();
		JDialog window = onEdt(() -> {
			JDialog w = new JDialog(frame, false);
			w.add(new JColorButton());
			w.pack();
			w.setVisible(true);
			return w;
		});
		JColorButton button = onEdt(() -> find(window, JColorButton.class, b -> true));
		try
		{
			Color picked = new Color(10, 200, 30);
			// The click runs later, since the chooser dialog blocks while it is shown.
			SwingUtilities.invokeLater(button::doClick);
			JBaseDialog chooser = waitForWindow(JBaseDialog.class, d -> find(d, JColorChooser.class, c -> true) != null);
			onEdt(() -> {
				find(chooser, JColorChooser.class, c -> true).setColor(picked);
				chooser.okButton.doClick();
			});
			waitFor("the chooser closed", () -> !chooser.isShowing());
			assertEquals(picked, onEdt(() -> button.getPickedColor()));
			// The tooltip shows the picked colour as its red, green and blue values.
			assertEquals("10, 200, 30", onEdt(() -> button.getToolTipText()));
			SwingUtilities.invokeLater(button::doClick);
			// The filter excludes the first chooser, which may still be listed among the windows.
			JBaseDialog again = waitForWindow(JBaseDialog.class, d -> d != chooser && find(d, JColorChooser.class, c -> true) != null);
			onEdt(() -> {
				// The chooser opens on the colour picked before.
				assertEquals(picked, find(again, JColorChooser.class, c -> true).getColor());
				// The default button is found as the showing JxButton with text that is neither OK
				// nor Cancel; clicking it clears the colour to null.
				find(again, JxButton.class, b -> b.isShowing() && b != again.okButton && b != again.cancelButton
					&& b.getText() != null && !b.getText().isEmpty()).doClick();
			});
			waitFor("the chooser closed", () -> !again.isShowing());
			assertNull(onEdt(() -> button.getPickedColor()));
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** Rules: the item selector's up and down buttons move the selected items and are off at the list's ends. */
	@Test
	void itemSelectorOrdersSelectedItems() throws Exception
	{
		start();
		onEdt(() -> {
			JItemSelector selector = new JItemSelector(null, true);
			selector.setAvailableItems(new Object[] { "a", "b", "c", "d" });
			selector.setSelectedItems(new Object[] { "a", "b", "c" });
			JxList chosen = find(selector, JxList.class, l -> l.getModel().getSize() == 3);
			AbstractButton up = find(selector, JBeanButton.class, b -> b.getToolTipText().contains("up"));
			AbstractButton down = find(selector, JBeanButton.class, b -> b.getToolTipText().contains("down"));
			// With a and b selected at the top, Up is off. Down moves both one place, giving c, a,
			// b, and the selection follows to 1 and 2. Down is then off, and two clicks of Up
			// restore a, b, c.
			chosen.setSelectedIndices(new int[] { 0, 1 });
			assertFalse(up.isEnabled());
			down.doClick();
			assertArrayEquals(new Object[] { "c", "a", "b" }, selector.getSelectedItems());
			assertArrayEquals(new int[] { 1, 2 }, chosen.getSelectedIndices());
			assertFalse(down.isEnabled());
			up.doClick();
			up.doClick();
			assertArrayEquals(new Object[] { "a", "b", "c" }, selector.getSelectedItems());
		});
	}

	/** The switch toggles its state on a click and paints its knob on the other side under the theme in use. */
	@Test
	void switchTogglesAndPaints() throws Exception
	{
		start();
		onEdt(() -> {
			SwitchWidget widget = new SwitchWidget("Switch");
			// The widget is sized to its preferred size so that painting covers a non-empty area.
			widget.setSize(widget.getPreferredSize());
			BufferedImage off = new BufferedImage(widget.getWidth(), widget.getHeight(), BufferedImage.TYPE_INT_RGB);
			widget.paint(off.getGraphics());
			widget.doClick();
			assertTrue(widget.isSelected());
			BufferedImage on = new BufferedImage(widget.getWidth(), widget.getHeight(), BufferedImage.TYPE_INT_RGB);
			widget.paint(on.getGraphics());
			// Any differing pixel shows that the painting changed after the toggle; which side the
			// knob is on is not checked.
			boolean differs = false;
			for (int x = 0; x < widget.getWidth(); x++)
				for (int y = 0; y < widget.getHeight(); y++)
					differs |= off.getRGB(x, y) != on.getRGB(x, y);
			assertTrue(differs);
			widget.doClick();
			assertFalse(widget.isSelected());
		});
	}

	/** The search window's base DN button opens the node tree chooser on the current base; the choice becomes the base. */
	@Test
	void baseDnChosenInTheTree() throws Exception
	{
		start();
		// ou=People is selected first, so the search window opens with it as its base DN.
		LdapTestSupport.select(LdapTestSupport.child(LdapTestSupport.base(), "ou=People"));
		LdapTestSupport.clickLater(LdapTestSupport.menuItem("search"));
		JFrame window = waitForWindow(JFrame.class, w -> find(w, LdapSearchPanel.class, p -> true) != null);
		try
		{
			LdapFilterPanel filter = onEdt(() -> find(window, LdapSearchPanel.class, p -> true).getSearchFilterComponent());
			String people = onEdt(() -> filter.getBaseDN());
			AbstractButton choose = onEdt(() -> find(window, AbstractButton.class, b -> "...".equals(b.getText()) && b.isShowing()));
			SwingUtilities.invokeLater(choose::doClick);
			NodeTreeChooserDialog dlg = waitForWindow(NodeTreeChooserDialog.class, d -> true);
			// Polls until the root lists more than one child, so a sibling of the current base is
			// present.
			waitFor("the entries below the base", () -> dlg.getNodeTreeView().getRoot().getChildren().length > 1);
			onEdt(() -> {
				// The chooser opens with the current base DN selected.
				assertEquals(people, dlg.getSelectedNodes()[0].getName());
				Node groups = null;
				for (Node n : dlg.getNodeTreeView().getRoot().getChildren())
					if (n.getName().startsWith("ou=Groups,"))
						groups = n;
				dlg.getNodeTreeView().setSelectedNodes(new Node[] { groups });
				dlg.okButton.doClick();
			});
			waitFor("the chooser closed", () -> !dlg.isShowing());
			// The node chosen in the tree becomes the filter panel's base DN.
			assertEquals("ou=Groups," + LdapTestSupport.base().getDN(), onEdt(() -> filter.getBaseDN()));
		}
		finally
		{
			onEdt(window::dispose);
		}
	}
}
