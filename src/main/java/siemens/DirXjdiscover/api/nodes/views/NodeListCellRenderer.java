package siemens.DirXjdiscover.api.nodes.views;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Component;
import java.beans.BeanInfo;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.IconCache;

import solutions.dirx.common.ui.themes.Theme;

/**
 * A renderer for dislaying <code>Node</code>s.
 * Takes care of small icons and colors nodes that are <i>cut</i>.
 */
public class NodeListCellRenderer extends DefaultListCellRenderer {

    /**
     * This is read once at construction and used for every highlighted row.
     */
    private final Color highlightBackground;
    private boolean bSmallIcons = true;

    public NodeListCellRenderer() {
      highlightBackground = UIManager.getColor("highlightColor");
    }

    /* ctor mit Angabe der IconGrößen */
    public NodeListCellRenderer(boolean bSmallIcons) {
      this();
      this.bSmallIcons = bSmallIcons;
    }

    protected void setSelectionEffect(JList list, boolean isSelected) {
        if (isSelected) {
          // Without focus, the selected row uses the inactive selection colors from UIManager.
          boolean listHasFocus = list.isFocusOwner();
          setBackground(listHasFocus ?
            list.getSelectionBackground() :
            UIManager.getColor("List.inactiveSelectionBackground"));
          setForeground(listHasFocus ?
            list.getSelectionForeground() :
            UIManager.getColor("List.inactiveSelectionForeground"));
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
    }

    protected Color getIconSelectionColor() {
        return UIManager.getColor("List.selectionForeground");
    }

    protected Icon getSelectionIcon(boolean isSelected, Icon icon) {
        Object o = icon;
        // The SVG icon is copied before the color filter is set, so the node's own icon instance
        // stays uncolored for other rows.
        if (o instanceof FlatSVGIcon && isSelected) {
            o = new FlatSVGIcon((FlatSVGIcon) o);
            ((FlatSVGIcon) o).setColorFilter(new FlatSVGIcon.ColorFilter(c -> getIconSelectionColor()));
        }
        return (Icon) o;
    }

    public void adjustLargeIcons(Node n) {
      if (Theme.isFlat()) {
        // In the flat theme each space-separated word goes on its own line, for example "User
        // Group" becomes "User<br>Group". The text sits to the right of the icon. Otherwise the
        // text stays centered below the icon.
        String initString = n.getDisplayName();
        //Split on white space
        StringBuilder finalString = new StringBuilder();
        for (String s : initString.split(" ")) {
          //If not the first line break text
          if (!finalString.isEmpty()) {
            finalString.append("<br>");
          }
          finalString.append(s);
        }
        setText("<html><body style='text-align: left'>" + finalString);
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setVerticalTextPosition(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.LEFT);
      } else {
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalAlignment(SwingConstants.CENTER);
      }
    }

    /**
     * Configures the renderer based on the passed in components.
     * Changes the icon of the cell based on the type of the
     * value parameter passed in.
     *
     * If the <b>value</b> is a <code>Node</code>:
     * <ul>
     * <li>if the <code>value</code> node is cut or disabled, the renderer is disabled</li>
     * <li>in the text from the node that is displayed (via {@link Node#getDisplayName() Node.getDisplayName}).</li>
     * <li>will look for an icon to display of the node. If an icon is available
     *  for the <code>value</code> node (through
     * <code>Node.getIcon</code>) this is displayed as
     * part of the rendering, otherwise
     * <code>IconCache.getDefaultIcon</code>
     * is used</li>
     * <li>use {@link Node#getShortDescription() Node.getShortDescription} as
     * the tooltip.</li>
     * </ul>
     * <b>If the value</b> is an <code>Icon</code>
     * then the icon is used as-is for the icon and the value is not rendered
     * other than doing a <code>setToolTipText(null)</code> on the
     * JComponent.
     *
     *<p>
     * If the value is not a Node and not an Icon, then the
     * value's <code>toString()</code> is used as the text and the icon is treated as a null.
     *
     * @param value the object value to display
     * @param index the cell index
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());

        boolean isCut = false;
        boolean isDisabled = false;

        // The renderer is one instance reused for every row, so each branch sets icon, disabled
        // icon, text and tooltip again.
        if (value instanceof Node) {
            Node node = (Node) value;
            isCut = node.isCut();
            isDisabled = node.isDisabled();
            setText(node.getDisplayName());

            // first try to defined icon
            Icon icon = node.getIcon(bSmallIcons ? BeanInfo.ICON_COLOR_16x16 : BeanInfo.ICON_COLOR_32x32);

            // if not found, found default
            if (icon == null) {
              icon = IconCache.getDefaultIcon(bSmallIcons ? BeanInfo.ICON_COLOR_16x16 : BeanInfo.ICON_COLOR_32x32);
            } else if (icon == Node.NO_ICON) {
              icon = null;
            }

            // Selection colors are set before the highlight check, so a highlighted row keeps the
            // highlight background even when selected.
            setSelectionEffect(list, isSelected);

            // This runs after the fallback, so a default SVG icon is tinted on selection too.
            icon = getSelectionIcon(isSelected, icon);
            setIcon(icon);

            // For a cut node with an ImageIcon, the disabled icon is cleared so Swing derives a
            // grayed version. Other icons are shown unchanged while disabled.
            setDisabledIcon(isCut && (icon instanceof ImageIcon) ? null : icon);
            setToolTipText(node.getShortDescription());

            // This must come after setText, because the flat theme replaces the plain name with
            // multi-line HTML.
            if (!bSmallIcons) this.adjustLargeIcons(node);

            if (node.isHighlight()) setBackground(highlightBackground);
        } else if (value instanceof Icon) {
            setIcon((Icon) value);
            setDisabledIcon(null);
            setText("");
            setToolTipText(null);
        } else {
            setIcon(null);
            setDisabledIcon(null);
            setText((value == null) ? "" : value.toString());
            setToolTipText(null);
        }

        // The enabled state is recomputed for every row, because cut or disabled state would
        // otherwise carry over to the next row painted.
        setEnabled(list.isEnabled() && !isCut && !isDisabled);
        setFont(list.getFont());
        setBorder((cellHasFocus) ?
                    UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        return this;
    }

}
