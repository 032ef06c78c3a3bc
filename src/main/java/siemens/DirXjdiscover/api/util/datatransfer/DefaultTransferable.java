package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/** Transferable that holds one data object per data flavor.
 * The data for <code>flavors[i]</code> is <code>datas[i]</code>.
 */
public class DefaultTransferable implements Transferable {
    private DataFlavor[] flavors;
    private Object[] datas;

    /** Creates a transferable with one flavor.
     * @param flavor the data flavor
     * @param data the data provided for that flavor
     */
    public DefaultTransferable(DataFlavor flavor, Object data) {
        this(new DataFlavor[] {flavor}, new Object[] {data});
    }

    /** Creates a transferable with several flavors.
     * @param flavors the data flavors
     * @param datas the data for each flavor, in the same order
     */
    public DefaultTransferable(DataFlavor[] flavors, Object[] datas) {
        this.flavors = flavors;
        this.datas = datas;
    }

    /** Tests whether a flavor is contained in an array of flavors.
     * @param flavors the flavors to search
     * @param flavor the flavor to look for
     * @return true if one of the flavors equals the given flavor
     */
    public static boolean isDataFlavorSupported(DataFlavor[] flavors, DataFlavor flavor) {
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return isDataFlavorSupported(flavors, flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(flavor)) {
                return datas[i];
            }
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
