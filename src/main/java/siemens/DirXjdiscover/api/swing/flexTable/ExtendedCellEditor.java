package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * This class corresponds to {@link DefaultCellEditor} for combo boxes.
 *
 * However, the method {@link ExtendedEditorDelegate#actionPerformed(ActionEvent)} of
 * {@link ExtendedEditorDelegate} is overridden to do nothing.
 * Furthermore, the constructor of {@link ExtendedCellEditor} removes the default
 * delegate from the combo box and registers an {@link ExtendedEditorDelegate} instead.
 *
 */
public class ExtendedCellEditor extends DefaultCellEditor {

    protected class ExtendedEditorDelegate extends DefaultCellEditor.EditorDelegate {

        /**
         * Does nothing, so an action from the combo box does not end editing the way the
         * DefaultCellEditor delegate would.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    public ExtendedCellEditor(JComboBox comboBox) {
        super(comboBox);

        // The superclass registered its own delegate on the combo box; without removing it, that
        // delegate would still receive the events.
        comboBox.removeActionListener(this.delegate);
        this.delegate = new ExtendedEditorDelegate() {

            @Override
            public void setValue(Object value) {
                // An editable combo box shows the value in its editor rather than in the
                // selection.
                if (comboBox.isEditable() && comboBox.getEditor() != null) {
                    comboBox.getEditor().setItem(value);
                } else {
                    comboBox.setSelectedItem(value);
                }
            }

            @Override
            public Object getCellEditorValue() {
                // For an editable combo box with a text field editor, the typed text is returned
                // even if it was never committed as the selection.
                if (comboBox.isEditable() && comboBox.getEditor() != null
                        && comboBox.getEditor().getEditorComponent() != null
                        && comboBox.getEditor().getEditorComponent() instanceof JTextField) {
                    return ((JTextField) comboBox.getEditor().getEditorComponent()).getText();
                }
                return comboBox.getSelectedItem();
            }

            @Override
            public boolean shouldSelectCell(EventObject anEvent) {
                // A mouse drag does not select the cell; every other event does.
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }
        };
        // Registers the replacement so the combo box notifies this delegate.
        comboBox.addActionListener(this.delegate);
    }
}
