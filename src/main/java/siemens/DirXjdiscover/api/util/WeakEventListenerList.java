package siemens.DirXjdiscover.api.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * This class is very similar to javax.swing.event.EventListenerList,
 * but uses WeakReferences to store EventListeners to avoid memory leaks.
 * Null references are automatically removed.
 *
 */

public class WeakEventListenerList {

  // Members
  private static final Object[] NULL_ARRAY = new Object[0];
  private int    listenerSize;
  /**
   * The list holds pairs [listener type, WeakReference to listener]. listenerSize counts used
   * slots, two per listener, and the array may have spare slots after them.
   */
  private Object[] listenerList = NULL_ARRAY;


  // Methods
  /**
   * Returns a list of event listeners.
   *
   * @return a list of event listeners
   */
  public synchronized Object[] getListenerList()
  {
    if (listenerSize == 0) {
      return NULL_ARRAY;
    }

    // The returned array holds strong references, so the listeners stay reachable while the caller
    // keeps it.
    Object[] tmp = new Object[listenerSize];
    int ti = 0;
    for (int i = 0; i < listenerSize; i += 2) {
      Object l = ((WeakReference)listenerList[i + 1]).get();
      if (l == null) {
        removeAt(i);
        // removeAt shifts the next pair into slot i, so i is stepped back to visit it.
        i -= 2;
      } else {
        tmp[ti++] = listenerList[i];
        tmp[ti++] = l;
      }
    }

    // The result shrinks when cleared references were skipped.
    if (tmp.length != ti) {
      tmp = copyArray(tmp, ti);
    }
    return tmp;
  }


  /**
   * Returns an array of listeners of the given type <code>t</code>.
   *
   * @param t class of listeners
   * @return array of listeners
   */
  public synchronized EventListener[] getListeners(Class t)
  {
    Object[] ll = getListenerList();

    int count = 0;
    for (int i = 0; i < ll.length; i += 2) {
      // Types match by exact class, not by subtype.
      if (ll[i] == t) {
        count++;
      }
    }
    EventListener[] result =
      (EventListener[])Array.newInstance(t, count);

    int j = 0;
    // The scan runs backwards, so the result lists listeners in reverse order of adding.
    for (int i = ll.length - 2; i >= 0; i -= 2) {
      if (ll[i] == t) {
        // getListenerList already holds the referenced listeners
        result[j++] = (EventListener)ll[i + 1];
      }
    }

    return result;
  }


  /**
   * Returns the total number of listeners for this listener list.
   *
   * @return the total number of listeners for this listener list
   */
  public int getListenerCount()
  {
    // This is not synchronized, and it counts cleared references that have not been purged yet.
    return listenerSize / 2;
  }


  /**
   * Returns true if this list is empty.
   *
   * @return true if this list is empty
   */
  public boolean isEmpty()
  {
    return listenerSize == 0;
  }


  /**
   * Adds the listener as a listener of the specified type.
   *
   * @param t the type of the listener to be added
   * @param l the listener to be added
   */
  public synchronized void add(Class t, EventListener l)
  {
    if (l == null) {
      return;
    }
    // The listener must be an instance of t. A null listener is ignored above.
    if (!t.isInstance(l)) {
      throw new IllegalArgumentException
        ("Listener " + l + " is not of type " + t);
    }

    if (listenerSize == 0) {
      listenerList = new Object[] { t, new WeakReference(l) };
      listenerSize = 2;

    } else {
      // The array grows by 10 slots, five listeners. Adding the same listener twice gives two
      // entries.
      if (listenerSize == listenerList.length) {
        Object[] tmp = new Object[ listenerList.length + 10 ];
        System.arraycopy(listenerList, 0, tmp, 0, listenerList.length);
        listenerList = tmp;
      }
      listenerList[listenerSize++] = t;
      listenerList[listenerSize++] = new WeakReference(l);
    }
  }


  /**
   * Removes the listener as a listener of the specified type.
   *
   * @param t the type of the listener to be removed
   * @param l the listener to be removed
   */
  public synchronized void remove(Class t, EventListener l)
  {
    if (l == null) {
      return;
    }
    if (!t.isInstance(l)) {
      throw new IllegalArgumentException
        ("Listener " + l + " is not of type " + t);
    }

    // The scan runs from the end, so the shifts in removeAt do not skip unvisited pairs. Cleared
    // references are purged on the way.
    for (int i = listenerSize - 2; i >= 0; i -= 2) {
      Object l2 = ((WeakReference)listenerList[i + 1]).get();
      if (l2 == null) {
        removeAt(i);
      } else if (l != null && listenerList[i] == t && l2.equals(l)) {
        removeAt(i);
        l = null;
      }
    }
  }


  /**
   * Removes object at index <code>index</code>.
   *
   * @param index position to be removed
   */
  private void removeAt(int index)
  {
    int length = listenerSize - index - 2;
    if (length > 0) {
      // The tail is moved down by one pair to close the gap.
      System.arraycopy(listenerList, index + 2, listenerList, index, length);
    }
    listenerSize -= 2;

    if (listenerSize == 0) {
      listenerList = NULL_ARRAY;

    } else if ((listenerList.length - listenerSize) >= 10) {
      // The array is shrunk to fit once 10 or more slots are spare.
      listenerList = copyArray(listenerList, listenerSize);

    } else {
      // The vacated pair is cleared so the array keeps no stale references.
      listenerList[listenerSize    ] = null;
      listenerList[listenerSize + 1] = null;
    }
  }


  /**
   * Copy the first <code>length</code> elements from array <code>array</code>
   * to a new array.
   *
   * @param array array to copy from
   * @param length number of elements to be copied
   * @return object array of size <code>length</code>
   */
  private Object[] copyArray(Object[] array, int length)
  {
    Object[] tmp = new Object[length];
    System.arraycopy(array, 0, tmp, 0, length);
    return tmp;
  }


  /**
   * Use toString to help debugging.
   *
   * @return a string containing listener list.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("WeakEventListenerList: ");
    buf.append(listenerSize / 2);
    buf.append(" listeners: ");
    for (int i = 0; i < listenerSize; i += 2) {
      buf.append(" type ");
      buf.append(((Class)listenerList[i]).getName());
      buf.append(" listener ");
      // Prints null for a listener that has been collected but not purged yet.
      buf.append(((WeakReference)listenerList[i + 1]).get());
    }
    return buf.toString();
  }

}
