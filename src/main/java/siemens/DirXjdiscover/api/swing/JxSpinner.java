/*
 * A spinner that makes its editor's text field read-only whenever it is disabled. Both setEnabled
 * and setEditor sync the editor's editability with the enabled state.
 */
package siemens.DirXjdiscover.api.swing;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.JTextComponent;

/**
 * <em>JxSpinner</em> is similar to {@link javax.swing.JSpinner JSpinner} but with better
 * {@link #setEnabled(boolean) disabled rendering} of the internal text editor field.
 */
public class JxSpinner extends JSpinner {

    public JxSpinner() {
        super();
    }

    public JxSpinner(SpinnerModel model) {
        super(model);
    }

    private void enableEditor(JComponent editor, boolean enabled) {
        if (editor instanceof DefaultEditor) {
            ((DefaultEditor) editor).getTextField().setEditable(enabled);
        } else if (editor instanceof JTextComponent) {
            ((JTextComponent) editor).setEditable(enabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        enableEditor(getEditor(), enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setEditor(JComponent editor) {
        // A newly installed editor starts with the spinner's current enabled state, so a disabled
        // spinner stays read-only after its editor is replaced.
        enableEditor(editor, isEnabled());
        super.setEditor(editor);
    }

}
