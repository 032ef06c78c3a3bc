package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.Component;

/**
 * This interface allows to call context methods of a GUI entity containing a 
 * {@link siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizer}.
 * <ul>
 *   <li>Using the methods {@link #addExtraButton(Component, Object)} and {@link #removeExtraButton(Component)}, 
 *       the customizer can add or remove extra buttons within predefined areas of the hosting entity.
 *   <li>The methods {@link #isEmbedded()}, {@link #clickSaveOrOK()} and {@link #clickResetOrCancel()} 
 *       allow to query the embedding and to trigger the save and reset operations.
 * </ul>
 * 
 * @see NodeCustomizer
 */
public interface NodeCustomizerContext {
	/*
	 * Positions for extra buttons, see addExtraButton(Component, Object)
	 */
	public static final String BEFORE_ALL_BUTTONS = "beforeAllButtons";
	/**
	 * These strings are the values to pass as position to addExtraButton. That parameter is typed
	 * Object, so the compiler does not restrict it to these constants.
	 */
	public static final String BEFORE_SAVE_OR_OK_BUTTON = "beforeSaveOrOkButton";
	public static final String BEFORE_RESET_OR_CANCEL_BUTTON = "beforeResetOrCancelButton";
    /**
     * Edit and close buttons have no click method here; only save/OK and reset/cancel can be
     * triggered through this interface.
     */
    public static final String BEFORE_EDIT_BUTTON = "beforeEditButton";
    public static final String BEFORE_CLOSE_BUTTON = "beforeCloseButton";
	public static final String BEFORE_HELP_BUTTON = "beforeHelpButton";

	/**
	 * Each AFTER_ constant mirrors a BEFORE_ constant and places the button on the other side of
	 * the same button or group.
	 */
	public static final String AFTER_ALL_BUTTONS = "afterAllButtons";
	public static final String AFTER_SAVE_OR_OK_BUTTON = "afterSaveOrOkButton";
	public static final String AFTER_RESET_OR_CANCEL_BUTTON = "afterResetOrCancelButton";
    public static final String AFTER_EDIT_BUTTON = "afterEditButton";
    public static final String AFTER_CLOSE_BUTTON = "afterCloseButton";
	public static final String AFTER_HELP_BUTTON = "afterHelpButton";
	/**
	 * Add an extra button to the button panel of the context entity.
	 * <p>
	 * The position defines a specific area of the button panel. The constants
	 * of the form <code>XXX_YYY_BUTTON</code> such as {@link #BEFORE_SAVE_OR_OK_BUTTON} can be used for this
	 * purpose.
	 * 
	 * @param button			the button to add
	 * @param position			the position within the button panel to place the button
	 */
	public void addExtraButton(Component button, Object position);

    /**
     * Remove an extra button from the context
     *
     * @param button    the extra button to remove
     */
    public void removeExtraButton(Component button);
    
	/**
	 * Return if the customizer is embedded into an extra container or not.
	 * 
	 * @return true if it is embedded into a container, false if it is shown standalone
	 */
	public boolean isEmbedded();
	
	/**
	 * Click the save or OK button if it is present in the context entity.
	 */
	public void clickSaveOrOK();

	/**
	 * Click the reset or cancel button if it is present in the context entity.
	 */
	public void clickResetOrCancel();

}
