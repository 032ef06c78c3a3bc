package siemens.DirXjdiscover.api.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A reimplementation of JButton that understands mnemonic syntax embedded in the button text.
 */
public class JxButton extends JButton {
	
	private String textWithMnemonic;
	
	public JxButton() {
		super();
	}

	/**
	 * 
	 * @param text
	 */
	public JxButton(String text) {
		super(text);
	}

	/**
	 * 
	 * @param text
	 * @param icon
	 */
	public JxButton(String text, Icon icon) {
		super(text, icon);
	}

	/**
	 * 
	 * @param a
	 */
	public JxButton(Action a) {
		super(a);
	}

	/**
	 * 
	 * @param icon
	 */
	public JxButton(Icon icon) {
		super(icon);
	}
	
	/**
	 * 
	 * @return the unmodified text with embedded mnemonic syntax.
	 */
    public String getTextWithMnemonic(){
    	// This stays null if the text was set only through a constructor or setText.
    	return textWithMnemonic;
    }
    
    /**
     * set the text with mnemonic syntax.
     * @param textWithMnemonic the text, if any, to set and parse for mnemonic syntax.
     */
    public void setTextWithMnemonic(String textWithMnemonic){
    	String oldTextWithMnemonic = this.textWithMnemonic;
    	this.textWithMnemonic = textWithMnemonic;
    	// The raw text is parsed into the display text, mnemonic key and mnemonic position.
    	MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities.getMnemonicInfo(textWithMnemonic);
    	
		setText(mnemonicInfo.text);

		setMnemonic(mnemonicInfo.mnemonic);
		// setMnemonic underlines the first matching character. An explicit index marks the
		// intended occurrence instead.
		if (mnemonicInfo.mnemonicIndex >= 0) {
			setDisplayedMnemonicIndex(mnemonicInfo.mnemonicIndex);
		}
		// Listeners receive the raw, unparsed strings, not the display text.
		firePropertyChange("textWithMnemonic", oldTextWithMnemonic, textWithMnemonic); //$NON-NLS-1$
    }
}
