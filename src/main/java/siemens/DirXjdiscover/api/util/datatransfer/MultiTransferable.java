package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Transferable as a containter for multiple transferables.
 */
public class MultiTransferable implements Transferable {
	private DataFlavor flavor;
	private Data data;
    private boolean stringFlavorSupported = false;
    
	
	public static DataFlavor createMultiFlavor(String type, String humanPresentableName) {
		// For example, type "node" gives a MIME type ending in "-multi-node" whose representation
		// class is Data.
		return new DataFlavor("application/x-dirxjdiscover-multi-" + type + 
			"; class=" + Data.class.getName(), humanPresentableName);
	}

	public static boolean isMultiFlavor(DataFlavor flavor) {
		// This matches any flavor built by createMultiFlavor, whatever type was passed.
		return flavor.getMimeType().startsWith("application/x-dirxjdiscover-multi-");
	}
	
	public MultiTransferable(DataFlavor flavor, Transferable[] transferables) {
        // An empty array is rejected, and a null array fails with NullPointerException on length.
        if (transferables.length == 0) {
            throw new IllegalArgumentException("transferables is empty");
        }
		this.flavor = flavor;
		data = new Data(transferables);
        // Computed once. Transferables whose string support changes later are not rechecked.
        stringFlavorSupported = isStringFlavorSupported();
	}
	
	
	/* Returns an array of data flavors in which this transferable can
	 * provide the data.
	 *
	 */
	public DataFlavor[] getTransferDataFlavors() {
        if (stringFlavorSupported) {
            // In case all supplied transferables support the string flavor,
            // provide also the string flavor, with conversion of all supplied transferables' 
            // strings into a single string.
            return new DataFlavor[] {flavor, DataFlavor.stringFlavor};
        } else {
		    return new DataFlavor[] {flavor};
        }
	}
	
	
	
	/* Returns whether or not the specified data flavor is explicitly
	 * supported by this transferable.
	 *
	 * @param flavor the DataFlavor to be tested
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// && binds tighter than ||, so the string flavor counts only when every part supports it.
		return flavor.equals(this.flavor)
            || stringFlavorSupported && flavor.equals(DataFlavor.stringFlavor);
	}
	
	
	
    /* Returns an object which represents the data to be transferred.
	 *
	 * @param flavor the requested flavor for the data
     *
	 */
	public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException {
        if (this.flavor.equals(flavor)) {
            // Returns the shared Data instance, not a copy.
            return data;
        } else if (stringFlavorSupported && flavor.equals(DataFlavor.stringFlavor)) {
            return getStringTransferData();
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
	}



    /** Checks whether all supplied transferables support string flavor.
     */
    private boolean isStringFlavorSupported() {
        Transferable[] transferables = data.transferables;
        for (int i = 0; i < transferables.length; i++) {
            if (!transferables[i].isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return false;
            }
        }
        return true;
    }
    
    
    /** Converts transfer data of all the supplied transferables into a single string.
     */
    private String getStringTransferData()
        throws UnsupportedFlavorException, IOException
    {
        StringBuffer buf = new StringBuffer(1000);
        Transferable[] transferables = data.transferables;
        for (int i = 0; i < transferables.length; i++) {
            if (i > 0) {
                // Parts are joined by newlines, so "a" and "b" give "a\nb", with no trailing
                // newline.
                buf.append('\n');
            }
            Object obj = transferables[i].getTransferData(DataFlavor.stringFlavor);
            if (obj == null || !(obj instanceof String)) {
                // If any part yields a non-String, the whole result is null.
                return null;
            }
            buf.append((String)obj);
        }
        return buf.toString();
    }
    
    
    // =================================================================
    //                            Inner classes
    // =================================================================
    
    
    public static class Data implements Serializable {
        
        private Transferable[] transferables;
        
        /** Creates a new instance.
         */
        public Data(Transferable[] transferables) {
            this.transferables = transferables;
        }
        
        
        /** Returns a copy of the array of supplied transferables.
         */
        public Transferable[] getTransferables() {
            // Shallow copy: callers can reorder the array but share the transferables.
            return transferables.clone();
        }
        
        
        private void writeObject(ObjectOutputStream out)
        throws IOException {
            // The stream layout is the count of transferables, then for each one its flavor count
            // and flavor/data pairs. readObject must read them in the same order.
            out.writeInt(transferables.length);
            for (int i = 0; i < transferables.length; i++) {
                DataFlavor[] flavors = transferables[i].getTransferDataFlavors();
                out.writeInt(flavors.length);
                Object data;
                for (int j = 0; j < flavors.length; j++) {
                    try {
                        // Every data object must be serializable, or writing fails with
                        // NotSerializableException.
                        data = transferables[i].getTransferData(flavors[j]);
                        out.writeObject(flavors[j]);
                        out.writeObject(data);
                    } catch (UnsupportedFlavorException ex) {
                        // writeObject may only throw IOException, so the flavor failure is
                        // wrapped.
                        throw new IOException(ex.toString());
                    }
                }
            }
        }
        
        private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
            int numTransferables = in.readInt();
            transferables = new Transferable[numTransferables];
            for (int i = 0; i < transferables.length; i++) {
                int numFlavors = in.readInt();
                DataFlavor[] flavors = new DataFlavor[numFlavors];
                Object[] datas = new Object[numFlavors];
                for (int j = 0; j < flavors.length; j++) {
                    flavors[j] = (DataFlavor)in.readObject();
                    datas[j] = in.readObject();
                }
                // After deserialization, each part holds only the flavors and data that were
                // written, not its original class.
                transferables[i] = new DefaultTransferable(flavors, datas);
            }
        }
    }
}
