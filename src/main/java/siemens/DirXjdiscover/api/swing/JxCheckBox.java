package siemens.DirXjdiscover.api.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * A reimplementation of JCheckBox that understands mnemonic syntax embedded in the button text.
 */
public class JxCheckBox extends JCheckBox {
	
	/**
	 * The last raw string given to setTextWithMnemonic. It is not updated by setText or the
	 * constructors.
	 */
	private String textWithMnemonic;
	
	public JxCheckBox() {
		super();
	}

	/**
	 * 
	 * @param icon
	 */
	public JxCheckBox(Icon icon) {
		super(icon);
	}

	/**
	 * 
	 * @param icon
	 * @param selected
	 */
	public JxCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
	}

	/**
	 * 
	 * @param text
	 */
	public JxCheckBox(String text) {
		super(text);
	}

	/**
	 * 
	 * @param text
	 * @param selected
	 */
	public JxCheckBox(String text, boolean selected) {
		super(text, selected);
	}

	/**
	 * 
	 * @param text
	 * @param icon
	 */
	public JxCheckBox(String text, Icon icon) {
		super(text, icon);
	}

	/**
	 * 
	 * @param text
	 * @param icon
	 * @param selected
	 */
	public JxCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	/**
	 * 
	 * @param a
	 */
	public JxCheckBox(Action a) {
		super(a);
	}

	/**
	 * 
	 * @return the unmodified text with embedded mnemonic syntax.
	 */
    public String getTextWithMnemonic(){
    	return textWithMnemonic;
    }
    
    /**
     * set the text with mnemonic syntax.
     * @param textWithMnemonic the text, if any, to set and parse for mnemonic syntax.
     */
    public void setTextWithMnemonic(String textWithMnemonic){
    	String oldTextWithMnemonic = this.textWithMnemonic;
    	this.textWithMnemonic = textWithMnemonic;
    	// The parser splits the raw string into the visible label, the mnemonic key and the
    	// character position to underline.
    	MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities.getMnemonicInfo(textWithMnemonic);
    	
		setText(mnemonicInfo.text);

		setMnemonic(mnemonicInfo.mnemonic);
		// A negative index means no marked position, so the underline chosen by setMnemonic is
		// kept.
		if (mnemonicInfo.mnemonicIndex >= 0) {
			setDisplayedMnemonicIndex(mnemonicInfo.mnemonicIndex);
		}
		// The raw text is fired here, so the old and new values carry the mnemonic markers, not
		// the displayed label.
		firePropertyChange("textWithMnemonic", oldTextWithMnemonic, textWithMnemonic); //$NON-NLS-1$
    }
}
