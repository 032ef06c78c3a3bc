package siemens.DirXjdiscover.api.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * <tt>StatusBar</tt> is the status bar for the main application window.
 */
public class StatusBar extends JPanel {

	/**
	 * Lowest rank magic number. A part with this rank will be placed in leftmost
	 * position in the status bar.
	 * 
	 * @see #addNewPart
	 */
	public static final int RANK_LEFT = 0;
	/**
	 * Highest rank magic number. A part with this rank will be placed in rightmost
	 * position in the status bar. In fact there is no maximum rank, but using a
	 * large value will attempt to best ensure that.
	 * 
	 * @see #addNewPart
	 */
	public static final int RANK_RIGHT = 1000;

	/** Minimum height of status bar, in pixels. */
	private static final int MIN_HEIGHT = 16;

	// Container for parts (does not contain hint).
	private final JPanel partsPanel; // Container for parts
	private final GridBagLayout partsLayout; // Layout for parts panel

	private final JLabel textLabel; // General status text
	private final JLabel hintTextLabel; // Hint text
	/**
	 * This one instance is shared by every part label. Its line colour comes from partBorderColor,
	 * which is set only in setBackground.
	 */
	private final transient Border partBorder = new PartBorder(); // Border for non-first parts

	private final FlatStatusBar flatStatusBar;

	/**
	 * This list is kept sorted by rank, and a part's list position becomes its gridx in
	 * updateLayout.
	 */
	private final ArrayList<PartInfo> partArray = new ArrayList<>(); // List of PartInfo

	private Color partBorderColor;

	/**
	 * Constructs a new StatusBar with one part (the text part; see
	 * {@link #setText}).
	 */
	public StatusBar() {
		// BorderLayout lets the bar swap the parts panel and the hint label in the single CENTER
		// slot.
		super(new BorderLayout());

		// Find out height of bar, based on font and border.
		JLabel dummy = new JLabel("0");
		// The height is measured on a one-character label, so it follows the current label font,
		// and the part border insets are added on top. Example: font height 15 gives max(15, 16) =
		// 16, plus 3 + 2 = 21 pixels.
		Dimension dim = dummy.getPreferredSize();
		Insets insets = partBorder.getBorderInsets(dummy);
		int height = Math.max(dim.height, MIN_HEIGHT);
		height += insets.top + insets.bottom;
		setPreferredSize(new Dimension(10, height));

		// Create components
		partsLayout = new GridBagLayout();
		partsPanel = new JPanel(partsLayout);
		// The text part is added first with RANK_LEFT, so parts of rank 0 or higher added later
		// stay to its right.
		textLabel = addNewPart(RANK_LEFT, -1);
		// Tell text label to use as much horizontal space as possible
		GridBagConstraints cons = partsLayout.getConstraints(textLabel);
		// Only the text part has horizontal weight, so it takes all extra width and the other
		// parts keep their preferred widths.
		cons.weightx = 1.0;
		partsLayout.setConstraints(textLabel, cons);
		// The hint label is not added here. setHintText swaps it in when a hint is shown.
		hintTextLabel = new JLabel();

		add(partsPanel, BorderLayout.CENTER);
		// The flat bar is not added to this panel. getFlatStatusBar hands it out for the caller to
		// place.
		flatStatusBar = new FlatStatusBar();
	}

	// ================= flat panel ==================

	/**
	 * Used for displaying a flat space of components which do not have a fixed
	 * size, but lie on top of each other and resize themselves to fill the
	 * available space.
	 * 
	 */
	public static class FlatStatusBar extends JPanel {

		private final ArrayList<JLabel> labels = new ArrayList<>();
		private Color color = null;
		private Font font = null;

		public FlatStatusBar() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// Both glues come first, so every status label and strut added later follows them.
			add(Box.createVerticalGlue());
			add(Box.createVerticalGlue());
		}

		/**
		 * Adds a new status item to the flat list at the top.
		 *
		 * @return JLabel instance to set text of the status.
		 */
		public JLabel addStatus() {
			final JLabel label = new JLabel();
			label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			add(Box.createHorizontalStrut(10));
			add(label);
			// Moving the label one step back puts it before the strut added just above. Example:
			// [glue, glue, strut, label] becomes [glue, glue, label, strut].
			int index = getComponentZOrder(label);
			index--;
			setComponentZOrder(label, index);

			labels.add(label);

			// Labels added after setLabelColor or setLabelFont pick up the stored values, so they
			// match the earlier ones.
			if (color != null) {
				label.setForeground(color);
			}
			if (font != null) {
				label.setFont(font);
			}
			return label;

		}

		/**
		 * The colour is stored for future labels as well as applied to the existing ones.
		 */
		public void setLabelColor(Color color) {
			this.color = color;
			for (JLabel label : labels) {
				label.setForeground(color);
			}
		}

		public void setLabelFont(Font font) {
			this.font = font;
			for (JLabel label : labels) {
				label.setFont(font);
			}
		}

	}

	// ================= public methods ==================

	/** Returns the flat statusbar. */
	public FlatStatusBar getFlatStatusBar() {
		return flatStatusBar;
	}

	/**
	 * Set the text for the main part of the status bar.
	 * 
	 * @param text
	 *            Text to display. null or zero-length string is ignored and a
	 *            space is displayed instead.
	 */
	public void setText(String text) {
		// A space keeps one line of text in the label, so it does not collapse in the layout.
		if (text == null || text.length() == 0) {
			// Replace null or empty string by space
			text = " ";
		}

		textLabel.setText(text);
	}

	/**
	 * Set the hint text. If the given <tt>text</tt> is non-empty, this displays the
	 * hint text instead of all other parts. Passing an empty string or null removes
	 * the hint, displaying the main status bar again.
	 * 
	 * @param text
	 *            Text to display as a hint.
	 */
	public void setHintText(String text) {
		// The text is set before the check, so even an empty value replaces the previous hint.
		hintTextLabel.setText(text);

		if (text != null && text.length() > 0) {
			// Show hint
			if (hintTextLabel.getParent() == null) {
				// BorderLayout holds one component per region, so the parts panel must come out
				// before the hint goes into CENTER.
				remove(partsPanel);
				add(hintTextLabel, BorderLayout.CENTER);

				// Changing children needs revalidate and repaint before the swap becomes visible.
				revalidate();
				repaint();
			}

		} else {
			// Show parts
			if (partsPanel.getParent() == null) {
				remove(hintTextLabel);
				add(partsPanel, BorderLayout.CENTER);

				revalidate();
				repaint();
			}
		}
	}

	/**
	 * Creates a new label component (i.e. <tt>JLabel</tt>) to be used as a part of
	 * this status bar. Invoked by {@link #addNewPart}.
	 * 
	 * @return New unconfigured <tt>JLabel</tt> object.
	 */
	public JLabel createPartComponent() {
		JLabel label = new JLabel();
		label.setBorder(partBorder);
		return label;
	}

	/**
	 * Adds a new label part to this status bar, and returns newly created component
	 * (<tt>JLabel</tt>). Invokes <tt>createPartComponent</tt> to create the actual
	 * <tt>JLabel</tt>.
	 * 
	 * @param rank
	 *            Rank for the position of the new part. A higher rank means the
	 *            component is placed to the right of lower ranks. General text part
	 *            has a rank of {@link #RANK_LEFT RANK_LEFT}. If there are several
	 *            components with the same rank they will be positioned in order
	 *            they are added.
	 * @param preferredWidth
	 *            Preferred width (in pixels) of new part. If zero or negative
	 *            width is set automatically.
	 * @return The <tt>JLabel</tt> newly created and added component.
	 */
	public JLabel addNewPart(int rank, int preferredWidth) {
		JLabel label = createPartComponent();

		// The minimum size is set as well as the preferred size, so GridBagLayout does not shrink
		// the part below this width when space is tight.
		if (preferredWidth > 0) {
			label.setPreferredSize(new Dimension(preferredWidth, MIN_HEIGHT));
			label.setMinimumSize(new Dimension(preferredWidth, MIN_HEIGHT));
		}

		addPart(label, rank);
		return label;
	}

	/**
	 * Adds a new component as part of this status bar.
	 * 
	 * @param comp
	 *            <tt>JComponent</tt> the new component to be added to the status bar
	 * @param rank
	 *            Rank for the position of the new component. A higher rank means
	 *            the component is placed to the right of lower ranks. General text
	 *            part has a rank of {@link #RANK_LEFT RANK_LEFT}. If there are
	 *            several components with the same rank they will be positioned in
	 *            order they are added.
	 */
	public void addPart(JComponent comp, int rank) {
		// The slot lies after every part of equal or lower rank, so equal ranks keep insertion
		// order. Example: ranks [0, 5, 1000] with a new rank of 5 give index 2.
		int newIndex = getNewPartIndex(rank);

		PartInfo part = new PartInfo(comp, rank);
		partArray.add(newIndex, part);

		// gridx 0 is only temporary, because updateLayout rewrites gridx for every part. Weight y
		// 1.0 with fill BOTH makes parts fill the bar height.
		partsPanel.add(comp, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// This must follow the list insert, since columns are derived from partArray order.
		updateLayout();
	}

	/**
	 * Removes a part from the StatusBar. In case the given part is not contained in
	 * this StatusBar nothing occurs.
	 * 
	 * @param comp
	 *            <tt>JComponent</tt> the component to be removed.
	 */
	public void removePart(JComponent comp) {
		// Remove from panel
		partsPanel.remove(comp);
		// Remove from array
		int size = partArray.size();
		// Only the first matching entry is removed. An unknown component leaves the list
		// unchanged.
		for (int i = 0; i < size; i++) {
			if (getPartComponent(i) == comp) {
				partArray.remove(i);
				break;
			}
		}
		updateLayout();
	}

	/**
	 * Sets the background color of the statusbar and necessary parts.
	 * 
	 * @param bg
	 *            Color - the new background color
	 * 
	 */
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// if partsPanel was really constructed
		if (partsPanel != null) {
			partsPanel.setBackground(bg); // background must be the same
		} // end if statement
		// The divider colour is derived from bg, so bg must not be null.
		partBorderColor = bg.darker(); // border color must be darker
	}

	// ================= private classes and methods ==================

	// Method for positioning compomonents

	/** Returns the nuth part of the part array. */
	private PartInfo getPart(int index) {
		return partArray.get(index);
	}

	/** Returns the component at the given part position. */
	private JComponent getPartComponent(int index) {
		return getPart(index).comp;
	}

	/** Returns the rank at the given part position. */
	private int getPartRank(int index) {
		return getPart(index).rank;
	}

	/** Get the position to put a component with the given rank at. */
	private int getNewPartIndex(int rank) {
		int size = partArray.size();
		for (int i = 0; i < size; i++) {
			// The comparison is strictly greater, so a new part goes after existing parts of the
			// same rank.
			if (getPartRank(i) > rank) {
				return i;
			}
		}
		return size;
	}

	/** Updates constraints and positions for all components. */
	private void updateLayout() {
		int size = partArray.size();
		for (int i = 0; i < size; i++) {
			final JComponent c = getPartComponent(i);
			final GridBagConstraints cons = partsLayout.getConstraints(c);
			// The column equals the list position, so the left-to-right order follows rank order.
			cons.gridx = i;
			partsLayout.setConstraints(c, cons);
		}
		revalidate();
		repaint();
	}

	/** Contains component and associated rank. */
	private static class PartInfo {
		JComponent comp;
		int rank;

		PartInfo(JComponent comp, int rank) {
			this.comp = comp;
			this.rank = rank;
		}
	}

	/** Borders for all parts (except the first). */
	private class PartBorder implements Border {
		/**
		 * These insets also fix the bar height. Top 3 plus bottom 2 adds 5 pixels in the
		 * constructor.
		 */
		private static final Insets INSETS = new Insets(3, 5, 2, 4);

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// The first component of the parts panel gets no divider. The component must have a
			// parent when painted.
			if (c == c.getParent().getComponent(0)) {
				// Not paint anything for first component
				return;
			}
			Color oldColor = g.getColor();
			g.setColor(partBorderColor);
			// This draws a one-pixel line along the left edge. Ending at height - 1 keeps it
			// inside the component.
			g.drawLine(x, y, x, y + height - 1);
			g.setColor(oldColor);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return INSETS;
		}

		@Override
		public boolean isBorderOpaque() {
			// Only the line is drawn, so the rest of the border area shows the background.
			return false;
		}
	}
}
