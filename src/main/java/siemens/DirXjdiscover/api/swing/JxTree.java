package siemens.DirXjdiscover.api.swing;

import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * A {@link javax.swing.JTree} that does not process the {@code ESCAPE} key binding itself while it has no
 * cell editor, so the key is left to its parent (e.g. to close the window).<br>
 * With a cell editor the key is processed as usual (e.g. to stop editing).
 */
public class JxTree extends JTree {

    public JxTree() {
        super();
    }

    public JxTree(Object[] value) {
        super(value);
    }

    public JxTree(Vector value) {
        super(value);
    }

    public JxTree(Hashtable value) {
        super(value);
    }

    public JxTree(TreeNode root) {
        super(root);
    }

    public JxTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    public JxTree(TreeModel newModel) {
        super(newModel);
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Only plain ESCAPE without modifiers is passed on. Returning false leaves the binding
        // unprocessed, so ancestor bindings such as a window's can handle it. Once a cell editor
        // is set, normal processing applies.
        if (getCellEditor() == null && ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))) {
            return false;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

}
