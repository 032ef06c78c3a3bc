package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.flexTable.CellAttribute;
import siemens.DirXjdiscover.api.swing.flexTable.FlexCellAttribute;
import siemens.DirXjdiscover.api.swing.flexTable.FlexTable;
import siemens.DirXjdiscover.api.swing.flexTable.FlexTableUI;
import siemens.DirXjdiscover.api.swing.table.ConfigurableTableModel;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableSorter;

/** JxTable with its column configuration dialog, sorting by header and column state in settings. */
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

	/** Shows the component in a dialog of its own. */
	private static JDialog show(JFrame frame, java.awt.Component content)
	{
		JDialog w = new JDialog(frame, false);
		w.add(content);
		w.setSize(300, 200);
		w.setVisible(true);
		return w;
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

	/** Sort by a header click, add a column in the column dialog; a new table restores both. */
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
			// the dialog's move buttons reorder the shown columns
			SwingUtilities.invokeLater(() -> TableColumnConfigDialog.newDialog(table, table).show());
			TableColumnConfigDialog again = waitForWindow(TableColumnConfigDialog.class, d -> d != dlg);
			onEdt(() -> {
				find(again, JxList.class, l -> l.getModel().getSize() == 3).setSelectedIndex(2);
				find(again, AbstractButton.class, b -> b.isShowing() && "Move up".equals(b.getToolTipText())).doClick();
				again.okButton.doClick();
			});
			waitFor("the column dialog closed", () -> !again.isShowing());
			onEdt(() -> assertArrayEquals(new String[] { "cn", "mail", "sn" }, table.getCurrentColumnIdentifiers()));
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** The table painted through its UI into an image of its size. */
	private static BufferedImage paint(JxTable table)
	{
		BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		table.paint(g);
		g.dispose();
		return image;
	}

	/** A FlexTable merges equal cells of a column into one area, painted once without inner grid lines; a selected row leaves its area. */
	@Test
	void flexTableMergesEqualCells() throws Exception
	{
		JFrame frame = start();
		DefaultTableModel model = new DefaultTableModel(
			new Object[][] { { "A", "x" }, { "A", "y" }, { "A", "y" }, { "B", "z" } }, new Object[] { "group", "item" });
		JDialog window = onEdt(() -> {
			FlexTable table = new FlexTable(model);
			table.setCellMerge(FlexTable.FULLROWMERGE);
			return show(frame, new JScrollPane(table));
		});
		FlexTable table = onEdt(() -> find(window, FlexTable.class, t -> true));
		try
		{
			onEdt(() -> {
				assertTrue(table.getUI() instanceof FlexTableUI);
				int h = table.getRowHeight();
				Rectangle area = table.getCellRect(1, 0, true);
				assertEquals(table.getCellRectUnmerged(0, 0, true).y, area.y);
				assertEquals(3 * h, area.height);
				assertEquals(0, table.rowAtPoint(new Point(5, 2 * h + 2)));
				assertEquals(2, table.rowAtPoint(new Point(5, 2 * h + 2), true));
				// the grid line shows under the area's last row only, not between its rows
				BufferedImage image = paint(table);
				int grid = table.getGridColor().getRGB();
				assertNotEquals(grid, image.getRGB(area.width / 2, h - 1));
				assertEquals(grid, image.getRGB(area.width / 2, 3 * h - 1));
				// the cell's own background reaches the renderer
				table.getCellAttribute().setBackground(Color.ORANGE, 3, 1);
				assertEquals(Color.ORANGE, table.prepareRenderer(table.getCellRenderer(3, 1), 3, 1).getBackground());
				// a selected row is taken out of its area
				table.setRowSelectionInterval(2, 2);
				assertEquals(2 * h, table.getCellRect(0, 0, true).height);
				assertEquals(h, table.getCellRect(2, 0, true).height);
				table.clearSelection();
				// an added equal row joins the area below
				model.addRow(new Object[] { "B", "z" });
				assertEquals(2 * h, table.getCellRect(4, 1, true).height);
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** A merge option set before the columns are fixed also merges the fixed columns of the row header. */
	@Test
	void flexTableMergesFixedColumns() throws Exception
	{
		JFrame frame = start();
		DefaultTableModel model = new DefaultTableModel(
			new Object[][] { { "A", "x" }, { "A", "y" }, { "A", "y" }, { "B", "z" } }, new Object[] { "group", "item" });
		JDialog window = onEdt(() -> {
			FlexTable table = new FlexTable(model);
			JScrollPane scroll = new JScrollPane(table);
			table.setCellMerge(FlexTable.FULLROWMERGE);
			table.setFixedColumnsCount(1);
			return show(frame, scroll);
		});
		try
		{
			onEdt(() -> {
				FlexTable fixed = (FlexTable) find(window, JScrollPane.class, s -> true).getRowHeader().getView();
				FlexTable table = find(window, FlexTable.class, t -> t.getFixedColumnsCount() == 1);
				int h = table.getRowHeight();
				assertEquals(1, fixed.getColumnCount());
				assertEquals(3 * h, fixed.getCellRect(1, 0, true).height);
				assertEquals(2 * h, table.getCellRect(1, 0, true).height);
				// a count set again later moves the columns to the fixed part, none twice
				table.setFixedColumnsCount(2);
				assertEquals(2, fixed.getColumnCount());
				assertEquals(0, table.getColumnCount());
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** A row dragged upwards past others lands on the target row, and an edit open while rows are inserted above it stays with its row. */
	@Test
	void flexTableMovesRowsAndKeepsTheEdit() throws Exception
	{
		JFrame frame = start();
		DefaultTableModel model = new DefaultTableModel(
			new Object[][] { { "a" }, { "b" }, { "c" }, { "d" } }, new Object[] { "item" });
		JDialog window = onEdt(() -> {
			FlexTable table = new FlexTable(model);
			table.setRowMoveAllowed(true);
			return show(frame, new JScrollPane(table));
		});
		FlexTable table = onEdt(() -> find(window, FlexTable.class, t -> true));
		try
		{
			onEdt(() -> {
				int h = table.getRowHeight();
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 3 * h + 2, 1, false, MouseEvent.BUTTON1));
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, h + 2, 0, false));
				assertEquals(Arrays.asList("a", "d", "b", "c"), Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(2, 0), model.getValueAt(3, 0)));
				assertEquals(1, table.getSelectedRow());
				table.editCellAt(1, 0);
				((javax.swing.JTextField) table.getEditorComponent()).setText("edited");
				model.insertRow(0, new Object[] { "new" });
				assertEquals(Arrays.asList("new", "a", "edited", "b", "c"), Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(2, 0), model.getValueAt(3, 0), model.getValueAt(4, 0)));
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** Rules: combine joins only a free area inside the table; split works from the area's first cell only. */
	@Test
	void flexCellCombineAndSplit() throws Exception
	{
		CellAttribute cells = new FlexCellAttribute(4, 4);
		cells.combine(1, 2, 1, 3);
		assertEquals(2, cells.getRowSpan(1, 1));
		assertEquals(3, cells.getColumnSpan(1, 1));
		assertFalse(cells.isVisible(2, 3));
		assertTrue(cells.isMerged(2, 3));
		// overlapping or reaching out of the table: nothing changes
		cells.combine(0, 1, 0, 1);
		cells.combine(3, 4, 0, 0);
		assertFalse(cells.isMerged(0, 0));
		assertFalse(cells.isMerged(3, 0));
		// a covered cell does not split the area, its first cell does
		cells.split(2, 2);
		assertTrue(cells.isMerged(2, 2));
		cells.split(1, 1);
		for (int row = 1; row <= 2; row++)
			for (int column = 1; column <= 3; column++)
				assertTrue(cells.isVisible(row, column) && !cells.isMerged(row, column));
	}
}
