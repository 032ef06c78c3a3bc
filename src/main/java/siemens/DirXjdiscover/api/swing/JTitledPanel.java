package siemens.DirXjdiscover.api.swing;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.Sizes;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * A JPanel surrounded by a titled border.
 */
public class JTitledPanel extends JPanel {

	private TitledBorder titledBorder;

	public JTitledPanel() {
		super();
		init();
	}

	/**
	 * 
	 * @param layout
	 */
	public JTitledPanel(LayoutManager layout) {
		super(layout);
		init();
	}

	private void init() {
		titledBorder = new TitledBorder("");
		// The titled border sits outside the empty padding. Its empty initial title is changed
		// later through setTitle.
		super.setBorder(new CompoundBorder(titledBorder, Borders.createEmptyBorder(Sizes.ZERO,
				Sizes.DLUX3, Sizes.DLUY3, Sizes.DLUY3)));
	}

	/**
	 * 
	 * @return the title text.
	 */
	public String getTitle() {
		return titledBorder.getTitle();
	}

	/**
	 * 
	 * @param title
	 *            The title text to use.
	 */
	public void setTitle(String title) {
		titledBorder.setTitle(title);
		// Changing the border's title does not trigger a repaint by itself.
		repaint();
	}

	/**
	 * This is a no-op so the titled border from init can never be replaced. Calls from callers or
	 * builders have no effect.
	 */
	@Override
	public void setBorder(Border border) {
		// ignore.
	}

}
