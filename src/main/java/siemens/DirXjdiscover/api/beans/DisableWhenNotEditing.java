package siemens.DirXjdiscover.api.beans;

/** Beans that implement this interface control their disabled property
 * on their own via <code>disableForNotEditing()</code>.
 */
public interface DisableWhenNotEditing {
	/**
	 * Informs the bean if it is currently to be disabled or not.
	 * 
	 * @param disable if true, the bean should be disabled, otherwise it shall be enabled.
	 */
	public void disableForNotEditing(boolean disable);

	/** Should this bean be disabled when not editing? */
	public boolean getDisableWhenNotEditing();
	
	/** Sets the flag indicating to the owner if this bean should be disabled when not editing. */
	public void setDisableWhenNotEditing(boolean b);
}
