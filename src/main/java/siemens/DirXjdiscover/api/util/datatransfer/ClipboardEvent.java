package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.util.EventObject;

/** Event describing a change in the contents of the clipboard.
 */
public class ClipboardEvent extends EventObject {
    public ClipboardEvent(Clipboard clp) {
        super(clp);
    }
    


    /** Get the clipboard which changed.
     * @return The clipboard.
     */
    public Clipboard getClipboard() {
        // The cast holds because the only constructor takes a Clipboard as its source.
        return (Clipboard) getSource();
    }
}
