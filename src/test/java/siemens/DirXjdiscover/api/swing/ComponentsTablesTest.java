package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.table.ConfigurableTableModel;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableSorter;

/** J47: JxTable with its column configuration dialog, sorting by header and column state in settings. */
class ComponentsTablesTest
{
	private static final String[] IDS = { "cn", "sn", "mail" };

	private static class Model extends DefaultTableModel implements ConfigurableTableModel
	{
		Model()
		{
			super(new Object[][] { { "b", "Zeta", "b@x" }, { "c", "Alpha", "c@x" }, { "a", "Mid", "a@x" } }, IDS);
		}

		public String getColumnIdentifier(int column)
		{
			return IDS[column];
		}

		public int getColumnIndex(String columnId)
		{
			return Arrays.asList(IDS).indexOf(columnId);
		}
	}

	private static JxTable newTable(Settings settings, String prefix)
	{
		JxTable table = new JxTable();
		TableColumnConfig config = new TableColumnConfig();
		config.setAvailableIdentifiers(IDS);
		table.setModel(new TableSorter(table, new Model()));
		table.setColumnConfig(config);
		table.restoreColumns(new String[] { "cn", "sn" });
		table.setSettings(settings);
		table.setSettingsKeyPrefix(prefix);
		return table;
	}

	private static void clickHeader(JxTable table, int viewColumn)
	{
		JTableHeader header = table.getTableHeader();
		java.awt.Rectangle r = header.getHeaderRect(viewColumn);
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
				r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	/** J47: sort by a header click, add a column in the column dialog; a new table restores both. */
	@Test
	void columnDialogAndSortingPersist() throws Exception
	{
		JFrame frame = start();
		Settings settings = SettingsManager.getUserSettings("ComponentsTablesTest", true);
		String prefix = "t" + System.nanoTime();
		JDialog window = onEdt(() -> {
			JDialog w = new JDialog(frame, false);
			w.add(new JScrollPane(newTable(settings, prefix)));
			w.setSize(400, 200);
			w.setVisible(true);
			return w;
		});
		JxTable table = onEdt(() -> find(window, JxTable.class, t -> true));
		try
		{
			onEdt(() -> {
				clickHeader(table, 1);
				assertEquals("Alpha", table.getValueAt(0, 1));
				assertEquals("Zeta", table.getValueAt(2, 1));
				clickHeader(table, 1);
				assertEquals("Zeta", table.getValueAt(0, 1));
			});
			SwingUtilities.invokeLater(() -> TableColumnConfigDialog.newDialog(table, table).show());
			TableColumnConfigDialog dlg = waitForWindow(TableColumnConfigDialog.class, d -> true);
			onEdt(() -> {
				JxList available = find(dlg, JxList.class, l -> l.getModel().getSize() == 1);
				assertEquals("mail", available.getModel().getElementAt(0));
				available.setSelectedIndex(0);
				find(dlg, JxButton.class, b -> b.isVisible() && b.getText().startsWith("Add >")).doClick();
				dlg.okButton.doClick();
			});
			waitFor("the column dialog closed", () -> !dlg.isShowing());
			onEdt(() -> {
				assertArrayEquals(IDS, table.getCurrentColumnIdentifiers());
				JxTable restored = newTable(settings, prefix);
				assertArrayEquals(IDS, restored.getCurrentColumnIdentifiers());
				assertEquals("Zeta", restored.getValueAt(0, 1));
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}
}
