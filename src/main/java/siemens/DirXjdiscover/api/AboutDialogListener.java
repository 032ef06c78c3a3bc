package siemens.DirXjdiscover.api;

import java.util.EventListener;

import javax.swing.JTabbedPane;

/**
 * The listener to register on {@link TopManager}
 */
public interface AboutDialogListener extends EventListener {

    /**
     * Called when the about dialog tab has been created.
     */
    public void aboutDialogCreated(JTabbedPane aboutTab);
    
}
