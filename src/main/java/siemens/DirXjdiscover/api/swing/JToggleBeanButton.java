package siemens.DirXjdiscover.api.swing;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Same as JToggleButton except for beans.  Size is fixed, and the button text is not initialized
 * since actions come defined with a name.  Also, the button has requestFocusEnabled set to false, 
 * so when the user clicks it focus remains in the component that had focus before.
 */
public class JToggleBeanButton extends JToggleButton{

	public JToggleBeanButton(){
		super();
		//set the size
		Dimension dim = new Dimension(23, 23);
		// The same 23 x 23 size is used for preferred, minimum and maximum, so layouts neither
		// stretch nor shrink it.
		setPreferredSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);
		
		//set request focus enabled
		setRequestFocusEnabled(false);
	}
	
	@Override
	public boolean isFocusTraversable(){
		// The button is also kept out of keyboard focus traversal.
		return false;
	}
	
	@Override
	public void setAction(Action a) {
		super.setAction(a);
		// This must follow super.setAction, which copies the action's name into the text. Clearing
		// it leaves only the icon.
		setText(null);
	}

}
