/*
 * Listener callback receiving a source object and the UndoableEditEvent of a compound edit.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.util.EventListener;

import javax.swing.event.UndoableEditEvent;

public interface CompoundEditListener extends EventListener {
    void compoundEditHappened(Object source, UndoableEditEvent e);
}
