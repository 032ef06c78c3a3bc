package siemens.DirXjdiscover.api.nodes.views;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.BeanInfo;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.JBasePanel;

/**
 * This JPanel contains error messages from the childrens of the given root
 * node.
 */

public class NodeErrorView extends JBasePanel {

	/** Anzahl der beinhaltenenten Fehlerknoten. */
	private int errorNodeCount = 0;

	/** Border, die nur bei vorhandenen Fehlerknoten angezeigt wird. */
	private Border border;

	/**
	 * Creates a new instance of NodeErrorView
	 */
	public NodeErrorView() {
		super(new GridBagLayout(), false);
	}

	/** Setzt die Fehlerknoten für die Anzeige. */
	public void setErrorNodes(Node[] errorNodes) {
		// Old labels are removed first, so each call replaces the list instead of appending to it.
		removeAll();
		errorNodeCount = 0;

		// A null or empty array leaves the panel empty with a count of 0, which also hides the
		// border below.
		if ((errorNodes != null) && (errorNodes.length > 0)) {
			errorNodeCount = errorNodes.length;

			/* GridBagConstraints anlegen. */
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;

			for (int i = 0; i < errorNodes.length; ++i) {
				JLabel line = new JLabel();
				line.setForeground(UIManager.getColor("errorTextColor"));
				line.setText(errorNodes[i].getDisplayName());
				line.setIcon(errorNodes[i].getIcon(BeanInfo.ICON_COLOR_16x16));
				line.setToolTipText(HtmlUtilities.buildToolTipText(errorNodes[i]
						.getShortDescription()));

				// There is one row per error node, in array order, all in column 0 and stretched
				// horizontally.
				gbc.gridy = i;
				add(line, gbc);
			}
		}

		// This calls super directly so the remembered border is not overwritten when it is hidden
		// for an empty list.
		super.setBorder((errorNodeCount > 0) ? border : null);
		revalidate();
	}

	/**
	 * Setzt die Fehlerknoten, die unterhalb von root liegen, für die
	 * Anzeige.
	 */
	public void setErrorNodes(Node root) {
		setErrorNodes((root != null) ? root.getChildren(ErrorNode.class) : null);
	}

	/**
	 * Liefert die Anzahl der anzuzeigenden Fehlerknoten.
	 * 
	 * @return Anzahl der anzuzeigenden Fehlerknoten.
	 */
	public int getErrorNodeCount() {
		return errorNodeCount;
	}

	/**
	 * Border
	 */
	public void setBorder(Border border) {
		// The border is remembered so setErrorNodes can show or hide it. It is shown at once, even
		// before any error nodes are set.
		this.border = border;
		super.setBorder(border);
	}
}
