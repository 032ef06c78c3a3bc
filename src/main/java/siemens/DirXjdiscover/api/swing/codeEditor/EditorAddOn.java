/*
 * Add-on contract: takes its JCodeEditor and can extend a component's edit menu.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import javax.swing.JComponent;

public interface EditorAddOn {

    public void setEditor(JCodeEditor editor);

    public void installEditMenuExtension(JComponent component);
}
