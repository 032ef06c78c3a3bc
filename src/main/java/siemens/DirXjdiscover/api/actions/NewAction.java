/*
 * Creates new objects from the NewType entries of a single activated node. The popup presenter
 * offers the types directly: one type becomes a single item, two to 15 become a submenu grouped by
 * sort priority, and none or more than 15 fall back to the inherited item renamed with "...".
 * performAction sorts the types, wraps each in a leaf NewTypeNode under a throwaway root, and lets
 * the user pick one in a NodeListChooserDialog. Both paths end in the static performAction, which
 * calls NewType.create and shows any exception's message.
 */
package siemens.DirXjdiscover.api.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import siemens.DirXjdiscover.api.dialogs.NodeListChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;

/** Action to create new data object.
 */
public class NewAction extends NodeAction {

    public NewAction() {
        initFromBundle("New");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(NewAction.class);
    }

    /** Overridden to enable action only when one node is selected.
    */
    protected boolean enable(Node[] activatedNodes) {
        // Exactly one node is required, because performAction reads only activatedNodes[0].
        if (activatedNodes.length != 1) return false;
        Node node = activatedNodes[0];

        // test if enabled
        NewType[] newTypes = node.getNewTypes();
        // getNewTypes may return null, and both null and an empty array disable the action.
        return (newTypes != null) && (newTypes.length > 0);
    }
    
    protected void performAction(ActionEvent e, Node[] activatedNodes) {
        Node node = activatedNodes[0];
        
        // sort new types
        NewType[] newTypes = node.getNewTypes();
        // getNewTypes is called afresh here, so null and empty are checked again before sorting.
        if (newTypes == null || (newTypes.length == 0))
            return;
        sortNewTypes(newTypes);
        
        // choose one NewType
        Node root = new Node();
        // Each NewType becomes a leaf NewTypeNode, so the chooser can show the type's display
        // name, description and icon.
        Node newSubnodes[] = new Node[newTypes.length];
        for (int i = 0; i < newTypes.length; i++) {
            Node n = new NewTypeNode(newTypes[i]);
            newSubnodes[i] = n;
        }
        root.addChildren(newSubnodes);
        Window owner = SystemAction.getSourceWindow(e);
        NodeListChooserDialog dlg =
                NodeListChooserDialog.newDialog(owner);
        dlg.setSettingsKeyPrefix("NewActionNewTypes.");
        dlg.setSizePersistence(true);
        dlg.getNodeListView().setPopupAllowed(false);		// no popup menus for this dialog
        dlg.setTitle(getName());
        dlg.setRootNode(root);
        dlg.setHelpCtx(getHelpCtx());
        dlg.show();
        // Only return status 1 leads on. An empty selection then does nothing, and otherwise only
        // the first selected node is used.
        if (dlg.getReturnStatus() == 1) {
            Node[] nodes = dlg.getSelectedNodes();
            if (nodes.length <= 0) {
                return;
            }
            // The cast relies on every child added to root being a NewTypeNode.
            NewType choosedType = ((NewTypeNode)nodes[0]).getNewType();
            performAction(e, choosedType);
        }
    }

    /**
     * Shared by the chooser path and NewTypeAction. Any Exception from create, checked or
     * unchecked, is caught and not rethrown; its localized message appears in an information
     * dialog owned by the event's source window.
     */
    private static void performAction(ActionEvent e, NewType newType) {
        try {
            newType.create(e);
        } catch (Exception ex) {
            Window owner = SystemAction.getSourceWindow(e);
            JMessageBox.showInformationDialog(owner, ex.getLocalizedMessage());
        }
    }
    
    /** Sorts NewType objects by their sort Priority.
     */
    private void sortNewTypes(NewType[] newTypes) {
        // Orders higher sort priority first through p2 - p1. For priorities 10 and 5, compare
        // returns 5 - 10 = -5, so 10 comes first. Equal priorities fall back to the default-locale
        // Collator order of display names.
        Comparator comp = new Comparator() {
            Collator coll = Collator.getInstance();
            public int compare(Object o1, Object o2) {
                int p1 = ((NewType) o1).getSortPriority();
                int p2 = ((NewType) o2).getSortPriority();
                String n1 = ((NewType) o1).getDisplayName();
                String n2 = ((NewType) o2).getDisplayName();
                
                if (p1 != p2)
                    return (p2 - p1);   // descending order
                else                    // sort by display name
                    return coll.compare(n1, n2);
            }
            // Return false since we don't care about equality relation
            public boolean equals(Object obj) {
                // Arrays.sort never calls the comparator's equals, so this has no effect on the
                // ordering.
                return false;
            }
        };

        // The array passed in, here the one from getNewTypes, is reordered in place.
        Arrays.sort(newTypes, comp);
    }

    public JMenuItem getMenuPresenter() {
        // Returning null here and from getToolbarPresenter leaves the popup presenter as the only
        // one this class builds.
        return null;
     }

    public JMenuItem getPopupPresenter() {
        Node[] nodes = getActivatedNodes();
        // With no activated node there is no popup item.
        if (nodes.length == 0) return null;
        Node node = nodes[0];
        NewType[] newTypes = node.getNewTypes();
        if (newTypes == null || (newTypes.length == 0)) {  // no new types
            JMenuItem item = super.getPopupPresenter();
            item.setText(getName() + "..."); // NOI18N
            return item;                
        }
        
        // A single type gets one item named with the bundle name plus the type's display name,
        // since inpopup is false.
        if (newTypes.length == 1) {
            SystemAction action = new NewTypeAction(newTypes[0], false);
            return action.getPopupPresenter();
        }
        
        // Above 15 types, the generic "..." item is used instead of a submenu.
        if (newTypes.length > 15) {
            JMenuItem item = super.getPopupPresenter();
            item.setText(getName() + "..."); // NOI18N
            return item;        
        }
        
        // sort new types
        sortNewTypes(newTypes);
        
        // create menu items from new types
        int lastPrio = newTypes[0].getSortPriority();
        // tmp has two slots per type because a null entry is inserted before each type whose
        // priority differs from the previous one, and ai counts the filled slots. For types A, B,
        // C with priorities 10, 10, 5, tmp becomes [A, B, null, C] with ai = 4, and actions is
        // trimmed to those 4 entries.
        int ai = 0;
        SystemAction[] tmp = new SystemAction[newTypes.length*2];
        for (int i = 0; i < newTypes.length; i++) {
            if (i > 0 && newTypes[i].getSortPriority() != lastPrio) {
                lastPrio = newTypes[i].getSortPriority();
                tmp[ai++] = null;
            }
            tmp[ai++] = new NewTypeAction(newTypes[i], true);
        }
        SystemAction[] actions = new SystemAction[ai];
        System.arraycopy(tmp, 0, actions, 0, ai);

        JMenu menu = SystemAction.createMenu(actions);
        initJMenuItem(menu);
        return menu;
     }
   
    public JComponent getToolbarPresenter() {
        return null;
    }

    
    /** System action for NewType.
    */
    public static class NewTypeAction extends SystemAction {
        private NewType newType;

        public NewTypeAction(NewType newType) {
            this(newType, false);
        }
        
        /**
         * With inpopup true, the item uses the bare display name and sets the type's icon even
         * when it is null. With false, the name is prefixed with getName() after
         * initFromBundle("New"), and an icon is set only when one exists.
         */
        private NewTypeAction(NewType newType, boolean inpopup) {
            this.newType = newType;
            if (inpopup) {
                putValue(SystemAction.NAME, newType.getDisplayName());
                putValue(SystemAction.SMALL_ICON, newType.getIcon());
            }
            else {
                initFromBundle("New");
                putValue(SystemAction.NAME,
                    getName() + " " + newType.getDisplayName());
                if (newType.getIcon() != null)
                    putValue(SystemAction.SMALL_ICON, newType.getIcon());
            }
            // short tip
            String desc = newType.getShortDescription();
            // The tooltip falls back to the display name when the type has no short description.
            if (desc == null) desc = newType.getDisplayName();
            putValue(SystemAction.SHORT_DESCRIPTION,
                desc);
        }

        public void actionPerformed(ActionEvent e) {
            NewAction.performAction(e, newType);
        }
    }
        
    /** Node representing a NewType.
    */
    private static class NewTypeNode extends Node {
        private NewType newType;
    
        public NewTypeNode(NewType newType) {
            // Built as a leaf, so the chooser shows each type as a row with no children.
            super(NodeChildren.LEAF);
            this.newType = newType;
        }
        
        public NewType getNewType() {
            return this.newType;
        }
    
        public String getDisplayName() {
            return newType.getDisplayName();
        }

        public String getShortDescription() {
            return newType.getShortDescription();
        }

        public Icon getIcon(int iconKind) {
            Icon icon = newType.getIcon();
            // Falls back to BLANK_ICON, so this node never returns a null icon.
            return (icon != null) ? icon : SystemAction.BLANK_ICON;
        }

        public HelpCtx getHelpCtx() {
            return newType.getHelpCtx();
        }
        
        public SystemAction[] getActions() {
            // Null actions pair with setPopupAllowed(false) in the chooser to keep these rows free
            // of menus.
            return null;
        }
    }
    
}
