package siemens.DirXjdiscover.api.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of a weak linked list which stores weak referenced objects
 * and does not prevent removed elements from being garbage collected.
 * The removal of the garbage collected elements is done in a lazy way, e.g.
 * the removing of elements is done from within methods of this list. Note that
 * the removal of unused elements is not guaranteed and may happen late if
 * not in relation with a relevant read access to this list.
 */
public class WeakLinkedList {

    /**
     * The header in a list is an instance of WeakEntry, whose reference to the
     * held object is always null
     */
    private WeakEntry header = new WeakEntry(null, null, null, null);

    /** Numbers of elements in this list */
    private int size = 0;

    /**
     * Counts structural changes to the list. Each iterator compares it with its own copy to detect
     * changes made by other than that iterator.
     */
    private int modCount = 0;

    /** The queue to register garbage collected elements. */
    private ReferenceQueue queue = new ReferenceQueue();

    /**
     * Constructs a WeakLinkedList.
     */
    public WeakLinkedList() {
        // The header links to itself, so an empty list is a ring of one entry. Every loop stops on
        // returning to the header and never meets a null link.
        header.next = header.previous = header;
    }

    /**
     * Returns the number of entries in this list.
     * <p>Note: This number is an upper bound for the actual size of this list
     * which might return less objects
     */
    public int size() {
        // Entries whose elements were collected stay counted until the next processQueue call
        // removes them.
        return size;
    }

    /**
     * Appends the specified element to the end of this list.
     * @param element the element to be added
     */
    public void add(Object element) {
        // get() returns null for a collected element, so a null element could not be told apart
        // from a collected one.
        if (element == null) {
            throw new IllegalArgumentException();
        }
        // Dropping collected entries first keeps size from growing with dead entries when the list
        // is only added to.
        processQueue();
        addBefore(element, header);
    }

    /**
     * Removes the element to this list that is hold in a reference object
     * @param element the element to be removed from this list.
     * @return true if an element was remove, otherwise false.
     */
    public boolean remove(Object element) {
        processQueue();
        for (WeakEntry e = header.next; e != header; e = e.next) {
            // Matching is by identity (==), not equals; only the first matching entry is removed.
            if (e.get() == element) {
                remove(e);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the element to this list that is hold in a reference object,
     * searching from the end of the list.
     * @param element the element to be removed from this list.
     * @return true if an element was remove, otherwise false.
     */
    public boolean removeBackward(Object element) {
        processQueue();
        // Same as remove(Object), but the match nearest the tail is removed.
        for (WeakEntry e = header.previous; e != header; e = e.previous) {
            if (e.get() == element) {
                remove(e);
                return true;
            }
        }
        return false;
    }


    /**
     * Inserts an entry in the queue before a certain entry
     * @param element the element to add
     * @param e entry to add before
     * @return the entry added
     */
    private WeakEntry addBefore(Object element, WeakEntry e) {
        // The constructor sets the new entry's links, so both neighbours below can be reached
        // through it. With e == header this appends at the tail.
        WeakEntry newEntry = new WeakEntry(element, queue, e, e.previous);
        newEntry.previous.next = newEntry;
        newEntry.next.previous = newEntry;
        size++;
        modCount++;
        return newEntry;
    }

    /**
     * Removes the entry from the list
     * @param e to remove
     */
    private void remove(WeakEntry e) {
        if (e == header)
            throw new NoSuchElementException();
        // A null next marks an entry already unlinked by remove or clear whose reference reached
        // the queue later. Returning here keeps size from being decremented twice.
        if (e.next == null) {
            //e has already been removed
            return;
        }

        e.previous.next = e.next;
        e.next.previous = e.previous;
        // Clearing both links marks the entry as detached for the check above.
        e.previous = null;
        e.next = null;
        size--;
        modCount++;
    }

    /**
     * Removes all the elements from this list.
     */
    public void clear() {
        processQueue();
        // Incremented even when the list is already empty, so any open iterator throws on its next
        // call to next().
        modCount++;
        // detach the old entries so that references queued later are ignored
        WeakEntry e = header.next;
        while (e != header) {
            WeakEntry next = e.next;
            // Detached entries fail the next == null check when their reference is later polled,
            // so processQueue leaves the new contents alone.
            e.next = e.previous = null;
            e = next;
        }
        header.next = header.previous = header;
        size = 0;
    }

    /**
     * Returns an iterator over the elements in this list. The elements are
     * iterated in the same order they are added. The behavior of the iterator
     * is unspecified if the list is modified while the iteration is in
     * progress in any way other than by calling methods on the iterator
     * itself.  The <tt>remove</tt> operation is supported by this Iterator's
     * remove method.
     * @return an iterator over the elements in this list
     */
    public Iterator iterator() {
        processQueue();
        return new Itr();
    }


    /**
     * Returns an iterator over the elements in this list. The elements are
     * iterated in the reverse order they are added. The behavior of the iterator
     * is unspecified if the list is modified while the iteration is in
     * progress in any way other than by calling methods on the iterator
     * itself.  The <tt>remove</tt> operation is supported by this Iterator's
     * remove method.
     * @return an iterator over the elements in this list
     */
    public Iterator iteratorBackward() {
        processQueue();
        return new ItrBackward();
    }

    /**
     * Removes elements which have already been removed their referenced objects
     * from the list.
     */
    private void processQueue() {
        WeakEntry entry;
        // poll() does not block. Only WeakEntry objects are registered with this queue (the header
        // has none), so the cast holds.
        while ((entry = (WeakEntry)queue.poll()) != null) {
            remove(entry);
        }
    }

    /**
     * This class represent a list entry that holds the values of the list and
     * is never known "outside" the list, since objects of this class are only
     * created, handled and destroyed by the outer WeakLinkedList class.
     */
    private static class WeakEntry extends WeakReference {

        /** Next entry in the list */
        WeakEntry next;
        /** Previous entry in the list */
        WeakEntry previous;

        /**
         * Constructs an entry that hold the element in a weak reference
         * @param element whose reference will be stored in this entry
         * @param q is the queue that is to get the references of the
         *          garbage collected elements.
         * @param next entry in the list
         * @param previous entry in the list
         */
        WeakEntry(Object element, ReferenceQueue q, WeakEntry next, WeakEntry previous) {
            // The header passes a null queue and a null referent, so it is never enqueued.
            super(element, q);
            this.next = next;
            this.previous = previous;
        }
    }

    /**
     * Implements an Iterator for the surrounding list.
     */
    private class Itr implements Iterator {

        /** The entry that has been returned by the last implicit next() call */
        private WeakEntry lastReturned = null;

        /** The entry that will be referenced by the next invocation of next() */
        private WeakEntry next;

        /** The modCount of the list when the iterator is created */
        private int expectedModCount = modCount;

        /**
         * Constructs an iterator to iterate the list
         */
        Itr() {
            next = header.next;
        }

        @Override
        public boolean hasNext() {
            // Does not check modCount; only next() does.
            return next != header;
        }

        @Override
        public Object next() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (next == header)
                throw new NoSuchElementException();

            lastReturned = next;
            // The successor is saved before returning, so removing lastReturned, which nulls its
            // links, does not break the traversal.
            next = next.next;
            // May return null when the element was collected after iterator() processed the queue.
            return lastReturned.get();
        }

        @Override
        public void remove() {
            if (lastReturned == null)
                throw new IllegalStateException();

            // The outer remove increments modCount once, and expectedModCount is increased to
            // match. Clearing lastReturned makes a second remove() without next() throw
            // IllegalStateException.
            WeakLinkedList.this.remove(lastReturned);
            lastReturned = null;
            expectedModCount++;
        }
    }

    /**
     * Implements an Iterator for the surrounding list in a reverse order.
     */
    private class ItrBackward implements Iterator {

        /** The entry that has been returned by the last implicit next() call */
        private WeakEntry lastReturned = null;

        /** The entry that will be referenced by the next invocation of next() */
        private WeakEntry previous;

        /** The modCount of the list when the iterator is created */
        private int expectedModCount = modCount;

        /**
         * Constructs a reverse iterator to iterate the list
         */
        ItrBackward() {
            previous = header.previous;
        }

        @Override
        public boolean hasNext() {
            return previous != header;
        }

        @Override
        public Object next() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (previous == header)
                throw new NoSuchElementException();

            lastReturned = previous;
            // The predecessor is saved before returning, so removing lastReturned does not break
            // the traversal.
            previous = previous.previous;
            return lastReturned.get();
        }

        @Override
        public void remove() {
            if (lastReturned == null)
                throw new IllegalStateException();

            WeakLinkedList.this.remove(lastReturned);
            lastReturned = null;
            // Keeps step with the single modCount increment made by the outer remove.
            expectedModCount++;
        }
    }
}
