package siemens.DirXjdiscover.api.beans;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxList;

/**
 * NodeBoundBean to display a list of values.
 */
public class JnbList extends JxList
        implements NodeBoundBean, NodeEditorBean,
        DisableWhenNotEditing {
    private ListNodeBoundBeanSupport nbSupport;
    /**
     * Only stored and returned by getDisableWhenNotEditing; disableForNotEditing does not read it.
     */
    private boolean disableWhenNotEditing = true;

    public JnbList() {
        init();
    }

    public JnbList(ListModel dataModel) {
        super(dataModel);
        init();
    }

    public JnbList(Object[] listData) {
        super(listData);
        init();
    }

    public JnbList(Vector listData) {
        super(listData);
        init();
    }

    private void init() {
        this.nbSupport = createNodeBoundBeanSupport();
        // Every model change is written back to the node through the support's ListDataListener
        // methods.
        this.getModel().addListDataListener(nbSupport);
    }

    protected ListNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new ListNodeBoundBeanSupport();
    }

    protected ListNodeBoundBeanSupport getNodeBoundBeanSupport() {
        return nbSupport;
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
    }

    @Override
    public String getNodePropertyName() {
        return getNodeBoundBeanSupport().getNodePropertyName();
    }

    @Override
    public void setNode(Node node) {
        getNodeBoundBeanSupport().setNode(node);
    }

    @Override
    public Node getNode() {
        return getNodeBoundBeanSupport().getNode();
    }

    /**
     * Set the node property descriptor. Sub-classes may override this method to
     * tune the component state depending on the property descriptor set.
     *
     * @param pd Node property descriptor.
     */
    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        nbSupport.setPropertyDescriptor(pd);
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return nbSupport.getPropertyDescriptor();
    }

    /**
     * NodeEditorBean implementation.
     * This method may set an Object or an Object[]
     */
    @Override
    public void setValue(Object value) {
        // Normalises to an array: an array is used as is, one object becomes a one-element list
        // and null an empty list. setListData installs a new model, so the setModel override moves
        // the listener to it.
        Object[] array = null;
        if (value instanceof Object[]) {
            array = (Object[]) value;
        } else if (value != null) {
            array = new Object[]{value};
        } else {
            array = new Object[0];
        }
        this.setListData(array);
    }

    /**
     * NodeEditorBean implementation.
     * The result may be null, an Object or an Object[].
     */
    @Override
    public Object getValue() {
        // Inverse of setValue, with a loss: an empty list gives null and one element gives the
        // element itself. setValue(new Object[]{"x"}) then getValue returns "x", not an array.
        ListModel model = this.getModel();
        int listSize = model.getSize();
        Object value = null;
        if (listSize == 1) {
            value = model.getElementAt(0);
        } else if (listSize > 1) {
            Object[] array = new Object[listSize];
            for (int i = 0; i < listSize; i++) {
                array[i] = model.getElementAt(i);
            }
            value = array;
        }
        return value;
    }

    /**
     * DisableWhenNotEditing implementation.
     */
    @Override
    public void disableForNotEditing(boolean disable) {
        // A read-only descriptor keeps the list disabled even while editing.
        setEnabled(!disable && !nbSupport.isDescReadOnly());
    }

    /**
     * DisableWhenNotEditing implementation.
     */
    @Override
    public boolean getDisableWhenNotEditing() {
        return this.disableWhenNotEditing;
    }

    /**
     * DisableWhenNotEditing implementation.
     */
    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /**
     * JList override.
     * Make sure the nbSupport is registered as the model listener.
     */
    @Override
    public void setModel(ListModel model) {
        ListModel listModel = this.getModel();
        // The listener moves from the old model to the new one. Otherwise the old model would keep
        // writing to the node and changes in the new one would be lost.
        listModel.removeListDataListener(nbSupport);
        super.setModel(model);
        listModel = this.getModel();
        listModel.addListDataListener(nbSupport);
    }

    protected class ListNodeBoundBeanSupport extends NodeBoundBeanSupport
            implements ListDataListener {
        /**
         * NodeBoundBeanSupport implementation. Sub-classes may override this
         * method to tune the component state depending on the property
         * descriptor set. The implementation here should be called to handle the
         * read only property.
         */
        @Override
        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            // Only disables. A later descriptor that is not read-only does not re-enable the list
            // here.
            if (isDescReadOnly()) {
                JnbList.this.disableForNotEditing(true);
            }
        }

        /**
         * NodeBoundBeanSupport implementation.
         */
        @Override
        protected void resetComponent() {
            JnbList.this.setValue(null);
        }

        /**
         * NodeBoundBeanSupport implementation.
         */
        @Override
        protected void updateComponent(Node node, String nodePropName)
                throws Exception {
            // A null property yields an empty list through setValue.
            Object value = node.getProperty(nodePropName);
            JnbList.this.setValue(value);
        }

        /**
         * NodeBoundBeanSupport implementation.
         */
        @Override
        protected void updateNode(Node node, String nodePropName)
                throws Exception {
            // Writes null, a single object or an array, depending on the list size.
            Object value = JnbList.this.getValue();
            node.setProperty(nodePropName, value);
        }

        /**
         * ListDataListener implementation.
         */
        @Override
        public void intervalAdded(ListDataEvent event) {
            callUpdateNode();
        }

        /**
         * ListDataListener implementation.
         */
        @Override
        public void intervalRemoved(ListDataEvent event) {
            callUpdateNode();
        }

        /**
         * ListDataListener implementation.
         */
        @Override
        public void contentsChanged(ListDataEvent event) {
            callUpdateNode();
        }
    }
}
