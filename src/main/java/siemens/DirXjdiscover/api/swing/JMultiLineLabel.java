/*
 * Shows wrapped, read-only text in the text-field font, with no background and no keyboard focus,
 * so that a text area can stand in for a multi-line label.
 */
package siemens.DirXjdiscover.api.swing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Non-editable multi-line label. Store text in property "text".
 */
public class JMultiLineLabel extends JTextArea {

    public JMultiLineLabel() {
        setFont(UIManager.getFont("TextField.font"));
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
    }

    public JMultiLineLabel(String text) {
        this();
        setText(text);
    }

}
