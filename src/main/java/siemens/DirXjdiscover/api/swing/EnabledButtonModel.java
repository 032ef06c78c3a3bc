package siemens.DirXjdiscover.api.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.Serializable;

import javax.swing.DefaultButtonModel;

/**
 * State changes are always recorded, but events are sent only while enabled, so listeners miss
 * changes made while disabled.
 */
class EnabledButtonModel extends DefaultButtonModel implements Serializable {
   /**
    * Fixed so the serialized form stays readable after recompiling.
    */
   static final long serialVersionUID=-2064291683066300065L;

   public EnabledButtonModel() {
   }

   /**
    * Changes the "armed" state of the button if the new parameter
    * is different from the previous state.  Only if the button is
    * enabled, ChangeEvents are sent to listeners.
    *
    * @param b true to arm the button so that it can be selected
    * @see #isArmed
    */
   @Override
   public void setArmed(boolean b) {
      if (isArmed()!=b) {
         // The bit is updated before firing so listeners read the new state.
         if (b) stateMask|=ARMED;
         else stateMask&=~ARMED;
         if (isEnabled()) fireStateChanged();
      }
   }

   /**
    * Marks the button as selected if the new parameter
    * is different from the previous state.
    * Only if the button is enabled, ChangeEvents and ItemEvents are sent to listeners.
    *
    * @param b true to select the button
    */
   @Override
   public void setSelected(boolean b) {
      if (isSelected()!=b) {
         if (b) stateMask|=SELECTED;
         else stateMask&=~SELECTED;
         if (isEnabled()) {
            // The item event is sent before the change event.
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, b ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            fireStateChanged();
         }
      }
   }

   /**
    * Marks the button as "pressed".
    * If the button is enabled, now unpressed and armed, the action event
    * is fired.
    * Only if the button is enabled, ChangeEvents are sent to listeners.
    *
    * @param b whether the button is pressed
    */
   @Override
   public void setPressed(boolean b) {
      if (isPressed()!=b) {
         if (b) stateMask|=PRESSED;
         else stateMask&=~PRESSED;

         if (isEnabled()) {
            // The action fires on release while still armed, i.e. the mouse was let go over the
            // button; it precedes the change event.
            if (!isPressed() && isArmed()) {
               fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
            }
            fireStateChanged();
         }
      }
   }

   /**
    * Sets the rollover state of the button if the new parameter
    * is different from the current state.
    * Only if the button is enabled, ChangeEvents are sent to listeners.
    *
    * @param b true if a mouse pointer is hovering over the button
    */
   @Override
   public void setRollover(boolean b) {
      if (isRollover()!=b) {
         if (b) stateMask|=ROLLOVER;
         else stateMask&=~ROLLOVER;
         if (isEnabled()) {
            fireStateChanged();
         }
      }
   }
}
