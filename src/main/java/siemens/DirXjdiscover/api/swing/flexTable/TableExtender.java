package siemens.DirXjdiscover.api.swing.flexTable;

import javax.swing.JTable;

/**
 * interface for extending tables.
 *
 */
public interface TableExtender {

    /**
     * tells the extender implementation that a size needs to be modified. The implementation is
     * responsible for extending the size of the given component if further selections take place.
     *
     * @param table the table that extension is requested for
     * @param row the row number that is requested for extension
     * @return true, if further selection made extension required for row, otherwise false
     */
    boolean extensionRequested(JTable table, int row);
}
