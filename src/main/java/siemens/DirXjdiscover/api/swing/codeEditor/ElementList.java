/*
 * Keeps an ordered list of CodeElement records, each pairing a name and an item with a document
 * Position and an int flag. Elements are appended or inserted by index, removed in inclusive index
 * ranges, and read by index. The two binary searches map a document offset to the nearest element
 * at or after it, or strictly before it, so they give correct answers only while elements stay in
 * ascending offset order.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.text.Position;

public class ElementList {

    private Vector m_storage;

    public ElementList() {
        // Starts with room for 1000 elements and grows by 1000 each time it fills.
        m_storage = new Vector(1000, 1000);
    }


    public CodeElement addElement(String name, String item, Position offset, int flag) {

        CodeElement result = new CodeElement(name, item, offset, flag);

        m_storage.addElement(result);

        return result;
    }

    /**
     * Inserts the whole array as one block and clamps an out-of-range index instead of failing: -3
     * becomes 0, and 99 on a 10-element list becomes 10, which appends.
     */
    public void insertElementsAt(CodeElement[] elements, int index) {
        if (index < 0) {
            index = 0;
        }
        if (index > m_storage.size())
            index = m_storage.size();

        m_storage.addAll(index, Arrays.asList(elements));
    }

    public CodeElement insertElementAt(String name, String item, Position offset, int flag, int index) {

        // A negative index inserts nothing and returns null, while any index at or past the end
        // appends.
        if (index < 0) {
            return null;
        }

        CodeElement result = new CodeElement(name, item, offset, flag);
        if (index < m_storage.size())
            m_storage.insertElementAt(result, index);
        else m_storage.add(result);

        return result;
    }


    public void clear() {
        m_storage.clear();
    }


    /**
     * Removes the inclusive range from..to and returns the removed elements in their original
     * order; an empty list or a -1 bound gives an empty array.
     */
    public CodeElement[] removeElements(int from, int to) {
        if (m_storage.size() == 0) {
            return new CodeElement[0];
        }

        if (from == -1 || to == -1) {
            return new CodeElement[0];
        }

        CodeElement[] result = new CodeElement[to - from + 1];

        for (int i = from; i <= to; i++) {
            // Reads and removes at from on every pass, because each removal shifts the next
            // element down into that slot; for from 2 and to 4 the loop takes the elements first
            // at 2, 3 and 4.
            result[i - from] = (CodeElement) m_storage.elementAt(from);

            m_storage.remove(from);
        }

        return result;
    }


    /**
     * Binary search for the first element whose position offset is >= offset, or -1 when all lie
     * before it. With offsets 5, 10, 15 and offset 8, middle 1 (10) qualifies and its predecessor
     * (5) does not, so 1 is returned.
     */
    public int getIndexAfter(int offset) {

        int low = 0;
        int high = m_storage.size() - 1;
        int middle = 0;

        while (low <= high) {
            middle = low + ((high - low) / 2);

            CodeElement elem = (CodeElement) m_storage.elementAt(middle);
            Position pos = elem.getOffset();

            if (pos.getOffset() >= offset) {
                if (middle > 0) {
                    elem = (CodeElement) m_storage.elementAt(middle - 1);
                    pos = elem.getOffset();

                    // The predecessor also qualifies, so the first match lies further left.
                    if (pos.getOffset() >= offset) {
                        high = middle - 1;
                        continue;
                    }
                }

                return middle;
            }
                // Offset is after the middle element
            else {
                low = middle + 1;
            }
        }
		return -1;
    }


    /**
     * Finds the last element whose offset is strictly below offset, or -1 if none. With offsets 5,
     * 10, 15 and offset 12, middle 1 (10) is below, its successor (15) is not, so 1 is returned.
     */
    public int getIndexBefore(int offset) {

        int low = 0;
        int high = m_storage.size() - 1;
        int middle = 0;

        while (low <= high) {
            middle = low + ((high - low) / 2);

            CodeElement elem = (CodeElement) m_storage.elementAt(middle);
            Position pos = elem.getOffset();

            // Offset is after the middle element
            if (pos.getOffset() < offset) {
                if (middle < m_storage.size() - 1) {
                    elem = (CodeElement) m_storage.elementAt(middle + 1);
                    pos = elem.getOffset();

                    // The successor is still before offset, so the last match lies further right.
                    if (pos.getOffset() < offset) {
                        low = middle + 1;
                        continue;
                    }
                }

                return middle;
            }
                // Offset is at or before the middle element
            else {
                high = middle - 1;
            }
        }
		return -1;
    }

    public int count() {
        return m_storage.size();
    }


    /**
     * Like the other accessors, returns null (or -1 for the flag) for an index outside
     * 0..count()-1 instead of throwing.
     */
    public String getElementName(int index) {
        if (index < 0 || index >= count())
            return null;

        return ((CodeElement) m_storage.elementAt(index)).getName();
    }

    public String getElementItem(int index) {
        if (index < 0 || index >= count())
            return null;

        return ((CodeElement) m_storage.elementAt(index)).getItem();
    }

    public Position getElementPosition(int index) {
        if (index < 0 || index >= count())
            return null;

        return ((CodeElement) m_storage.elementAt(index)).getOffset();
    }


    public int getElementFlag(int index) {
        if (index < 0 || index >= count())
            return -1;

        return ((CodeElement) m_storage.elementAt(index)).getFlag();
    }

    public CodeElement getElementAt(int index) {

        if (index < 0 || index >= m_storage.size()) {
            return null;
        }


        return (CodeElement) m_storage.elementAt(index);
    }
}
