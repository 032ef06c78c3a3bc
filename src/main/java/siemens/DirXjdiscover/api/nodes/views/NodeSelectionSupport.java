/*
 * Collects NodeSelectionListener registrations and sends each of them one shared
 * NodeSelectionEvent, built with the stored source and the given nodes, when
 * fireSelectionValueChanged is called.
 */
package siemens.DirXjdiscover.api.nodes.views;

import javax.swing.event.EventListenerList;

import siemens.DirXjdiscover.api.nodes.Node;

public class NodeSelectionSupport {

    /**
     * Transient and null-checked in every method: adding recreates the list, while removing and
     * firing treat null as having no listeners.
     */
    private transient EventListenerList listenerList = new EventListenerList();

    Object source;

    public NodeSelectionSupport(Object source) {
        this.source = source;
    }

    public void addNodeSelectionListener(NodeSelectionListener l) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(NodeSelectionListener.class, l);
    }

    public void removeNodeSelectionListener(NodeSelectionListener l) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(NodeSelectionListener.class, l);
    }

    public void fireSelectionValueChanged(Node[] nodes) {
        if (listenerList == null) {
            return;
        }

        Object[] ll = listenerList.getListenerList();
        NodeSelectionEvent ev = null;
        // EventListenerList stores (class, listener) pairs flat, so the loop steps back two at a
        // time and the most recently added listener is notified first.
        for (int i = ll.length - 2; i >= 0; i -= 2) {
            if (ll[i] == NodeSelectionListener.class) {
                // The event is built only when a matching listener exists, and that one instance
                // goes to all of them.
                if (ev == null) {
                    ev = new NodeSelectionEvent(source, nodes);
                }
                ((NodeSelectionListener) ll[i + 1]).valueChanged(ev);
            }
        }
    }

}
