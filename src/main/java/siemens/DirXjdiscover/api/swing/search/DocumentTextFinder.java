package siemens.DirXjdiscover.api.swing.search;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

/**
 * Allows for text to be search within the {@link Document} of a {@link JTextComponent}. Search results can be
 * highlighted and ordered using the {@link Highlighter} interface.
 * <p>
 * By default {@link StyledDocumentHighlighter} is used to perform highlighting, however a more suitable implementer
 * can also be used.
 * <p>
 * Typically this class in used with a search bar. For example:
 * 
 * <pre>
 * <code>
 * public class DocumentTextSearchBar extends JPanel {
 * 
 *  private final DocumentTextFinder textFinder;
 *  private JLabel foundCount;
 * 
 *  public DocumentTextSearchBar(DocumentTextFinder textFinder) {
 *    this.textFinder = textFinder;
 *    createControls();
 *  }
 * 
 *  private void createControls() {
 *    setLayout(new FlowLayout(FlowLayout.RIGHT));
 *    JTextField search = new JTextField(10);
 *    search.getDocument().addDocumentListener(new DocumentListener() {
 *      public void changedUpdate(DocumentEvent e) {}
 * 
 *      public void insertUpdate(DocumentEvent e) {
 *        findText(search);
 *      }
 * 
 *      public void removeUpdate(DocumentEvent e) {
 *        findText(search);
 *      }
 *    });
 *    add(search);
 * 
 *    JButton previousButton = new JButton(&quot;Prev&quot;);
 *    previousButton.addActionListener(new ActionListener() {
 *      public void actionPerformed(ActionEvent e) {
 *        textFinder.highlightPrevious();
 *        updateLabel();
 *      }
 *    });
 *    add(previousButton);
 * 
 *    JButton nextButton = new JButton(&quot;Next&quot;);
 *    nextButton.addActionListener(new ActionListener() {
 *      public void actionPerformed(ActionEvent e) {
 *        textFinder.highlightNext();
 *        updateLabel();
 *      }
 *    });
 *    add(nextButton);
 * 
 *    JLabel foundLabel = new JLabel(&quot;Num found:&quot;);
 *    add(foundLabel);
 * 
 *    this.foundCount = new JLabel(&quot;0&quot;);
 *    add(this.foundCount);
 *  }
 * 
 *  private void findText(JTextField search) {
 *    textFinder.findText(search.getText());
 *    updateLabel();
 *  }
 * 
 *  private void updateLabel() {
 *    this.foundCount.setText(Integer.toString(textFinder.getFoundCount()));
 *  }
 * }
 * </code>
 * </pre>
 */
public class DocumentTextFinder {
    /**
     * Document offset of the active match, not an index into offsets. It is kept across searches
     * so that a new search resumes at or after it.
     */
    private final JTextComponent textComponent;
    private final Highlighter highlighter;
    private Document document;
    private String lastSearchText;
    private int activeOffset;
    /**
     * Start offsets of the current matches, in ascending order and never overlapping.
     */
    private final ArrayList<Integer> offsets = new ArrayList<Integer>();
    private final Listener listener = new Listener();

    /**
     * Create a new {@link DocumentTextFinder} for the given {@link JTextComponent}. A
     * {@link StyledDocumentHighlighter} is used by default. Use
     * {@link #DocumentTextFinder(JTextComponent, Highlighter)} if a different {@link Highlighter} is required.
     * 
     * @param textComponent The text component to use
     */
    public DocumentTextFinder(JTextComponent textComponent) {
        this(textComponent, new StyledDocumentHighlighter(textComponent));
    }

    /**
     * Create a new {@link DocumentTextFinder} for the given {@link JTextComponent} using the specified
     * {@link Highlighter}.
     * 
     * @param textComponent The text component to use
     * @param highlighter the document highlighter to use
     */
    public DocumentTextFinder(JTextComponent textComponent, Highlighter highlighter) {
        this.textComponent = textComponent;
        this.highlighter = highlighter;
        // lastSearchText is still null here, so no search runs yet.
        setDocument(textComponent.getDocument());
        // Follows the component when it swaps in another document.
        textComponent.addPropertyChangeListener("document", this.listener);
    }

    /**
     * Return the text component that the finder is working.
     * 
     * @return the configured text component
     */
    public JTextComponent getTextComponent() {
        return this.textComponent;
    }

    /**
     * Return the {@link Highlighter} used by the finder.
     * 
     * @return the {@link Highlighter} used
     */
    public Highlighter getHighlighter() {
        return this.highlighter;
    }

    /**
     * Return the document associated with the {@link JTextComponent}.
     * 
     * @return the document being searched
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Set the document that should be searched.
     * 
     * @param document the document to be searched
     */
    protected void setDocument(Document document) {
        // Detach from the old document first, so its edits no longer trigger searches.
        if (this.document != null) {
            this.document.removeDocumentListener(this.listener);
        }
        this.document = document;
        this.document.addDocumentListener(this.listener);
        this.highlighter.setDocument(document);
        // Styling is saved before any highlighting, so restoreDocumentStying can later remove
        // earlier highlights.
        this.highlighter.saveDocumentStying();
        documentChanged();
    }

    /**
     * Called when the associated document changes.
     */
    private void documentChanged() {
        // Only a non-empty previous search is repeated.
        if ((this.lastSearchText != null) && !this.lastSearchText.isEmpty()) {
            findText(this.lastSearchText);
        }
    }

    /**
     * Return the number of times the search text was found within the document.
     * 
     * @return the number of matches
     */
    public int getFoundCount() {
        return this.offsets.size();
    }

    /**
     * Return the zero-based index of the active match.
     * 
     * @return the active match index, or -1 if nothing was found
     */
    public int getFoundIndex() {
        // Returns -1 as well when the active offset is no longer the start of a match.
        return (this.offsets.size() > 0) ? this.offsets.indexOf(this.activeOffset) : -1;
    }

    /**
     * Set the active match by its zero-based index. Values outside the range
     * {@code 0..getFoundCount() - 1} are clamped.
     * 
     * @param foundIndex the new found index
     */
    public void setFoundIndex(int foundIndex) {
        // With no matches, the active offset resets to 0 and nothing is highlighted.
        if (this.offsets.isEmpty()) {
            this.activeOffset = 0;
        }
        else {
            int oldActiveOffset = this.activeOffset;
            // Clamp the index, so with 3 matches 7 becomes 2 and -1 becomes 0.
            foundIndex = Math.max(0, Math.min(foundIndex, this.offsets.size() - 1));
            this.activeOffset = this.offsets.get(foundIndex);
            // The old active match is redrawn as inactive before the new one is marked active.
            this.highlighter.highlight(oldActiveOffset, this.lastSearchText.length(), false);
            this.highlighter.highlight(this.activeOffset, this.lastSearchText.length(), true);

        }
    }

    /**
     * Find the specified text within the document. The search result match count will be updated and the match at
     * or after the current active position highlighted as active.
     * 
     * @param findText the text to find
     */
    public void findText(String findText) {
        // Stored before searching, so document edits can repeat this search.
        this.lastSearchText = findText;
        findAll(findText);
        // Make the first match at or after the old active offset active, or the last match if all
        // lie before it. With matches 4, 20, 35, active 10 gives 20 and active 40 gives 35.
        if (this.offsets.size() > 0) {
            int lastOffset = this.offsets.get(this.offsets.size() - 1);
            if (this.activeOffset <= lastOffset) {
                for (int offset : this.offsets) {
                    if (offset >= this.activeOffset) {
                        this.activeOffset = offset;
                        break;
                    }
                }
            }
            else {
                this.activeOffset = lastOffset;
            }
        }
        // Restore first, so highlights from the previous search disappear.
        this.highlighter.restoreDocumentStying();

        // Highlight all found text, coalescing adjacent matches
        int textLength = findText.length();
        // Matches that touch end-to-start merge into one span, but the active match is always
        // highlighted alone. "ab" in "ababab" matches at 0, 2 and 4; with the active match
        // elsewhere this is one span of length 6.
        for (int i = 0; i < this.offsets.size(); i++) {
            int offset = this.offsets.get(i);
            int endOffset = offset + textLength;
            if (offset != this.activeOffset) {
                for (int j = i + 1; j < this.offsets.size(); j++) {
                    int offset2 = this.offsets.get(j);
                    if ((offset2 != endOffset) || (offset2 == this.activeOffset)) {
                        break;
                    }
                    endOffset += textLength;
                    i++;
                }
            }
            this.highlighter.highlight(offset, endOffset - offset, offset == this.activeOffset);
        }
    }

    /**
     * Highlight the next found occurance
     */
    public void highlightNext() {
        highlightNextOrPrevious(true);
    }

    /**
     * Highlight the previous found occurance
     */
    public void highlightPrevious() {
        highlightNextOrPrevious(false);
    }

    /**
     * Highlight the next or previous found occurance, wrapping around at either end
     * 
     * @param next true to move to the next occurance, false to move to the previous one
     */
    private void highlightNextOrPrevious(boolean next) {
        if (this.offsets.isEmpty()) {
            return;
        }
        int activeIndex = this.offsets.indexOf(this.activeOffset);
        int nextIndex;
        if (next) {
            // Wraps from the last match to the first. It also starts at the first when the active
            // offset is not a match.
            nextIndex = ((activeIndex >= 0) && (activeIndex + 1 < this.offsets.size())) ? activeIndex + 1 : 0;
        }
        else {
            // From the first match, or from no active match, wraps to the last.
            nextIndex = (activeIndex - 1 >= 0) ? activeIndex - 1 : this.offsets.size() - 1;
        }
        setFoundIndex(nextIndex);
    }

    /**
     * Find all occurances of findText in the document
     * 
     * @param findText The text to search for
     */
    private void findAll(String findText) {
        // Cleared first, so empty or null text, or a failed read, leaves zero matches.
        this.offsets.clear();
        if ((findText == null) || findText.isEmpty()) {
            return;
        }
        Segment docText = new Segment();
        int index;
        try {
            // The Segment can point into the document's own buffer, so find indexes docText.array
            // starting at docText.offset.
            this.document.getText(0, this.document.getLength(), docText);
            index = 0;
        }
        catch (BadLocationException e) {
            return;
        }
        while ((index = find(docText, findText, index)) >= 0) {
            this.offsets.add(Integer.valueOf(index));
            // Resume after the match, so matches never overlap. "aa" in "aaaa" gives 0 and 2, not
            // 0, 1 and 2.
            index += findText.length();
        }
    }

    /**
     * Find a single occurance of find text in the document text
     * 
     * @param docText The text to search within
     * @param findText The text to seach for
     * @param fromIndex Start searching at
     * @return the index of the found text
     */
    private int find(Segment docText, String findText, int fromIndex) {
        if (findText.isEmpty()) {
            return -1;
        }

        // Case-insensitive: both sides are upper-cased, so "Foo" matches "fOO".
        char[] findChars = findText.toUpperCase().toCharArray();
        char firstFindChar = findChars[0];
        int endOffset = docText.offset + docText.count;
        // only start positions where the whole search text still fits inside the segment
        for (int i = docText.offset + fromIndex; i <= endOffset - findChars.length; i++) {
            // Testing the first character alone skips most positions cheaply.
            if (Character.toUpperCase(docText.array[i]) == firstFindChar) {
                int j;
                for (j = 1; j < findChars.length; j++) {
                    if (Character.toUpperCase(docText.array[i + j]) != findChars[j]) {
                        break;
                    }
                }
                // j reaches the length only if every character matched.
                if (j == findChars.length) {
                    return i - docText.offset;
                }
            }
        }
        return -1;
    }

    /**
     * Highlighter interface that can be used by the {@link DocumentTextFinder}.
     */
    public static interface Highlighter {

        /**
         * Called when the document being searched is changed.
         * 
         * @param document The new document
         */
        void setDocument(Document document);

        /**
         * Called when a section of the search text should be highlighted.
         * 
         * @param offset The specific offset
         * @param length The requested length
         * @param active true if this is the active section
         */
        void highlight(int offset, int length, boolean active);

        /**
         * Called when the document should be save ready to be restored after use
         */
        void saveDocumentStying();

        /**
         * Called when the document should be restored to it's previous state
         */
        void restoreDocumentStying();
    }

    /**
     * Listener use to track changes to the associated document.
     */
    private class Listener implements PropertyChangeListener, DocumentListener, Runnable {
        /**
         * Several edits queued before the event runs lead to one repeated search. The first run
         * clears the flag, and later queued runs return at once.
         */
        private boolean updatePending;

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Moves the listeners and highlighter to the new document and repeats the last search.
            setDocument((Document)e.getNewValue());
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            this.updatePending = true;
            // Deferred to the event queue, because highlighting can change the document, which
            // Swing forbids while it is still notifying listeners.
            EventQueue.invokeLater(this);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            this.updatePending = true;
            EventQueue.invokeLater(this);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void run() {
            if (!this.updatePending) {
                return;
            }
            this.updatePending = false;
            documentChanged();
        }
    }
}
