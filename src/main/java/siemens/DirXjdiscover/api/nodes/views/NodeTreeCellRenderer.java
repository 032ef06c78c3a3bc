package siemens.DirXjdiscover.api.nodes.views;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.CompoundIcon;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.IconCache;

/** Renderer for a Node to display it in Tree.
 * 
 */
public class NodeTreeCellRenderer extends DefaultTreeCellRenderer
{
   /** Name of the resource icon to use as leaf icon. */
   public static final String LEAF_ICON = "siemens/DirXjdiscover/api/resources/icons/TreeLeaf";
   /** Name of the resource icon to use as closed node icon. */
   public static final String CLOSED_ICON = "siemens/DirXjdiscover/api/resources/icons/TreeClosed";
   /** Name of the resource icon to use as open node icon. */
   public static final String OPEN_ICON = "siemens/DirXjdiscover/api/resources/icons/TreeOpen";
   // class constants //
   private static final Color inactiveSelectionBackground = UIManager.getColor("Tree.inactiveSelectionBackground");
   /**
    * Both colors are read once, at class initialization; later look-and-feel changes do not update
    * them.
    */
   private static final Color inactiveSelectionForeground = UIManager.getColor("Tree.inactiveSelectionForeground");
   // instance variables //
   /** Whether node tool tips are updated. */
   boolean updateToolTip = false;
   private Color errorNonSelectionColor;
   private boolean highlight = false;
   /** If the tree has the focus. */
   private boolean treeHasFocus = true;

   /** Creates a new instance of NodeTreeCellRenderer. */
   public NodeTreeCellRenderer()
   {
      // The row height is used as the icon size, so icons fit the tree rows.
      int size = UIManager.getInt("Tree.rowHeight"); // NOI18N
      Color leafColor = UIManager.getColor("Tree.icon.leafColor"); // NOI18N
      Color closedColor = UIManager.getColor("Tree.icon.closedColor"); // NOI18N
      Color openColor = UIManager.getColor("Tree.icon.openColor"); // NOI18N
      setLeafIcon(IconCache.getIcon(LEAF_ICON, size, leafColor));
      setClosedIcon(IconCache.getIcon(CLOSED_ICON, size, closedColor));
      setOpenIcon(IconCache.getIcon(OPEN_ICON, size, openColor));
      Color treeErrorForeground = UIManager.getColor("Tree.errorForeground"); // NOI18N
      // Falls back to errorTextColor when the tree defines no error foreground; either may be
      // null.
      setErrorNonSelectionColor(treeErrorForeground != null ? treeErrorForeground : UIManager.getColor("errorTextColor")); // NOI18N
   }

   /** Whether to use a Node's tool tip text.
    * Defaults to <code>false</code>.
    * @return <code>true</code> if a Node's tool tip text is used,
    *    <code>false</code> otherwise.
    */
   public boolean isUpdateToolTip()
   {
      return updateToolTip;
   }

   /** Whether to use a Node's tool tip text.
    * @param status <code>true</code> if a Node's tool tip text is to be used,
    *    <code>false</code> otherwise.
    */
   public void setUpdateToolTip(boolean status)
   {
      updateToolTip = status;
   }

   /** Returns error non-selection color, which may be <code>null</code>.
    * The error non-selection color is used to render any non-selected node
    * that is an <code>ErrorNode</code>.
    * @return error non-selection color, which may be <code>null</code>.
    * @see siemens.DirXjdiscover.api.nodes.ErrorNode
    */
   public Color getErrorNonSelectionColor()
   {
      return errorNonSelectionColor;
   }

   /** Sets error non-selection color, may be <code>null</code>.
    * @param newColor error non-selection color, may be <code>null</code>.
    * @see #getErrorNonSelectionColor
    */
   public void setErrorNonSelectionColor(Color newColor)
   {
      errorNonSelectionColor = newColor;
   }

   // only called for selected elements
   @Override
   public Color getBackgroundSelectionColor()
   {
      // An unfocused tree shows its selection in the inactive color.
      return treeHasFocus ? super.getBackgroundSelectionColor() : inactiveSelectionBackground;
   }

   // only called for non-selected elements
   @Override
   public Color getBackgroundNonSelectionColor()
   {
      // highlight is set at the end of getTreeCellRendererComponent, so it belongs to the node
      // being painted.
      return highlight ? UIManager.getColor("highlightColor") : super.getBackgroundNonSelectionColor();
   }

   /**
    *  TreeCellRenderer: Sets the value of the current tree Node.
    */
   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
      Node node = (Node) value;
      // The super method is not called, so the inherited hasFocus and selected fields are set
      // here.
      this.hasFocus = hasFocus;
      treeHasFocus = tree.isFocusOwner();
      setText(node.getDisplayName(2));
      if (updateToolTip) {
         setToolTipText(HtmlUtilities.buildToolTipText(node.getShortDescription()));
      }
      if (sel) {
         setForeground(treeHasFocus ? getTextSelectionColor() : inactiveSelectionForeground);
      } else {
         setForeground(((node instanceof ErrorNode) ? getErrorNonSelectionColor() : getTextNonSelectionColor()));
      }

      // icon type 3 for expanded, 1 for collapsed nodes
      Object icon = node.getIcon(expanded ? 3 : 1);
      if (icon == null) { // no own icon of this node, use default
         if (leaf) {
            icon = getLeafIcon();
         } else if (expanded) {
            icon = getOpenIcon();
         } else {
            icon = getClosedIcon();
         }
      } else if (icon == Node.NO_ICON) { // node explicitly doesn't want an icon
         icon = null;
      } else if (icon instanceof CompoundIcon) {
         CompoundIcon compoundIcon = (CompoundIcon) icon;
         // Only an empty left icon is filled in. The icon object is changed in place, so the
         // filled left icon stays set for later calls.
         if (compoundIcon.getLeftIcon() == null) {
            if (leaf) {
               compoundIcon.setLeftIcon(getLeafIcon());
            } else if (expanded) {
               compoundIcon.setLeftIcon(getOpenIcon());
            } else {
               compoundIcon.setLeftIcon(getClosedIcon());
            }
         }
      }
      // Cut nodes are always drawn disabled. For an ImageIcon the disabled icon is cleared, so
      // Swing derives a grayed version from it; any other icon is shown unchanged as the disabled
      // icon.
      if (node.isCut()) {
         setEnabled(false);
         if (icon instanceof ImageIcon) {
            setIcon((Icon) icon);
            setDisabledIcon(null);
         } else {
            setIcon((Icon) icon);
            setDisabledIcon((Icon) icon);
         }
      } else if (tree.isEnabled() && !node.isDisabled()) {
         setEnabled(true);
         if (icon instanceof FlatSVGIcon) {
            FlatSVGIcon flatSVGIcon = (FlatSVGIcon) icon;
            if (sel) {
               // recolor a copy so the shared icon keeps its colors
               FlatSVGIcon selectedIcon = new FlatSVGIcon(flatSVGIcon);
               // Every color of the SVG is replaced by the selection foreground, so the icon
               // matches the selected text.
               selectedIcon.setColorFilter(new FlatSVGIcon.ColorFilter(c -> {
                  // Ignore parameter c!
                  return UIManager.getColor("Tree.selectionForeground");
               }));
               icon = selectedIcon;
            }
         }
         setIcon((Icon) icon);

      } else {
         setEnabled(false);
         setIcon((Icon) icon);
         setDisabledIcon((Icon) icon);
      }
      setComponentOrientation(tree.getComponentOrientation());
      // Read while painting to choose between the selection and non-selection background.
      selected = sel;
      highlight = node.isHighlight();
      return this;
   }
}
