/*
 * A radio button that can take its label and mnemonic from one string. setTextWithMnemonic hands
 * the string to MnemonicUtilities and applies the text, mnemonic key and underline position it
 * returns. It then fires a property change with the raw string.
 */
package siemens.DirXjdiscover.api.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class JxRadioButton extends JRadioButton {

    private String textWithMnemonic;

    public JxRadioButton() {
    }

    public JxRadioButton(Icon icon) {
        super(icon);
    }

    public JxRadioButton(Action a) {
        super(a);
    }

    public JxRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public JxRadioButton(String text) {
        super(text);
    }

    public JxRadioButton(String text, boolean selected) {
        super(text, selected);
    }

    public JxRadioButton(String text, Icon icon) {
        super(text, icon);
    }

    public JxRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public String getTextWithMnemonic() {
        return this.textWithMnemonic;
    }

    /**
     * As title values from resources, labels and similar I18n features may contain mnemonics.
     * This is API to avoid several calls to setText(String) and setMnemonic(char).
     *
     * @param textWithMnemonic a text with optional mnemonic
     */
    public void setTextWithMnemonic(String textWithMnemonic) {
        String oldTextWithMnemonic = this.textWithMnemonic;
        this.textWithMnemonic = textWithMnemonic;
        MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities.getMnemonicInfo(textWithMnemonic);
        setText(mnemonicInfo.text);
        setMnemonic(mnemonicInfo.mnemonic);
        // setMnemonic already underlines the first matching character. An explicit index overrides
        // that, so it must come after setText and setMnemonic.
        if(mnemonicInfo.mnemonicIndex >= 0) {
            setDisplayedMnemonicIndex(mnemonicInfo.mnemonicIndex);
        }
        firePropertyChange("textWithMnemonic", oldTextWithMnemonic, this.textWithMnemonic);
    }

}
