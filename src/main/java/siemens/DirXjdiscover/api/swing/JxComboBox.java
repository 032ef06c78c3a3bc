/*
 * Combo box that adds a mandatory flag and an error check, both handed to its JnbTextField editor,
 * and two optional width modes. With minimum width enabled, a look-and-feel specific UI
 * implementing MyUI is installed, preferred and minimum size are derived from the rendered
 * selected item, and model events revalidate so the size follows the data. With the alternative
 * minimum width, getSize reports at least the preferred width measured without the prototype,
 * except inside doLayout. The Windows, Metal and Motif replacement UIs also size their popups from
 * the standard preferred width rather than the narrowed one.
 */
package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.ui.FlatComboBoxUI;
import com.jgoodies.looks.plastic.PlasticTextFieldUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import siemens.DirXjdiscover.api.beans.JnbTextField;

import solutions.dirx.common.ui.themes.Theme;

public class JxComboBox
	extends JComboBox
{
	/**
	 * Kept here as well as in the editor so isMandatory still answers when the editor is not a
	 * JnbTextField.
	 */
	private boolean mandatory = false;
	/**
	 * Read by getPreferredSize, getMinimumSize and the model listeners; turning it off leaves the
	 * replacement UI installed, and sizing then falls back to the standard computation.
	 */
	private boolean enableMinimumWidth = false;
	private boolean enableAltMinimumWidth;
	/**
	 * True only while doLayout runs; getSize checks it so the widened width is not reported during
	 * layout.
	 */
	private boolean layouting;

	public JxComboBox(ComboBoxModel aModel)
	{
		super(aModel);
		init();
	}

	public JxComboBox(Object[] items)
	{
		super(items);
		init();
	}

	public JxComboBox(Vector items)
	{
		super(items);
		init();
	}

	public JxComboBox()
	{
		init();
	}

	private void init()
	{
		// Every constructor passes through here, so each instance starts with this editor and
		// getTextField finds a JnbTextField unless another editor is set later.
		KeyboardSelector.install(this);
		setEditor(new MandatoryComboBoxEditor());

		// Under the flat theme the look-and-feel border is kept; other themes get an etched
		// border.
		if (!Theme.isFlat())
		{
			Border b = new EtchedBorder();
			setBorder(b);
		}
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(boolean mandatory)
	{
		// An unchanged value means no editor update and no property event.
		if (this.mandatory == mandatory)
		{
			return;
		}
		boolean oldMandatory = this.mandatory;
		this.mandatory = mandatory;

		// Only a JnbTextField editor can carry the flag; any other editor is left alone, but the
		// property event still fires.
		Component editorComponent = getEditor().getEditorComponent();
		if (editorComponent instanceof JnbTextField jnbTextField)
		{
			jnbTextField.setMandatory(mandatory);
		}
		firePropertyChange("mandatory", oldMandatory, mandatory);
	}

	public boolean hasErrors()
	{
		// A non-editable combo always reports no errors, whatever its editor holds.
		if (isEditable())
		{
			Component editorComponent = getEditor().getEditorComponent();
			return editorComponent instanceof JnbTextField jnbTextField && jnbTextField.hasErrors();
		}

		return false;
	}

	// Return null if the editor component isn't a text field.
	public JnbTextField getTextField()
	{
		Component editorComponent = getEditor().getEditorComponent();
		return editorComponent instanceof JnbTextField jnbTextField ? jnbTextField : null;
	}

	/**
	 * Returns whether the alternative minimum width is enabled. If so, {@link #getSize()} reports
	 * at least the preferred width computed without the prototype display value (except while
	 * laying out).
	 * @see #setEnableMinimumWidth(boolean)
	 */
	public boolean getEnableAltMinimumWidth()
	{
		return enableAltMinimumWidth;
	}

	/**
	 * Set if alternative minimum width is enabled.
	 * @see #getEnableAltMinimumWidth()
	 * @see #setEnableMinimumWidth(boolean)
	 */
	public void setEnableAltMinimumWidth(boolean enableAltMinimumWidth)
	{
		this.enableAltMinimumWidth = enableAltMinimumWidth;
	}

	@Override
	public void doLayout()
	{
		try
		{
			layouting = true;
			super.doLayout();
		}
		finally
		{
			layouting = false;
		}
	}

	@Override
	public Dimension getSize()
	{
		// Component.getSize returns a new Dimension, so widening it below does not change the
		// component's real bounds.
		Dimension size = super.getSize();
		if (enableAltMinimumWidth && !layouting)
		{
			// measure the preferred width without the prototype display value
			Object prototype = getPrototypeDisplayValue();
			if (prototype != null)
			{
				// Example: with a bounds width of 120 and items needing 180, the reported width is
				// 180; if minimum width is also on, the preferred width here is the selected-item
				// width.
				setPrototypeDisplayValue(null);
			}
			size.width = Math.max(size.width, getPreferredSize().width);
			if (prototype != null)
			{
				// The prototype is restored only if there was one, so a combo without a prototype
				// is left as it was.
				setPrototypeDisplayValue(prototype);
			}
		}
		return size;
	}

	/**
	 * Enable minimum width. If a matching UI can be installed, the preferred and minimum size are
	 * computed from the display size of the selected item.
	 * @see #setEnableAltMinimumWidth(boolean)
	 */
	public void setEnableMinimumWidth(boolean enableMinimumWidth)
	{
		this.enableMinimumWidth = enableMinimumWidth;
		if (enableMinimumWidth)
		{
			ComboBoxUI ui = getUI();
			// An already installed replacement is not installed again.
			if (!(ui instanceof MyUI))
			{
				installMyUI();
			}
		}
	}

	private void installMyUI()
	{
		Color oldBackground = getBackground();
		Color oldForeground = getForeground();
		// install the UI with the default colors, then restore the previous ones
		setBackground(UIManager.getColor("ComboBox.background"));
		setForeground(UIManager.getColor("ComboBox.foreground"));

		// The choice goes by the class-name suffix of the current UI; for any other UI nothing is
		// installed, getUI is then not a MyUI and standard sizing stays in effect.
		ComboBoxUI ui = getUI();
		String cname = ui.getClass().getName();
		if (cname.endsWith("WindowsComboBoxUI"))
		{
			// Windows and Motif are replaced by BasicComboBoxUI subclasses, not by subclasses of
			// the platform UIs.
			setUI(new MyWindowsComboBoxUI());
		}
		else if (cname.endsWith("FlatComboBoxUI"))
		{
			setUI(new MyFlatComboBoxUI());
		}
		else if (cname.endsWith("MetalComboBoxUI"))
		{
			setUI(new MyMetalComboBoxUI());
		}
		else if (cname.endsWith("MotifComboBoxUI"))
		{
			setUI(new MyMotifComboBoxUI());
		}
		setBackground(oldBackground);
		setForeground(oldForeground);
	}

	@Override
	public void contentsChanged(ListDataEvent e)
	{
		// A DefaultComboBoxModel reports selection changes here, and the selected-item size may
		// change with them, so layout is redone.
		super.contentsChanged(e);
		if (enableMinimumWidth)
		{
			revalidate();
		}
	}

	@Override
	public void intervalAdded(ListDataEvent e)
	{
		// Adding items can set the selection of a model that had none, which changes the
		// selected-item size.
		super.intervalAdded(e);
		if (enableMinimumWidth)
		{
			revalidate();
		}
	}

	@Override
	public void intervalRemoved(ListDataEvent e)
	{
		// Removing the selected item changes the selection and so the measured size.
		super.intervalRemoved(e);
		if (enableMinimumWidth)
		{
			revalidate();
		}
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// let ESCAPE pass to the parent while the popup is closed
		if (!isPopupVisible() && ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)))
		{
			// Returning false reports the key as unhandled by the combo, so an ancestor's ESCAPE
			// binding can act; with the popup open the combo still handles ESCAPE itself.
			return false;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// The MyUI check also covers a look and feel for which installMyUI found no replacement.
		if (enableMinimumWidth
				&& getUI() instanceof MyUI)
		{
			return getRealMinimumSize();
		}
		return super.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize()
	{
		if (enableMinimumWidth
				&& getUI() instanceof MyUI)
		{
			return getRealMinimumSize();
		}
		else
		{
			return super.getMinimumSize();
		}
	}

	private Dimension getRealMinimumSize()
	{
		// The cast holds because both callers check getUI() instanceof MyUI first; the returned
		// Dimension is modified in place.
		MyUI myui = (MyUI)getUI();
		Dimension size = myui.getSelectedDisplaySize();

		Insets insets = getInsets();
		size.height += insets.top + insets.bottom;

		// the arrow button is assumed to be square
		int buttonSize = size.height - (insets.top + insets.bottom);
		// Example: a display size of 80x16 with insets of 2 on each side gives height 20,
		// buttonSize 16 and width 80 + 4 + 16 = 100.
		size.width += insets.left + insets.right + buttonSize;

		// Only the width is derived; the height is replaced by the standard preferred height so
		// the combo keeps its usual row height.
		size.height = super.getPreferredSize().height;
		return size;
	}

	private Dimension getRealPreferredSize()
	{
		// Bypasses this class's override and returns the standard size over the items or the
		// prototype; the popups use it so their list is not limited to the selected item's width.
		return super.getPreferredSize();
	}

	private Dimension getSelectedDisplaySize(JComboBox comboBox, JList listBox,
			CellRendererPane currentValuePane)
	{
		Dimension size;
		// Null is returned when nothing is selected, and each MyUI implementation then falls back
		// to its default size.
		ComboBoxModel model = comboBox.getModel();
		Object selectedItem = model.getSelectedItem();
		if (selectedItem == null)
		{
			return null;
		}
		ListCellRenderer renderer = comboBox.getRenderer();
		if (renderer == null)
		{
			renderer = new DefaultListCellRenderer();
		}
		Component cpn = renderer.getListCellRendererComponent(listBox,
				selectedItem, -1, false, false); // not selected, no focus
		// The renderer component is parented in the value pane only while it is measured, with the
		// combo's font set on it, and is removed again afterwards.
		currentValuePane.add(cpn);
		cpn.setFont(comboBox.getFont());
		Dimension d = cpn.getPreferredSize();
		currentValuePane.remove(cpn);
		// A fresh Dimension is returned, so callers may modify it.
		size = new Dimension(d.width, d.height);
		return size;
	}

	/**
	 * Implemented by the four replacement UIs; sizing from the selected item applies only while
	 * the installed UI implements it.
	 */
	private interface MyUI
	{
		Dimension getSelectedDisplaySize();
	}

	private static class MandatoryComboBoxEditor
			extends BasicComboBoxEditor
	{
		public MandatoryComboBoxEditor()
		{
			// Replaces the text field that BasicComboBoxEditor would use, starting empty with 9
			// columns.
			editor = new MandatoryBorderlessTextField("", 9);
		}

		@Override
		public void setItem(Object item)
		{
			super.setItem(item);
			// Selecting all text after each item change means typing replaces the shown value
			// rather than appending to it.
			editor.selectAll();
		}
	}

	// Editor text field that ignores borders set from outside; with the Plastic UI it uses the
	// combo box editor border.
	private static class MandatoryBorderlessTextField
			extends JnbTextField
	{
		public MandatoryBorderlessTextField(String value, int columns)
		{
			super(value, columns);
			if (getUI() instanceof PlasticTextFieldUI)
			{
				// Borders installed by the look and feel also go through the empty override below
				// and are dropped, so this call is the only way a border gets set.
				super.setBorder(UIManager.getBorder("ComboBox.editorBorder"));
			}
		}

		@Override
		public void setText(String s)
		{
			// Equal text is skipped, so no document events fire and the caret or selection stays
			// where it was.
			if (getText().equals(s))
			{
				return;
			}
			super.setText(s);
		}

		@Override
		public void setBorder(Border b)
		{
		}
	}

	private class MyFlatComboBoxUI
			extends FlatComboBoxUI
			implements MyUI
	{
		@Override
		public Dimension getSelectedDisplaySize()
		{
			// Same size source as the other UIs; unlike them, the Flat UI keeps its own popup.
			Dimension size = JxComboBox.this.getSelectedDisplaySize(comboBox, listBox,
					currentValuePane);

			if (size == null)
			{ // no selected item
				size = getDefaultSize();
			}

			// The size follows the display size of the selected item.
			return size;
		}
	}

	/**
	 * Combo box UI whose popup is at least as wide as the preferred width of the combo box.
	 */
	private class MyWindowsComboBoxUI
			extends BasicComboBoxUI
			implements MyUI
	{
		@Override
		public Dimension getSelectedDisplaySize()
		{
			Dimension size = JxComboBox.this.getSelectedDisplaySize(comboBox, listBox,
					currentValuePane);
			if (size == null)
			{ // no selected item
				size = getDefaultSize();
			}
			return size;
		}

		@Override
		protected ComboPopup createPopup()
		{
			// The Basic popup is replaced so the list can be wider than the combo.
			return new MyWindowsComboPopup(comboBox);
		}

		protected static class MyWindowsComboPopup
				extends BasicComboPopup
		{
			public MyWindowsComboPopup(JComboBox comboBox)
			{
				super(comboBox);
			}

			@Override
			@SuppressWarnings("checkstyle:LocalVariableName")
			public void show(Component invoker, int x, int y)
			{
				Dimension scrollerSize;
				// comboBox.getSize goes through JxComboBox.getSize, so with the alternative
				// minimum width it is already widened.
				Dimension popupSize = comboBox.getSize();
				// Example: a combo narrowed to 100 whose items need 180 gets a popup width of 180
				// before the popup insets are subtracted.
				popupSize.width = Math.max(popupSize.width,
						((JxComboBox)comboBox).getRealPreferredSize().width);

				Insets insets = getInsets();
				// The height is for getMaximumRowCount rows, which BasicComboPopup limits to the
				// current item count.
				popupSize.setSize(popupSize.width - (insets.right + insets.left),
						getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

				// Bounds are computed for a popup just below the combo, and the scroller is pinned
				// to exactly that size so the popup packs to it.
				Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height,
						popupSize.width, popupSize.height);
				scrollerSize = popupBounds.getSize();
				scroller.setMaximumSize(scrollerSize);
				scroller.setPreferredSize(scrollerSize);
				scroller.setMinimumSize(scrollerSize);

				list.revalidate();

				// The count taken before showing tells whether items were added while super.show
				// ran.
				int itemCount = comboBox.getItemCount();
				super.show(invoker, x, y);

				// items were added while showing: recompute the scroller height and repack
				if (comboBox.getItemCount() > itemCount)
				{
					// Example: 3 items before showing and 20 after, with a maximum of 8 rows, grow
					// the height from 3 rows to 8; a new Dimension is used so the one given to the
					// scroller earlier is not altered.
					scrollerSize = new Dimension(scrollerSize);
					scrollerSize.height = getPopupHeightForRowCount(comboBox.getMaximumRowCount());
					scroller.setMaximumSize(scrollerSize);
					scroller.setPreferredSize(scrollerSize);
					scroller.setMinimumSize(scrollerSize);
					// invalidate and pack resize the already visible popup to the enlarged
					// scroller.
					invalidate();
					pack();
				}
			}
		}
	}

	private class MyMetalComboBoxUI
			extends MetalComboBoxUI
			implements MyUI
	{
		@Override
		public Dimension getSelectedDisplaySize()
		{
			Dimension size = JxComboBox.this.getSelectedDisplaySize(comboBox, listBox,
					currentValuePane);
			if (size == null)
			{ // no selected item
				size = getDefaultSize();
			}
			else
			{
				// Only a measured item is widened by 4; the default size is used as it is.
				size.width += 4;
			}
			return size;
		}

		@Override
		protected ComboPopup createPopup()
		{
			return new MyMetalComboPopup(comboBox);
		}

		/**
		 * Same sizing as the Windows popup: width at least the standard preferred width, and
		 * height recomputed if items arrive during show.
		 */
		protected static class MyMetalComboPopup
				extends BasicComboPopup
		{
			public MyMetalComboPopup(JComboBox comboBox)
			{
				super(comboBox);
			}

			@Override
			@SuppressWarnings("checkstyle:LocalVariableName")
			public void show(Component invoker, int x, int y)
			{
				Dimension scrollerSize;
				Dimension popupSize = comboBox.getSize();
				popupSize.width = Math.max(popupSize.width,
						((JxComboBox)comboBox).getRealPreferredSize().width);

				Insets insets = getInsets();
				popupSize.setSize(popupSize.width - (insets.right + insets.left),
						getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

				Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height,
						popupSize.width, popupSize.height);
				scrollerSize = popupBounds.getSize();
				scroller.setMaximumSize(scrollerSize);
				scroller.setPreferredSize(scrollerSize);
				scroller.setMinimumSize(scrollerSize);

				list.revalidate();

				int itemCount = comboBox.getItemCount();
				super.show(invoker, x, y);

				// items were added while showing: recompute the scroller height and repack
				if (comboBox.getItemCount() > itemCount)
				{
					scrollerSize = new Dimension(scrollerSize);
					scrollerSize.height = getPopupHeightForRowCount(comboBox.getMaximumRowCount());
					scroller.setMaximumSize(scrollerSize);
					scroller.setPreferredSize(scrollerSize);
					scroller.setMinimumSize(scrollerSize);
					invalidate();
					pack();
				}
			}
		}
	}

	private class MyMotifComboBoxUI
			extends BasicComboBoxUI
			implements MyUI
	{
		@Override
		public Dimension getSelectedDisplaySize()
		{
			Dimension size = JxComboBox.this.getSelectedDisplaySize(comboBox, listBox,
					currentValuePane);
			if (size == null)
			{ // no selected item
				size = getDefaultSize();
			}
			return size;
		}

		@Override
		protected ComboPopup createPopup()
		{
			return new MyMotifComboPopup(comboBox);
		}

		/**
		 * Same sizing as the Windows popup, including the repack when items are added during show.
		 */
		protected static class MyMotifComboPopup
				extends BasicComboPopup
		{
			public MyMotifComboPopup(JComboBox comboBox)
			{
				super(comboBox);
			}

			@Override
			@SuppressWarnings("checkstyle:LocalVariableName")
			public void show(Component invoker, int x, int y)
			{
				Dimension scrollerSize;
				Dimension popupSize = comboBox.getSize();
				popupSize.width = Math.max(popupSize.width,
						((JxComboBox)comboBox).getRealPreferredSize().width);

				Insets insets = getInsets();
				popupSize.setSize(popupSize.width - (insets.right + insets.left),
						getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

				Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height,
						popupSize.width, popupSize.height);
				scrollerSize = popupBounds.getSize();
				scroller.setMaximumSize(scrollerSize);
				scroller.setPreferredSize(scrollerSize);
				scroller.setMinimumSize(scrollerSize);

				list.revalidate();

				int itemCount = comboBox.getItemCount();
				super.show(invoker, x, y);

				// items were added while showing: recompute the scroller height and repack
				if (comboBox.getItemCount() > itemCount)
				{
					scrollerSize = new Dimension(scrollerSize);
					scrollerSize.height = getPopupHeightForRowCount(comboBox.getMaximumRowCount());
					scroller.setMaximumSize(scrollerSize);
					scroller.setPreferredSize(scrollerSize);
					scroller.setMinimumSize(scrollerSize);
					invalidate();
					pack();
				}
			}
		}
	}
}
