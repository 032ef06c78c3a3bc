/*
 * Scans a changed span of a code document and rebuilds the matching run of the element list:
 * tokens of the language's element sets, block start and end markers, and one paragraph entry per
 * newline. parse removes the old entries for the span and walks the text one character at a time.
 * It keeps one growing buffer for sets and one for blocks, and inserts each item it finds in text
 * order through addItemToList. Blocks whose prefix differs from their suffix can nest, tracked by
 * one stack per block name, while the other blocks toggle a Boolean. The replaced and inserted
 * entries are wrapped in an ElementListEdit and attached to the document event, so the list
 * follows the document's undo and redo.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import siemens.DirXjdiscover.api.util.ErrorLogger;

public class CodeParser {
    /**
     * undo and redo swap the two runs at index, and each call refreshes its stored array with the
     * elements it actually took out, so repeated undo and redo hand the same objects back and
     * forth.
     */
    public static class ElementListEdit extends AbstractUndoableEdit {
        // this class stores information needed to undo/redo element list changes
        private final ElementList list;
        private final int index;     // the UNDO-position
        private CodeElement[] removed; // elements removed from the list at index
        private CodeElement[] added;   // elements added to the list at index

        public ElementListEdit(ElementList list, int index, CodeElement[] removed,
                CodeElement[] added) {
            this.list = list;
            this.index = index;
            this.removed = removed;
            this.added = added;
        }

        public ElementList getElement() {
            return list;
        }

        public int getIndex() {
            return index;
        }

        public CodeElement[] getElementsRemoved() {
            return removed;
        }

        public CodeElement[] getChildrenAdded() {
            return added;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            // After an undo the old run sits at index, so exactly removed.length entries are taken
            // out there before the added run goes back in.
            removed = list.removeElements(index, index + removed.length - 1);
            list.insertElementsAt(added, index);
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            // Undo expects the added run at index; it takes out exactly added.length entries and
            // restores the removed run in their place.
            added = list.removeElements(index, index + added.length - 1);
            list.insertElementsAt(removed, index);
        }
    }

    // ------------------
    // member variables
    // ------------------
    private Language m_language = null;
    /**
     * Read once from the language in the constructor; parse loops over both arrays for every
     * scanned character.
     */
    private String[] m_blockNames = null;
    private String[] m_setNames = null;

    // ------------------
    //    C o n s t a n t s
    // ------------------
    public static final int SET = 2;
    /**
     * Flags stored with each list entry; CodeView reads them to decide where styles begin and end.
     * BLOCK_START_OR_END marks a block whose prefix equals its suffix or is null, so the same kind
     * of entry can open or close it.
     */
    public static final int BLOCK_START = 1;
    public static final int BLOCK_START_OR_END = 0;
    public static final int BLOCK_END = -1;
    public static final int PARAGRAPH = -2;

    /**
     * Indexed by flag + 2: PARAGRAPH (-2) maps to the empty string, BLOCK_END (-1) to Block-End,
     * and so on up to SET (2) at index 4.
     */
    public static final String[] FLAG_STRINGS = {"", "Block-End", "Block-Start/End", "Block-Start", "Set"};

    private static final int NO_BLOCK = -1;

    private final static int BLOCK_OFFSET = 0;
    /**
     * Scan result meaning the buffer is a proper beginning of some prefix or suffix; in the
     * maximum taken over all blocks it outranks BLOCK_START_OR_END (0), so a shorter complete
     * match waits while a longer token can still complete.
     */
    private final static int BLOCK_PREFIX = 1;

    // ------------------
    //    C o n s t r u c t o r
    // ------------------
    public CodeParser(Language language) {
        if (language != null) {
            m_language = language;
            m_blockNames = language.getBlockNames();
            m_setNames = language.getElementSetNames();
        }
    }

    // --------------------
    //      G e t t e r s
    // --------------------
    public Language getLanguage() {
        return m_language;
    }

    // --------------------
    //      M e t h o d s
    // --------------------
    public void parse(int start, int end, ElementList list, DocumentEvent event) {
        // An empty or inverted span changes nothing, and no edit is recorded.
        if (start >= end) {
            return;
        }

        Document doc = event.getDocument();
        // The entries bracketed by getIndexAfter(start) and getIndexBefore(end) are removed;
        // listIndex keeps the point where the new run will begin.
        int startIndex = list.getIndexAfter(start);
        int endIndex = list.getIndexBefore(end);
        int listIndex = Math.max(startIndex, 0);
        CodeElement[] removed = list.removeElements(startIndex, endIndex);
        // A negative index means there is no entry after start, so new items are appended at the
        // end of the list.
        if (startIndex < 0) {
            startIndex = list.count();
            listIndex = startIndex;
        }

        try {
            String text = null;
            Hashtable<String, Object> blockStacks = new Hashtable<String, Object>();

            // Init stacks for nested block types
            for (int i = 0; i < m_blockNames.length; i++) {
                Language.Block block = m_language.getBlock(m_blockNames[i]);

                // Blocks without a distinct suffix cannot nest, so they get an open/closed Boolean
                // instead of a stack of open starts.
                if ((block.getPrefix() == null) || block.getPrefix().equals(block.getSuffix())) {
                    blockStacks.put(m_blockNames[i], Boolean.FALSE);
                }
                else {
                    blockStacks.put(m_blockNames[i], new Stack<Integer>());
                }
            }

            // Offset and length of the change, used to read around a removal and to map scan
            // offsets back to document offsets.
            int eo = event.getOffset();
            int el = event.getLength();

            if (event.getType() == DocumentEvent.EventType.INSERT) {
                text = doc.getText(start, end - start);
            }

            if (event.getType() == DocumentEvent.EventType.REMOVE) {
                // A removal is read in two pieces that skip eo..eo+el, so the document must still
                // hold the removed span; e.g. start 10, eo 15, el 3, end 25 gives doc[10,15) +
                // doc[18,25), 12 characters.
                text = doc.getText(start, eo - start) + doc.getText(eo + el, end - eo - el);
            }

            // Scan text for sets and blocks; add each found item to list
            StringBuilder setBuffer = new StringBuilder(100);
            // setOffset and blockOffset are offsets in the joined text where the current set and
            // block buffers begin; offset minus start indexes text.
            int setOffset = start;
            StringBuilder blockBuffer = new StringBuilder(20);
            int blockOffset = start;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                setBuffer.append(c);
                String probe = new String(setBuffer);
                int setFlag = -1;

                for (int j = 0; j < m_setNames.length; j++) {
                    Language.ElementSet set = m_language.getElementSet(m_setNames[j]);
                    // pred is the character before the buffered token and succ the one after the
                    // current character; the edges of the region count as newlines, so a token
                    // touching the edge is delimited there.
                    char pred = (setOffset == start) ? '\n' : text.charAt(setOffset - start - 1);
                    char succ = (i == text.length() - 1) ? '\n' : text.charAt(i + 1);
                    // The code treats 1 as a complete element, 0 as a token still growing and -1
                    // as no match.
                    int indicator = set.getElementIndicator(probe, pred, succ);

                    if (indicator != -1) {
                        if (indicator == 1) {
                            // A complete match is accepted only between non-alphanumeric
                            // neighbours; with a word character after it, it is downgraded to 0 so
                            // the buffer keeps growing, and with one before it the match is
                            // dropped.
                            if (isNonAlphanumeric(pred)) {
                                if (isNonAlphanumeric(succ)) {
                                    // Offsets past eo are shifted by el so the Position lands on
                                    // the same character in the document; in the example above,
                                    // joined offset 16 becomes 19.
                                    int pos =
                                            setOffset + ((event.getType() == DocumentEvent.EventType.REMOVE) && (setOffset > eo) ? el : 0);
                                    startIndex =
                                            addItemToList(list, m_setNames[j], probe, doc.createPosition(pos), SET,
                                                    startIndex);
                                    // After a match the set buffer restarts at the next character,
                                    // and the break skips the remaining sets.
                                    setOffset = start + i + 1;
                                    setBuffer.setLength(0);
                                    break;
                                }
                                indicator = 0;
                            }
                            else {
                                indicator = -1;
                            }
                        }
                        if (setFlag < indicator) {
                            setFlag = indicator;
                        }
                    }
                }
                // No set accepts the buffer even as a beginning, so set scanning restarts after
                // this character.
                if (setFlag == -1) {
                    setOffset = start + i + 1;
                    setBuffer.setLength(0);
                }
                blockBuffer.append(c);
                int blockFlag = -1;
                probe = new String(blockBuffer);
                // Maps each block name whose prefix or suffix completes at this character to that
                // token; it is rebuilt for every character.
                Hashtable<String, String> candidates = new Hashtable<String, String>();
                for (int j = 0; j < m_blockNames.length; j++) {
                    int indicator = -1;
                    Language.Block block = m_language.getBlock(m_blockNames[j]);
                    String prefix = block.getPrefix();

                    if (prefix != null) {
                        // Case one: the buffer is, or starts with, the prefix (a match held back
                        // earlier by BLOCK_PREFIX). The prefix must be unescaped and at a line
                        // start when the block requires one, and a prefix ending in whitespace
                        // needs a word break or the text end after it.
                        if ((((prefix.equals(probe)) && !isCharEscaped(text, blockOffset - start,
                                block.getEscapeChar())) || (probe.startsWith(prefix)
                                && !isCharEscaped(text, i - probe.length() + 1, block.getEscapeChar())
                        ))
                                && (!block.canStartAtNewLineOnly() || isNewLine(text, blockOffset - start))
                                && !(block.prefixEndsWithWhiteSpace() && !((blockOffset - start + prefix.length() > text.length()
                                - 1) || isWordBreak(text.charAt(blockOffset - start + prefix.length()))))) {
                            indicator = BLOCK_START_OR_END;
                            updateCandidates(candidates, m_blockNames[j], prefix);
                        }
                        else {
                            // Case two: the prefix closes the buffer after other leading
                            // characters; blockOffset is moved back to where the prefix begins.
                            if (probe.endsWith(prefix) && !isCharEscaped(text, i - prefix.length() + 1, block.getEscapeChar())
                                    && (!block.canStartAtNewLineOnly() || isNewLine(text, i - prefix.length() + 1)) && !(
                                    block.prefixEndsWithWhiteSpace()
                                            && !((i == text.length() - 1) || isWordBreak(text.charAt(i + 1))))
                                    ) {
                                indicator = BLOCK_START_OR_END;
                                updateCandidates(candidates, m_blockNames[j], prefix);
                                blockOffset = start + i - prefix.length() + 1;
                            }
                            else {
                                // Case three: the buffer is a proper beginning of the prefix, so
                                // more characters are collected.
                                if (prefix.startsWith(probe) && !isCharEscaped(text, blockOffset - start, block.getEscapeChar()) &&
                                        (!block.canStartAtNewLineOnly() || isNewLine(text, i - prefix.length() + 1)) && !prefix
                                        .equals(probe)) {
                                    indicator = BLOCK_PREFIX;
                                }
                            }
                        }
                    }
                    // The highest indicator wins. With prefixes < and <!--, the buffers < and <!-
                    // add nothing because the longer prefix reports 1; at <!-- both complete and
                    // updateCandidates keeps only <!--.
                    if (blockFlag < indicator) {
                        blockFlag = indicator;
                    }
                }
                if (blockFlag == BLOCK_START_OR_END) {
                    Enumeration<String> names = candidates.keys();
                    while (names.hasMoreElements()) {
                        String name = names.nextElement();
                        Language.Block block = m_language.getBlock(name);
                        String prefix = block.getPrefix();
                        String suffix = block.getSuffix();
                        boolean offsetDifferentFromEnd = ((prefix != null) && !prefix.equals(suffix));
                        int pos =
                                blockOffset + ((event.getType() == DocumentEvent.EventType.REMOVE) && (blockOffset > eo) ? el : 0);
                        // Start entries are placed at the first character of the prefix.
                        startIndex =
                                addItemToList(list, name, prefix, doc.createPosition(pos),
                                        offsetDifferentFromEnd ? BLOCK_START : BLOCK_START_OR_END, startIndex);

                        // For nesting blocks the stack depth counts open starts, and only its
                        // emptiness is checked below; other blocks are flagged open.
                        if (offsetDifferentFromEnd) {
                            Stack<Integer> blockStack = (Stack<Integer>) blockStacks.get(name);
                            if (blockStack != null) {
                                blockStack.push(startIndex);
                            }
                        }
                        else {
                            blockStacks.put(name, Boolean.TRUE);
                        }
                    }
                    // Resetting the flag lets the buffer restart after this character, unless the
                    // suffix scan below raises it again.
                    blockFlag = -1;
                    candidates.clear();
                }
                for (int j = 0; j < m_blockNames.length; j++) {
                    int indicator = -1;
                    Language.Block block = m_language.getBlock(m_blockNames[j]);
                    String prefix = block.getPrefix();
                    String suffix = block.getSuffix();
                    boolean offsetDifferentFromEnd = ((prefix != null) && !prefix.equals(suffix));

                    // Suffixes are looked for only in nesting blocks with an open start; a
                    // toggling block closes through another BLOCK_START_OR_END entry from the
                    // prefix scan.
                    if (offsetDifferentFromEnd) {
                        Stack blockStack = (Stack) blockStacks.get(m_blockNames[j]);
                        if (!blockStack.empty()) {
                            if (suffix != null) {
                                // A suffix completes when the buffer equals it (unescaped and, for
                                // a suffix starting with whitespace, after a word break or at the
                                // region start) or when it ends the buffer unescaped.
                                if (((suffix.equals(probe)) && !isCharEscaped(text, blockOffset - start, block.getEscapeChar()) &&
                                        (!block.suffixStartsWithWhiteSpace() || (blockOffset - start < 1) || isWordBreak(
                                                text.charAt(blockOffset - start - 1)))) || (probe.endsWith(suffix) && !isCharEscaped(text,
                                        i - suffix.length() + 1, block.getEscapeChar()))) {
                                    indicator = BLOCK_START_OR_END;
                                    updateCandidates(candidates, m_blockNames[j], suffix);
                                }
                                else {
                                    // The buffer is a proper beginning of the suffix, so scanning
                                    // continues.
                                    if (suffix.startsWith(probe) && !isCharEscaped(text, blockOffset - start, block.getEscapeChar())
                                            && !suffix.equals(probe)) {
                                        indicator = BLOCK_PREFIX;
                                    }
                                }
                            }
                            if (blockFlag < indicator) {
                                blockFlag = indicator;
                            }
                        }
                    }
                }
                if (blockFlag == BLOCK_START_OR_END) {
                    Enumeration<String> names = candidates.keys();
                    while (names.hasMoreElements()) {
                        String name = names.nextElement();
                        Language.Block block = m_language.getBlock(name);
                        String prefix = block.getPrefix();
                        String suffix = block.getSuffix();
                        boolean offsetDifferentFromEnd = ((prefix != null) && !prefix.equals(suffix));
                        // End entries sit at the suffix's last character, not its first, which is
                        // why CodeView styles through start + 1 of an end entry.
                        int pos = start + i +
                                ((event.getType() == DocumentEvent.EventType.REMOVE) && ((start + i) > eo) ? el : 0);
                        Stack blockStack = null;

                        if (offsetDifferentFromEnd) {
                            blockStack = (Stack) blockStacks.get(name);
                        }
                        else {
                            blockStacks.put(name, Boolean.FALSE);
                        }
                        // A non-nesting block always gets the entry; a nesting block gets it only
                        // while a start is open, and then closes the innermost one by popping.
                        if ((blockStack == null) || !blockStack.empty()) {
                            startIndex = addItemToList(list, name, suffix, doc.createPosition(pos),
                                    offsetDifferentFromEnd ? BLOCK_END : BLOCK_START_OR_END, startIndex);
                        }
                        if ((blockStack != null) && !blockStack.empty()) {
                            blockStack.pop();
                        }
                    }
                    blockFlag = -1;
                }
                // Nothing is pending, so the block buffer and blockOffset restart after this
                // character.
                if (blockFlag == -1) {
                    blockOffset = start + i + 1;
                    blockBuffer.setLength(0);
                }
                // Each newline becomes a PARAGRAPH entry at its own offset and clears both
                // buffers, so no set or block token is matched across a line break.
                if (c == '\n') {
                    int pos =
                            start + i + ((event.getType() == DocumentEvent.EventType.REMOVE) && ((start + i) > eo) ? el : 0);
                    startIndex = addItemToList(list, "paragraph", null, doc.createPosition(pos), PARAGRAPH, startIndex);
                    setOffset = start + i + 1;
                    setBuffer.setLength(0);
                    blockOffset = start + i + 1;
                    blockBuffer.setLength(0);
                }
            }

            // collect the elements inserted between listIndex and startIndex for undo/redo
            CodeElement[] added = new CodeElement[startIndex - listIndex];
            // Every added item moved startIndex one past itself, so listIndex..startIndex-1 is
            // exactly the new run; e.g. three items inserted at index 4 fill 4..6 and leave
            // startIndex at 7.
            for (int i = listIndex; i < startIndex; i++) {
                added[i - listIndex] = list.getElementAt(i);
            }


            // Attached to a DefaultDocumentEvent, the edit is undone together with the text
            // change; other event types get no list edit.
            ElementListEdit edit = new ElementListEdit(list, listIndex, removed, added);

            // Store element modification for undo management
            if (event instanceof AbstractDocument.DefaultDocumentEvent) {
                ((AbstractDocument.DefaultDocumentEvent) event).addEdit(edit);
            }
        }
        catch (BadLocationException e) {
            // A bad offset is logged; entries already removed or added stay as they are, and no
            // edit is recorded.
            ErrorLogger.exception("CodeParser.parse()", e);
        }
    }

    /**
     * Compares the new token with one existing entry: a longer existing token rejects it, a
     * shorter one is removed, and equal lengths keep both names.
     */
    private void updateCandidates(Hashtable<String, String> candidates, String block, String element) {
        Enumeration<String> names = candidates.keys();

        if (names.hasMoreElements()) {
            String name = names.nextElement();
            String candidate = candidates.get(name);

            if (candidate.length() > element.length()) {
                return;
            }
            if (candidate.length() < element.length()) {
                candidates.remove(name);
            }
        }
        candidates.put(block, element);
    }

    /**
     * The value passed as index is the element flag. An out-of-range startIndex appends, otherwise
     * the item is inserted there; the result is one past the new entry, e.g. inserting at 2
     * returns 3, and appending to a list of 5 returns 6.
     */
    private int addItemToList(ElementList list, String name, String item, Position pos, int index, int startIndex) {
        if ((startIndex < 0) || (startIndex >= list.count())) {
            list.addElement(name, item, pos, index);
            startIndex = list.count();
        }
        else {
            list.insertElementAt(name, item, pos, index, startIndex);
            startIndex++;
        }
        return startIndex;
    }


    /**
     * Characters in the list count as delimiters; unlike isWordBreak the list includes the
     * underscore, and any character not listed, letters and digits included, counts as
     * alphanumeric.
     */
    public boolean isNonAlphanumeric(char c) {
        String breaks = "\"'!\u00c2\u00a7$%&/()=?{[]}\\*+#,;.:-\u00c2\u00b4`^\u00c2\u00b0<>|@~_ \t\n\"\0";
        return breaks.indexOf(c) >= 0;
    }

    /**
     * Walks back from pos over whitespace and is true on reaching the text start, a newline or a
     * semicolon; e.g. in "a;  x" offset 4 counts as a line start.
     */
    public boolean isNewLine(String text, int pos) {
        while (pos > 0 && text.charAt(pos - 1) != '\n' && text.charAt(pos - 1) != ';') {
            if (!Character.isWhitespace(text.charAt(pos - 1))) {
                return false;
            }
            pos--;
        }
        return true;
    }

    /**
     * A character is escaped when the one before it is the escape character and that one is not
     * itself escaped; with a backslash, a quote after two backslashes is not escaped, after three
     * it is.
     */
    private boolean isCharEscaped(String text, int index, char esc) {
        return (index > 0) && (text.charAt(index - 1) == esc) && !isCharEscaped(text, index - 1, esc);
    }

    /**
     * Word delimiters; the underscore is not among them, so it joins words.
     */
    public boolean isWordBreak(char c) {
        String breaks = "\"'!\u00c2\u00a7$%&/()=?{[]}\\*+#,;.:-\u00c2\u00b4`^\u00c2\u00b0<>|@~ \t\n\"\0";
        return breaks.indexOf(c) >= 0;
    }

    /**
     * True when no character is a word break, and so also for an empty string.
     */
    public boolean isProperWord(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isWordBreak(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grows the range both ways from position until a word break or the text edge; e.g. "foo bar"
     * at 5 gives "bar", and a position between two breaks gives the empty string.
     */
    public String getWordAtPosition(String text, int position) {
        int back = position;
        int forward = position;

        boolean wordStartFound = false;
        boolean wordEndFound = false;
        do {
            if (!wordEndFound && forward < text.length() && !isWordBreak(text.charAt(forward))) {
                forward++;
            }
            else {
                wordEndFound = true;
            }
            if (!wordStartFound && back > 0 && !isWordBreak(text.charAt(back - 1))) {
                back--;
            }
            else {
                wordStartFound = true;
            }

        }
        while (!(wordStartFound && wordEndFound));
        return text.substring(back, forward);
    }

    /**
     * Same walk as getWordAtPosition, but isProcNameBreak lets dots through, so "pkg.proc" comes
     * back whole.
     */
    public String getProcNameAtPosition(String text, int position) {
        int back = position;
        int forward = position;

        boolean procnameStartFound = false;
        boolean procnameEndFound = false;
        do {
            if (!procnameEndFound && forward < text.length() && !isProcNameBreak(text.charAt(forward))) {
                forward++;
            }
            else {
                procnameEndFound = true;
            }
            if (!procnameStartFound && back > 0 && !isProcNameBreak(text.charAt(back - 1))) {
                back--;
            }
            else {
                procnameStartFound = true;
            }

        }
        while (!(procnameStartFound && procnameEndFound));
        return text.substring(back, forward);
    }

    /**
     * Same list as isWordBreak without the dot.
     */
    public boolean isProcNameBreak(char c) {
        String breaks = "\"'!\u00c2\u00a7$%&/()=?{[]}\\*+#,;:-\u00c2\u00b4`^\u00c2\u00b0<>|@~ \t\n\"\0";
        return breaks.indexOf(c) >= 0;
    }
} //end of class codeParser
