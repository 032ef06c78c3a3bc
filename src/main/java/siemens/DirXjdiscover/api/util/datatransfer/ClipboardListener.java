package siemens.DirXjdiscover.api.util.datatransfer;

import java.util.EventListener;

/** Something that watches changes to the clipboard.
 */
public interface ClipboardListener extends EventListener {
    /** The contents of the clipboard changed.
     * @param ev The clipboard event.
     */
    void clipboardChanged(ClipboardEvent ev);
}
