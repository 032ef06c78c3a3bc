package siemens.DirXjdiscover.api.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * DirX Jdiscover label. The difference, compared to <code>JLabel</code>, is that it has a property
 * which sets the text and the displayed mnemonic from one text containing the mnemonic.
 */
public class JxLabel
	extends JLabel
{
	/**
	 * The text as passed in, including the mnemonic marker; the label's own text is derived from
	 * it.
	 */
	private String textWithMnemonic;

	public JxLabel(String text, Icon icon, int horizontalAlignment)
	{
		super(text, icon, horizontalAlignment);
	}

	public JxLabel(String text, int horizontalAlignment)
	{
		super(text, horizontalAlignment);
	}

	public JxLabel(String text)
	{
		super(text);
	}

	public JxLabel(Icon icon, int horizontalAlignment)
	{
		super(icon, horizontalAlignment);
	}

	public JxLabel(Icon icon)
	{
		super(icon);
	}

	public JxLabel()
	{
		super();
	}

	public String getTextWithMnemonic()
	{
		return textWithMnemonic;
	}

	public void setTextWithMnemonic(String textWithMnemonic)
	{
		String oldTextWithMnemonic = this.textWithMnemonic;
		this.textWithMnemonic = textWithMnemonic;

		MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities
				.getMnemonicInfo(textWithMnemonic);
		setText(mnemonicInfo.text);
		setDisplayedMnemonic(mnemonicInfo.mnemonic);
		// A negative index leaves the displayed mnemonic index as set by setDisplayedMnemonic.
		if (mnemonicInfo.mnemonicIndex >= 0)
		{
			setDisplayedMnemonicIndex(mnemonicInfo.mnemonicIndex);
		}

		firePropertyChange("textWithMnemonic", oldTextWithMnemonic, textWithMnemonic);
	}
}
