package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Color;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * A language-specific description. This class holds data of a programming
 * language (or some other structured format like XML) and can provide it for
 * use in a syntax highlighting engine.
 * <p>
 * A language can consist of two parts: A set of so-called <i>language
 * definitions</i> (see <code>ElementSet</code>) and a set
 * of so-called <i>block definitions</i> (see <code>Block</code>).
 * </p>
 * <p>
 * This class is only a container for language rules and methods to manage them
 * and does not evaluate rules while user is editing text. The rules can be
 * applied to objects of type <code>StyleContext</code> (see <code>loadStyles</code>).
 * </p>
 * <p>
 * The rules are read from the resource
 * <code>siemens/DirXjdiscover/api/swing/codeEditor/configuration/NAME.properties</code>,
 * where <code>NAME</code> is the upper-cased language name. Each property key
 * has the format
 * </p>
 * <p>
 * <code>itemType.name.attribute</code>
 * </p>
 * <p>
 * where <code>itemType</code> is one of <code>ElementSet</code>,
 * <code>Block</code> or <code>AddOn</code>. Underscores in the key are replaced
 * by spaces. An element set named <code>Number</code> recognizes numbers; all
 * other element sets are lists of elements added by attributes starting with
 * <code>Element</code>. The blocks <code>Brace</code>, <code>Bracket</code> and
 * <code>Parenthesis</code> are predefined.
 * </p>
 * <p>
 * Following attributes can occur:
 * </p>
 * <table>
 * <tr><td><i>Foreground</i></td><td>The <b>foreground</b> color.</td></tr>
 * <tr><td><i>Background</i></td><td>The <b>background</b> color.</td></tr>
 * <tr><td><i>Bold</i></td><td>Indicates if the item is bold.</td></tr>
 * <tr><td><i>Italic</i></td><td>Indicates if the item is italic.</td></tr>
 * <tr><td><i>Underlined</i></td><td>Indicates if the item is underlined.</td></tr>
 * <tr><td><i>Predecessors</i></td><td>Characters which may precede an element
 * of an element list.</td></tr>
 * <tr><td><i>Successors</i></td><td>Characters which may follow an element of
 * an element list.</td></tr>
 * <tr><td><i>AllowedBreakCharacters</i></td><td>Break characters which must
 * not separate elements of an element list.</td></tr>
 * <tr><td><i>Prefix</i></td><td>A prefix which starts the block.</td></tr>
 * <tr><td><i>PrefixEndsWithWhiteSpace</i></td><td>Indicates if the prefix is
 * bounded by a white space from the next character.</td></tr>
 * <tr><td><i>Suffix</i></td><td>A suffix which ends the block.</td></tr>
 * <tr><td><i>SuffixStartsWithWhiteSpace</i></td><td>Indicates if the suffix is
 * bounded by a white space from the previous character.</td></tr>
 * <tr><td><i>StartsAtNewLineOnly</i></td><td>Indicates if the block can start
 * at line start only.</td></tr>
 * <tr><td><i>EscapeChar</i></td><td>The character escaping prefix and suffix
 * within the block.</td></tr>
 * <tr><td><i>CodeResolver</i></td><td>Class name of a <code>CodeResolver</code>
 * for the block.</td></tr>
 * <tr><td><i>Transparent</i></td><td>Indicates that the document's default
 * style should be used for the block.</td></tr>
 * </table>
 * <p>
 * <b>Values:</b> Colors are defined either as three values separated by commas
 * (R,G,B, each in the range of 0 to 255) or as <code>$key</code>, which is
 * resolved with <code>UIManager.getColor(key)</code>. Boolean properties must be
 * defined as strings <code>true</code> or <code>false</code>.
 * </p>
 */
public class Language {
    /**
     * Brace block identifier.
     */
    public final static String KEY_BRACE = "Brace";

    /**
     * Bracket block identifier.
     */
    public final static String KEY_BRACKET = "Bracket";

    /**
     * Parenthesis block identifier.
     */
    public final static String KEY_PARENTHESIS = "Parenthesis";

    /**
     * Numbers element set identifier.
     */
    public final static String KEY_NUMBER = "Number";

    /**
     * This class describes a block which is opened by a prefix and closed by
     * a suffix (e.g. comments, strings, ...).
     *
     */
    public static class Block {
        // Members
        private String m_prefix = "";
        private boolean m_prefixEndsWithWhiteSpace = false;
        private String m_suffix = "";
        private boolean m_suffixStartsWithWhiteSpace = false;
        private boolean m_canStartAtNewLineOnly = false;
        /**
         * The value 0 marks a block without an escape character.
         */
        private char m_escapeChar = (char)0;
        private ElementAttributes m_attrs = new ElementAttributes(DefaultColor.BLACK, DefaultColor.WHITE, false, false, false, false);
        private CodeResolver m_resolver = null;
        private Object m_applData = null;
        private boolean m_isResolverInitialized = false;

        /**
         * Constructor. Both, {@code prefix} and {@code suffix} may contain many
         * characters (e.g. comment start "/&#042;" or comment end "*&#47;").
         * If <code>canStartAtNewLineOnly</code> is <code>true</code>,
         * then this block can only start at logical line start.
         *
         * @param prefix                    prefix of block (for example "{"), ignored if <code>null</code>
         * @param suffix                    suffix of block (for example "}"), ignored if <code>null</code>
         * @param canStartAtNewLineOnly     can block only start at line start
         * @param escapeChar                character escaping prefix or suffix
         */
        public Block(String prefix, String suffix, boolean canStartAtNewLineOnly, char escapeChar) {
            // A null prefix or suffix keeps the empty default.
            if (prefix != null) {
                m_prefix = prefix;
            }
            if (suffix != null) {
                m_suffix = suffix;
            }
            m_canStartAtNewLineOnly = canStartAtNewLineOnly;
            m_escapeChar = escapeChar;
        }

        /**
         * Constructor without arguments.
         */
        public Block() {
            // This gives a block with an empty prefix and suffix, no line-start restriction and no
            // escape character.
            this(null, null, false, (char)0);
        }

        /**
         * Returns the attributes of this block. The defaults are
         * <i>foreground=DefaultColor.BLACK, background=DefaultColor.WHITE</i>
         * and all flags <code>false</code>.
         *
         * @return      the element attributes
         */
        public ElementAttributes getAttributes() {
            return m_attrs;
        }

        /**
         * Sets the attributes of this block to the specified ones.
         *
         * @param attrs new attributes (only for whole block)
         */
        public void setAttributes(ElementAttributes attrs) {
            m_attrs = attrs;
        }

        /**
         * Returns the prefix of this block.
         *
         * @return      prefix (maybe two or more chars; e.g. <code>/*</code>)
         */
        public String getPrefix() {
            return m_prefix;
        }

        /**
         * Sets the specified prefix. If prefix is <code>null</code>, nothing
         * happens. Maybe two or more chars (e.g. <code>/*</code>).
         *
         * @param prefix The prefix.
         */
        public void setPrefix(String prefix) {
            if (prefix != null) {
                m_prefix = prefix;
            }
        }

        /**
         * Indicates if prefix is bounded by a white space from the next
         * character. (A white space is for example a space char, tab char or
         * newline char).
         *
         * @return  indicates if prefix ends with a white space or not
         */
        public boolean prefixEndsWithWhiteSpace() {
            return m_prefixEndsWithWhiteSpace;
        }

        /**
         * Sets whether the prefix must end with a white space.
         *
         * @param b next character after prefix ends with a white space or not
         */
        public void setPrefixEndsWithWhiteSpace(boolean b) {
            m_prefixEndsWithWhiteSpace = b;
        }

        /**
         * Returns the suffix.
         *
         * @return      suffix (maybe two or more chars; e.g. <code>*&#47;</code>)
         */
        public String getSuffix() {
            return m_suffix;
        }

        /**
         * Sets the specified suffix. If suffix is <code>null</code>, nothing
         * happens. Maybe two or more chars (e.g. <code>*&#47;</code>).
         *
         * @param suffix The suffix.
         */
        public void setSuffix(String suffix) {
            if (suffix != null) {
                m_suffix = suffix;
            }
        }

        /**
         * Indicates if suffix is bounded by a white space from the previous
         * character. (A white space is for example a space char, tab char or
         * newline char).
         *
         * @return      indicates if suffix starts with a white space or not
         */
        public boolean suffixStartsWithWhiteSpace() {
            return m_suffixStartsWithWhiteSpace;
        }

        /**
         * Sets whether the suffix must start with a white space.
         *
         * @param b     character before suffix is a white space or not
         */
        public void setSuffixStartsWithWhiteSpace(boolean b) {
            m_suffixStartsWithWhiteSpace = b;
        }

        /**
         * Indicates if this block is able to start only at logical line start
         * (i.e. <code>m_prefix</code> can occur only at first character of a line,
         * ignoring white spaces).
         *
         * @return      <code>true</code> if element may start only at logical line start
         */
        public boolean canStartAtNewLineOnly() {
            return m_canStartAtNewLineOnly;
        }

        /**
         * Sets if this block is able to start only at logical line start.
         *
         * @param b     <code>true</code> if <code>m_prefix</code> can occur only at line start
         */
        public void setCanStartAtNewLineOnly(boolean b) {
            m_canStartAtNewLineOnly = b;
        }

        /**
         * Returns the character that escapes prefix or suffix within the block.
         * The value 0 means no escape character.
         *
         * @return      the escape character
         */
        public char getEscapeChar() {
            return m_escapeChar;
        }

        /**
         * Sets the character that escapes prefix or suffix within the block.
         * The value 0 means no escape character.
         *
         * @param c     the escape character
         */
        public void setEscapeChar(char c) {
            m_escapeChar = c;
        }

        /**
         * Returns the code resolver object for this particular block.
         *
         * @return      the appropriate code resolver for this block element (maybe <code>null</code> if none)
         */
        public CodeResolver getResolver() {
            return m_resolver;
        }

        /**
         * Creates a new resolver object for this block from <code>className</code>.
         * If the class cannot be instantiated, nothing changes.
         *
         * @param className             name of a class that implements interface <code>CodeResolver</code>
         * @param applicationData       data passed to <code>initialize</code> of the resolver
         */
        public void createResolver(String className, Object applicationData) {
            try {
                // Any failure, including a class that is not a CodeResolver, is swallowed. The
                // resolver and its data then stay unchanged. The data is set only after successful
                // instantiation.
                m_resolver = (CodeResolver)Class.forName(className).newInstance();
                m_applData = applicationData;
            }
            catch (Exception exc) {
            }
        }

        /**
         * Invokes <code>finalize</code> on the <code>CodeResolver</code> object and marks it
         * as not initialized, so that the next call to <code>isResolveable</code> initializes it again.
         */
        public void resetCodeResolver() {
            // This requires a resolver; with none, m_resolver is null and the call throws
            // NullPointerException.
            m_resolver.finalize();
            m_isResolverInitialized = false;
        }

        /**
         * Returns if this block element can be resolved also. Initialization of a
         * code resolver is made in the first call as well (see <code>initialize</code>
         * of <code>CodeResolver</code>).
         *
         * @return      <code>true</code> if there is a working resolver object
         */
        public boolean isResolveable() {
            // While initialize returns false, every call tries again. Once it succeeds, later
            // calls return true without initializing.
            if (! m_isResolverInitialized && m_resolver != null) {
                m_isResolverInitialized = m_resolver.initialize(m_applData);
            }
            return m_isResolverInitialized;
        }

        /**
         * Resolves the code in <code>source</code> with the code resolver, if it is
         * initialized.
         *
         * @param source        text to resolve
         * @return              resolved text, or <code>source</code> if the resolver is not initialized
         */
        public String getResolvedText(String source) {
            // This does not initialize the resolver. Until isResolveable has returned true, the
            // source comes back unchanged.
            return m_isResolverInitialized ? m_resolver.resolve(source) : source;
        }
    }

    /**
     * This class describes a specific brace block.
     *
     */
    public class BraceBlock extends Block {
        /**
         * Constructor which sets "{" as prefix, "}" as suffix and "\" as
         * escape character.
         */
        public BraceBlock() {
            // This is an inner class, so an instance exists only through an enclosing Language, as
            // created in addProperty.
            super("{", "}", false, '\\');
        }
    }

    /**
     * <p>This class describes a specific bracket block.</p>
     *
     */
    public class BracketBlock extends Block {
        /**
         * Constructor which sets "[" as prefix, "]" as suffix and "\" as
         * escape character.
         */
        public BracketBlock() {
            super("[", "]", false, '\\');
        }
    }

    /**
     * <p>This class describes a specific parenthesis block.</p>
     *
     */
    public class ParenthesisBlock extends Block {
        /**
         * Constructor which sets "(" as prefix, ")" as suffix and "\" as
         * escape character.
         */
        public ParenthesisBlock() {
            super("(", ")", false, '\\');
        }
    }

    /**
     * <p>This interface describes a set of elements that have the same (style)
     * attributes and could be recognized by the semantics of an application
     * process, for example, the content of these elements equal one of multiple
     * predefined strings.</p>
     *
     */
    public interface ElementSet {
        /**
         * probe is not recognized by this element set
         */
        final int NOPREFIX = -1;

        /**
         * probe is a possible part of an element of this type
         */
        final int PREFIX = 0;

        /**
         * probe is an element of this type
         */
        final int ELEMENT = 1;

        /**
         * Returns the attributes of this element set.
         *
         * @return      the element attributes.
         */
        ElementAttributes getAttributes();

        /**
         * Returns {@code NOPREFIX} if <code>probe</code> is not recognized by
         * this element set implementation. Otherwise it returns
         * if <code>probe</code> is a member of this element
         * set ({@code ELEMENT}) or a possible part of such a
         * member ({@code PREFIX}).
         *
         * @param probe              element to probe (e.g. "H")
         * @param predecessor        predecessor character which has preceded this probed element (e.g. the space '&#32;' before "H")
         * @param successor          successor character which follows this probed element
         * @return                   value of the {@code final int} constants described above
         */
        int getElementIndicator(String probe, char predecessor, char successor);
    }

    /**
     * <p>This class describes a set of elements that have the same (style)
     * attributes and could be recognized by the semantics of an application
     * process, for example, the content of these elements equal one of multiple
     * predefined strings. This is the most common implementation of this
     * interface used for word-wise definitions of computer languages.</p>
     *
     */
    protected static class ElementList implements ElementSet {
        // Members
        private String m_elements = "\n";
        private String[] m_elementArray = new String[0];
        private String m_predecessors = null;
        private String m_successors = null;
        private String m_breakChars = null;
        private ElementAttributes m_attrs = new ElementAttributes(DefaultColor.NAVY, DefaultColor.WHITE, false, false, false, false);

        /**
         * Adds an element to this list.
         */
        protected void addElement(String element) {
            // Append to array and sort it...
            String[] newArray = new String[m_elementArray.length + 1];
            // With an empty array there is nothing to copy, and the new element becomes the only
            // entry.
            if (m_elementArray.length > 0) {
                System.arraycopy(m_elementArray, 0, newArray, 0, m_elementArray.length);
            }
            newArray[m_elementArray.length] = element;
            m_elementArray = newArray;
            // Members are kept in case-insensitive order, so indexOf in getElementIndicator
            // reports the first match in that order.
            Arrays.sort(m_elementArray, String.CASE_INSENSITIVE_ORDER);
            // Create full catenated string (needed for quick String search)...
            m_elements = "\n";
            for (String s : m_elementArray) {
                // Each member is followed by "\n". An element containing a newline would appear as
                // two members here.
                m_elements = m_elements + s + "\n";
            }
        }

        /**
         * Returns the attributes of this element set. The defaults are
         * <i>foreground=DefaultColor.NAVY, background=DefaultColor.WHITE</i>
         * and all flags <code>false</code>.
         *
         * @return      the element attributes
         */
        public ElementAttributes getAttributes() {
            return m_attrs;
        }

        /**
         * Sets the attributes of this element set to the specified ones.
         *
         * @param attrs new attributes (only for whole set)
         */
        public void setAttributes(ElementAttributes attrs) {
            m_attrs = attrs;
        }

        /**
         * Returns all allowed predecessor characters of members of this
         * element set (maybe <code>null</code>). The characters
         * are concatenated to one string without separation character (e.g.
         * "{,(").
         *
         * @return      all allowed predecessor characters of instances of this element set
         */
        public String getPredecessors() {
            return m_predecessors;
        }

        /**
         * Sets all allowed predecessor characters of members of this
         * element set (maybe <code>null</code>). The characters
         * are concatenated to one string without separation character (e.g.
         * "{,(").
         *
         * @param predecessors  characters which may precede elements
         */
        public void setPredecessors(String predecessors) {
            m_predecessors = predecessors;
        }

        /**
         * Returns all allowed successor characters of members of this
         * element set (maybe <code>null</code>). The characters
         * are concatenated to one string without separation character (e.g.
         * "}.").
         *
         * @return      all allowed successor characters of instances of this element set
         */
        public String getSuccessors() {
            return m_successors;
        }

        /**
         * Sets all allowed successor characters of members of this element
         * set (maybe <code>null</code>). The characters
         * are concatenated to one string without separation character (e.g.
         * "}.").
         *
         * @param  successors   characters which may follow elements
         */
        public void setSuccessors(String successors) {
            m_successors = successors;
        }

        /**
         * Indicates if <code>probe</code> is a member of this element set or a
         * possible part of such a member. Additional parameters provide the
         * predecessor and successor character of instance possibly represented
         * by the <code>probe</code>.
         *
         * @param  probe          element to probe (e.g. "H")
         * @param  predecessor    predecessor character which has preceded this probed element (e.g. the '&#32;' char of " H")
         * @param  successor      successor character which follows this probed element
         * @return                {@value #NOPREFIX} if <code>probe</code> is not recognized by this element set implementation.<br>
         *                        {@value #PREFIX} if matched probe is a possible part of an element in the rule.<br>
         *                        {@value #ELEMENT} if the matched probe is a correct element of the rule.
         */
        @Override
        public int getElementIndicator(String probe, char predecessor, char successor) {
            // Every member is delimited by "\n" inside m_elements, so a newline probe would match
            // at every separator.
            if (probe.equals("\n")) {
                // Newline is not recognized in this context...
                return NOPREFIX;
            }
            String p = String.valueOf(predecessor);
            // m_elements starts and ends with "\n" and separates members with it, so searching for
            // "\n" + probe finds a member that begins with probe. Example: members "if" and "int"
            // give "\nif\nint\n". Probe "i" is found at index 0, and the character at 0 + 1 + 1 is
            // 'f', so the probe is only a prefix. For probe "if" the character at 0 + 2 + 1 is
            // '\n', so the probe is a complete member.
            int index = m_elements.indexOf("\n" + probe);
            // A member match counts only when the predecessor is a separator that is not an
            // allowed break character. Otherwise the probe could be the tail of a longer word.
            if ((index >= 0) && containsDisallowedBreaks(p)) {
                // A member starts with probe and the predecessor is a break character...
                if (m_elements.charAt(index + probe.length() + 1) != '\n') {
                    // Found a prefix candidate...
                    return PREFIX;
                }
                String s = String.valueOf(successor);
                // A complete member is an ELEMENT only if the successor is a separator and no
                // longer member continues with that successor, or if the line ends. Example: with
                // members "int" and "integer", probe "int" followed by 'e' fails here, because
                // "\ninte" is present.
                if ((successor == '\n' || ! m_elements.contains("\n" + probe + s)) && containsDisallowedBreaks(s)) {
                    // Complete member followed by a break character, so it's an element...
                    return ELEMENT;
                }
                // A successor that is not a separator means the word may still grow, so the probe
                // is only a PREFIX.
                if (! containsDisallowedBreaks(s)) {
                    // Found a prefix candidate...
                    return PREFIX;
                }
            }
            else if (m_predecessors != null && m_predecessors.indexOf(predecessor) >= 0 && ! containsDisallowedBreaks(probe)) {
                // Probe can be an element (no separation ability) and fulfills restriction by predecessor chars...
                if (m_successors != null && m_successors.indexOf(successor) >= 0) {
                    return ELEMENT;
                }
                return PREFIX;
            }
            // Besides unmatched probes, this is also reached when the successor is a separator but
            // a longer member continues with it. Example: members "a" and "a.b", probe "a"
            // followed by '.'.
            return NOPREFIX;
        }

        /*
         * Indicates if probe contains at least one character which acts as a separation instruction
         * (i.e. one that should not appear within elements) and is not an allowed break character.
         */
        private boolean containsDisallowedBreaks(String probe) {
            // Every character in this list separates elements unless it also appears in
            // m_breakChars.
            String breaks = "\"'!\u00c2\u00a7$%&/()=?{[]}\\*+#,;.:\u00c2\u00b4`^\u00c2\u00b0<>|_- \t\n\0\"";
            for (int i = 0; i < breaks.length(); i++) {
                if ((probe.indexOf(breaks.charAt(i))) >= 0) {
                    // With m_breakChars null, every listed character separates. Example:
                    // m_breakChars "." lets "a.b" count as one word, while "a b" still contains a
                    // separator.
                    if ((m_breakChars == null) || (m_breakChars.indexOf(breaks.charAt(i)) == -1)) {
                        return true;
                    }
                }
            }
            // An empty probe contains no separator and yields false.
            return false;
        }

        /**
         * Returns the break characters which must not separate elements of this
         * element list. The characters are concatenated to one string without
         * separation character (e.g. " [.").
         *
         * @return      the allowed break characters of this element set
         */
        public String getAllowedBreakCharactersAsString() {
            return m_breakChars;
        }

        /**
         * Sets the break characters which must not separate elements of this
         * element list. The characters are concatenated to one string without
         * separation character (e.g. " [.").
         *
         * @param chars     the characters which shouldn't separate elements
         */
        public void setAllowedBreakCharactersAsString(String chars) {
            m_breakChars = chars;
        }
    }

    /**
     * <p>This implementation of <tt>ElementSet</tt> indicates that a given
     * probe is a valid number or not.</p>
     *
     */
    protected static class Numbers implements ElementSet {
        // Members
        private ElementAttributes m_attrs = new ElementAttributes(DefaultColor.BLUE, DefaultColor.WHITE, false, false, false, false);

        /**
         * Returns the attributes of this element set. The defaults are
         * <i>foreground=DefaultColor.BLUE, background=DefaultColor.WHITE</i>
         * and all flags <code>false</code>.
         *
         * @return      the element attributes.
         */
        public ElementAttributes getAttributes() {
            return m_attrs;
        }

        /**
         * Sets the attributes of this element set to the specified ones.
         *
         * @param attrs         new attributes (only for whole set)
         */
        public void setAttributes(ElementAttributes attrs) {
            m_attrs = attrs;
        }

        /**
         * Detects whether this <code>probe</code> is a number or not with the aid
         * of {@code Float.parseFloat()}. Negative numbers are not recognized.
         *
         * @param probe              probe to check (e.g. "23")
         * @param predecessor        character preceding this probe (not used)
         * @param successor          character following this probe (not used)
         * @return                   {@link #ELEMENT} is returned if probe is a number not below 0.0, {@link #NOPREFIX} otherwise
         */
        @Override
        public int getElementIndicator(String probe, char predecessor, char successor) {
            try {
                // This code correctly identifies "," number separation as non-numbers...
                if (! (Float.parseFloat(probe) < 0.0f)) {
                    return ELEMENT;
                }
            }
            catch (Exception exc) {
                // returns NOPREFIX...
            }
            return NOPREFIX;
        }
    }

    /**
     * <p>This class describes the attributes of an element set or a block.</p>
     *
     */
    protected static class ElementAttributes {
        // Members
        private Color m_fg = DefaultColor.BLACK;
        private Color m_bg = DefaultColor.WHITE;
        private boolean m_isBold = false;
        private boolean m_isItalic = false;
        private boolean m_isUnderlined = false;
        private boolean m_isTransparent = false;

        /**
         * Constructor which allows to set all attributes at a single time.
         * A <code>null</code> color keeps the default color (black foreground,
         * white background).
         *
         * @param fg                    foreground color
         * @param bg                    background color
         * @param isBold                bold font attribute
         * @param isItalic              italic font attribute
         * @param isUnderlined          underlined font attribute
         * @param isTransparent         transparency attribute
         */
        public ElementAttributes(Color fg, Color bg, boolean isBold, boolean isItalic, boolean isUnderlined, boolean isTransparent) {
            // A null color keeps the field's default instead of storing null, so the getters never
            // return null.
            if (fg != null) {
                m_fg = fg;
            }
            if (bg != null) {
                m_bg = bg;
            }
            m_isBold = isBold;
            m_isItalic = isItalic;
            m_isUnderlined = isUnderlined;
            m_isTransparent = isTransparent;
        }

        /**
         * Constructor without arguments. This constructor is equal to a
         * call to
         *
         *  ElementAttributes(null, null, false, false, false, false)
         *
         */
        public ElementAttributes() {
            this(null, null, false, false, false, false);
        }

        /**
         * Returns the foreground color of this object.
         *
         * @return      the foreground color.
         */
        public Color getForeground() {
            return m_fg;
        }

        /**
         * Sets the specified foreground color (in case that the parameter is valid).
         *
         * @param foreground           new foreground color
         */
        public void setForeground(Color foreground) {
            if (foreground == null) {
                return;
            }
            m_fg = foreground;
        }

        /**
         * Returns the background color of this object.
         *
         * @return      the background color.
         */
        public Color getBackground() {
            return m_bg;
        }

        /**
         * Sets the specified background color (in case that the parameter is valid).
         *
         * @param background           new background color
         */
        public void setBackground(Color background) {
            if (background == null) {
                return;
            }
            m_bg = background;
        }

        /**
         * Returns the indicator for bold font property.
         *
         * @return      bold property
         */
        public boolean isBold() {
            return m_isBold;
        }

        /**
         * Sets the bold property to this object.
         *
         * @param b                    new bold property
         */
        public void setBold(boolean b) {
            m_isBold = b;
        }

        /**
         * Returns the indicator for italic font property.
         *
         * @return      italic property
         */
        public boolean isItalic() {
            return m_isItalic;
        }

        /**
         * Sets the italic property to this object.
         *
         * @param b                    new italic property
         */
        public void setItalic(boolean b) {
            m_isItalic = b;
        }

        /**
         * Returns the indicator for underlined font property.
         *
         * @return      underlined property.
         */
        public boolean isUnderlined() {
            return m_isUnderlined;
        }

        /**
         * Sets the underlined property to this object.
         *
         * @param b                    new underlined property
         */
        public void setUnderlined(boolean b) {
            m_isUnderlined = b;
        }

        /**
         * Returns the indicator if this object represents a transparent item.
         * Transparency means that the default colors of the document are used.
         *
         * @return      <code>true</code> if transparency is marked for this object
         */
        public boolean isTransparent() {
            return m_isTransparent;
        }

        /**
         * Sets the transparency property to this object.
         *
         * @param b                    new transparency property
         */
        public void setTransparent(boolean b) {
            m_isTransparent = b;
        }
    }

    // Members (filled while loading the language definition)...
    private final Hashtable<String, Block> m_blocks = new Hashtable<String, Block>();
    private final Hashtable<String, ElementSet> m_sets = new Hashtable<String, ElementSet>();

    // Keys of the language definition properties...
    final private static String KEY_ELEMENTSET = "ElementSet";
    final private static String KEY_BLOCK = "Block";
    final private static String KEY_ELEMENT = "Element";
    final private static String KEY_FOREGROUND = "Foreground";
    final private static String KEY_BACKGROUND = "Background";
    final private static String KEY_BOLD = "Bold";
    final private static String KEY_ITALIC = "Italic";
    final private static String KEY_UNDERLINED = "Underlined";
    final private static String KEY_PREFIX = "Prefix";
    final private static String KEY_SUFFIX = "Suffix";
    final private static String KEY_STARTSATNEWLINEONLY = "StartsAtNewLineOnly";
    final private static String KEY_PREFIXENDSWITHWS = "PrefixEndsWithWhiteSpace";
    final private static String KEY_SUFFIXSTARTSWITHWS = "SuffixStartsWithWhiteSpace";
    final private static String KEY_ESCAPECHAR = "EscapeChar";
    final private static String KEY_CODERESOLVER = "CodeResolver";
    final private static String KEY_ALLOWEDBREAKCHARACTERS = "AllowedBreakCharacters";
    final private static String KEY_TRANSPARENT = "Transparent";
    final private static String KEY_PREDECESSORS = "Predecessors";
    final private static String KEY_SUCCESSORS = "Successors";
    final private static String ADD_ON = "AddOn";

    // Other members...
    private String m_addOn = null;
    private String m_name = "text";
    private Object m_applicationData = null;

    /**
     * Constructor that creates a new language and sets all of its style and
     * control related rules defined in a <i>language file</i> for use by a
     * program's syntax coloring engine. Remember to call <code>loadStyles</code>
     * at a later moment in time or create the styles on base of member methods
     * of this class only.
     *
     * @param name                  programming language (i.e. name of language definition file)
     * @param applicationData       data to be used by a <code>CodeResolver</code>
     */
    public Language(String name, Object applicationData) {
        // This must be stored before loadProperties, because a CodeResolver key makes addProperty
        // pass m_applicationData to createResolver.
        m_applicationData = applicationData;
        // Loading runs while m_name still holds "text". A null name loads nothing and keeps "text"
        // as the name.
        loadProperties(name);
        if (name != null) {
            m_name = name;
        }
    }

    /**
     * Returns the name of this language (as specified in constructor), or
     * "text" if none was specified.
     *
     * @return      name of the language
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the add-on path defined in the language definition.
     *
     * @return      add-on path (null if none exists)
     */
    public String getAddOnPath() {
        return m_addOn;
    }

    /**
     * Creates a style for each block and each element set in the specified
     * context.
     *
     * @param context {@code StyleContext} object to be used to hold the styles.
     */
    public void loadStyles(StyleContext context) {
        // Load standard blocks...
        Enumeration<String> names = m_blocks.keys();
        // Hashtable keys come in no defined order, so styles are created in arbitrary order. Each
        // style is named after its block or set.
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            ElementAttributes attrs = m_blocks.get(name).getAttributes();
            createStyle(context, name, attrs);
        }
        // Load standard element sets...
        names = m_sets.keys();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            ElementAttributes attrs = m_sets.get(name).getAttributes();
            createStyle(context, name, attrs);
        }
    }

    /**
     * Returns all the names of the blocks as specified in the language
     * definition file. The number of blocks can be determined by the length
     * of the returned array.
     *
     * @return      block names
     */
    public String[] getBlockNames() {
        // Create and copy names of blocks...
        Enumeration<String> keys = m_blocks.keys();
        // The array is sized from the current count and filled in Hashtable key order.
        String[] blockNames = new String[m_blocks.size()];
        int index = 0;
        while (keys.hasMoreElements()) {
            blockNames[index] = keys.nextElement();
            index++;
        }
        return blockNames;
    }

    /**
     * Indicates whether <code>name</code> references a language block or not.
     * Helper method.
     *
     * @param name block name to probe
     * @return     <code>true</code> if parameter is a block name of this {@code Language}
     */
    public boolean isBlockName(String name) {
        return m_blocks.containsKey(name);
    }

    /**
     * Returns the block rule for the block <code>name</code>.
     *
     * @param name block name whose rule is to be returned
     * @return     {@code Block} object (maybe <code>null</code> if not exists)
     */
    public Block getBlock(String name) {
        return m_blocks.get(name);
    }

    /**
     * Returns all the names of the element sets as specified in the language
     * definition file. The number of element sets can be determined by the
     * length of the returned array.
     *
     * @return      element set names
     */
    public String[] getElementSetNames() {
        Enumeration<String> keys = m_sets.keys();
        String[] setNames = new String[m_sets.size()];
        int index = 0;
        while (keys.hasMoreElements()) {
            setNames[index] = keys.nextElement();
            index++;
        }
        return setNames;
    }

    /**
     * Indicates whether <code>name</code> references an element set or not.
     * Helper method.
     *
     * @param name element set name to probe
     * @return     <code>true</code> if parameter is an element set name of this {@code Language}
     */
    public boolean isElementSetName(String name) {
        return m_sets.containsKey(name);
    }

    /**
     * Returns the element set rule for the element set <code>name</code>.
     *
     * @param name element set name whose rule is to be resolved
     * @return     rule object (maybe <code>null</code> if not exists)
     */
    public ElementSet getElementSet(String name) {
        return m_sets.get(name);
    }

    /*
     * Creates a style for the specified attributes in the StyleContext,
     * based on the default style.
     */
    private Style createStyle(StyleContext context, String name, ElementAttributes attrs) {
        // Create a new empty style, based on the default one...
        Style style = context.addStyle(name, context.getStyle("default"));
        // A transparent item carries the "transparent" attribute and still receives any explicit
        // colors set in the else branch.
        if (attrs.isTransparent()) {
            style.addAttribute("transparent", true);
        }
        // This compares references. Only the identical Color.WHITE and Color.BLACK instances
        // match, and a color built by resolveColor from "255,255,255" is a new object. A style
        // whose attributes are all plain is marked transparent and gets no explicit colors or font
        // flags.
        if ((attrs.getBackground() == Color.WHITE) &&
                 (attrs.getForeground() == Color.BLACK) &&
                 ! attrs.isBold() && ! attrs.isItalic() && ! attrs.isUnderlined()) {
            // Default attributes only, so the style is transparent...
            style.addAttribute("transparent", true);
        }
        else {
            // Now attach all necessary properties to the style...
            StyleConstants.setForeground(style, attrs.getForeground());
            StyleConstants.setBackground(style, attrs.getBackground());
            StyleConstants.setBold(style, attrs.isBold());
            StyleConstants.setItalic(style, attrs.isItalic());
            StyleConstants.setUnderline(style, attrs.isUnderlined());
        }
        return style;
    }

    /*
     * Loads the properties from the specified language definition file and
     * adds each of them to the blocks and element sets.
     */
    private void loadProperties(String name) {
        // Without a name, no resource is read.
        if (name != null) {
            try {
                Properties props = new Properties();
                // The resource name uses the upper-cased language name, e.g. "xml" loads
                // "XML.properties". If the resource is missing, the stream is null and
                // Properties.load throws. The catch then leaves the language without blocks or
                // element sets.
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("siemens/DirXjdiscover/api/swing/codeEditor/configuration/" + name.toUpperCase() + ".properties")) {
                    props.load(in);
                }
                Enumeration<Object> propNames = props.keys();
                // Properties enumerates its keys in no defined order. addProperty therefore has to
                // accept an attribute key before the key that merely defines the set or block, and
                // it creates the item on first sight.
                while (propNames.hasMoreElements()) {
                    String propName = (String)propNames.nextElement();
                    // Any exception thrown by addProperty reaches the catch below and ends
                    // loading. Entries added before it are kept, and the remaining entries are
                    // skipped.
                    addProperty(propName, props.getProperty(propName, null));
                }
            }
            catch (Exception exc) {
            }
        }
    }

    /*
     * Sets the property as defined by the supplied key (itemType.name.attribute)
     * and value.
     */
    private void addProperty(String name, String value) {
        // For an ElementSet or Block key with no name part, names[1] is null and the lookup below
        // throws, which ends loading. An AddOn key needs only its first part.
        String[] names = this.resolveNameParts(name);
        // Create group if it is new...
        if (names[0].equalsIgnoreCase(KEY_ELEMENTSET)) {
            ElementSet set;
            if (m_sets.containsKey(names[1])) {
                set = m_sets.get(names[1]);
                if (names[2] == null) {
                    // This is a pure definition of ElementSet without modifiers...
                    return;
                }
                // The attribute test is a case-sensitive prefix match, so "Element1", "Element2",
                // ... each add their value. Property keys are unique, so each element needs its
                // own suffix, e.g. "ElementSet.Keywords.Element1=if".
                if (names[2].startsWith(KEY_ELEMENT) && set instanceof ElementList) {
                    // Add the element (if element list)...
                    ((ElementList)set).addElement(value);
                }
            }
            else {
                // Any letter case of "Number" selects the numeric set. Element, Predecessors,
                // Successors and AllowedBreakCharacters keys are ignored for it because it is not
                // an ElementList.
                if (names[1].equalsIgnoreCase(KEY_NUMBER)) {
                    set = new Numbers();
                }
                else {
                    set = new ElementList();
                }
                // The set is registered before its attributes are applied, so the same key both
                // creates and configures it.
                m_sets.put(names[1], set);
                if (names[2] != null && names[2].startsWith(KEY_ELEMENT) && set instanceof ElementList) {
                    ((ElementList)set).addElement(value);
                }
            }
            // A key without an attribute part, e.g. "ElementSet.Keywords", only registers an empty
            // set with default attributes.
            if (names[2] == null) {
                // This is a pure definition of ElementSet without modifiers...
                return;
            }
            // Add attributes for element set...
            if (names[2].equalsIgnoreCase(KEY_FOREGROUND)) {
                // resolveColor may return null for an unknown UIManager key. setForeground ignores
                // null, so the previous color stays.
                set.getAttributes().setForeground(resolveColor(value));
            }
            if (names[2].equalsIgnoreCase(KEY_BACKGROUND)) {
                set.getAttributes().setBackground(resolveColor(value));
            }
            if (names[2].equalsIgnoreCase(KEY_BOLD)) {
                // Boolean.parseBoolean yields true only for "true" in any letter case. Every other
                // value, including a misspelling, yields false.
                set.getAttributes().setBold(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_ITALIC)) {
                set.getAttributes().setItalic(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_UNDERLINED)) {
                set.getAttributes().setUnderlined(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_PREDECESSORS) && set instanceof ElementList) {
                ((ElementList)set).setPredecessors(value);
            }
            if (names[2].equalsIgnoreCase(KEY_SUCCESSORS) && set instanceof ElementList) {
                ((ElementList)set).setSuccessors(value);
            }
            if (names[2].equalsIgnoreCase(KEY_ALLOWEDBREAKCHARACTERS) && set instanceof ElementList) {
                ((ElementList)set).setAllowedBreakCharactersAsString(value);
            }
        }
        // Create block if it is new...
        if (names[0].equalsIgnoreCase(KEY_BLOCK)) {
            Block blockDef;
            // Predefined block names get a block with fixed prefix, suffix and escape
            // character when one of their keys is first read. Prefix, Suffix, EscapeChar,
            // CodeResolver and the white-space flags are never read for them.
            if (names[1].equalsIgnoreCase(KEY_BRACE)) {
                blockDef = m_blocks.containsKey(names[1]) ? m_blocks.get(names[1]) : new BraceBlock();
            }
            else if (names[1].equalsIgnoreCase(KEY_BRACKET)) {
                blockDef = m_blocks.containsKey(names[1]) ? m_blocks.get(names[1]) : new BracketBlock();
            }
            else if (names[1].equalsIgnoreCase(KEY_PARENTHESIS)) {
                blockDef = m_blocks.containsKey(names[1]) ? m_blocks.get(names[1]) : new ParenthesisBlock();
            }
            else {
                if (m_blocks.containsKey(names[1])) {
                    blockDef = m_blocks.get(names[1]);
                }
                else {
                    blockDef = new Block();
                }
                // A key like "Block.Comment" only registers the block with its defaults.
                if (names[2] == null) {
                    m_blocks.put(names[1], blockDef);
                    // This is a pure definition of Block without modifiers...
                    return;
                }
                // Add attributes for block...
                if (names[2].equalsIgnoreCase(KEY_PREFIX)) {
                    blockDef.setPrefix(value);
                }
                if (names[2].equalsIgnoreCase(KEY_SUFFIX)) {
                    blockDef.setSuffix(value);
                }
                if (names[2].equalsIgnoreCase(KEY_PREFIXENDSWITHWS)) {
                    blockDef.setPrefixEndsWithWhiteSpace(Boolean.parseBoolean(value));
                }
                if (names[2].equalsIgnoreCase(KEY_SUFFIXSTARTSWITHWS)) {
                    blockDef.setSuffixStartsWithWhiteSpace(Boolean.parseBoolean(value));
                }
                if (names[2].equalsIgnoreCase(KEY_STARTSATNEWLINEONLY)) {
                    blockDef.setCanStartAtNewLineOnly(Boolean.parseBoolean(value));
                }
                if (names[2].equalsIgnoreCase(KEY_ESCAPECHAR)) {
                    // Only the first character of the value is used, and an empty value throws,
                    // which ends loading.
                    blockDef.setEscapeChar(value.charAt(0));
                }
                if (names[2].equalsIgnoreCase(KEY_CODERESOLVER)) {
                    // The resolver class is loaded by name, and a failure leaves the block's
                    // resolver as it was.
                    blockDef.createResolver(value, m_applicationData);
                }
            }
            // This stores the block, or the same object again if it was already stored.
            m_blocks.put(names[1], blockDef);
            if (names[2] == null) {
                // This is a pure definition of Block without modifiers...
                return;
            }
            // Add attributes for block...
            if (names[2].equalsIgnoreCase(KEY_FOREGROUND)) {
                blockDef.getAttributes().setForeground(resolveColor(value));
            }
            if (names[2].equalsIgnoreCase(KEY_BACKGROUND)) {
                blockDef.getAttributes().setBackground(resolveColor(value));
            }
            if (names[2].equalsIgnoreCase(KEY_BOLD)) {
                blockDef.getAttributes().setBold(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_ITALIC)) {
                blockDef.getAttributes().setItalic(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_UNDERLINED)) {
                blockDef.getAttributes().setUnderlined(Boolean.parseBoolean(value));
            }
            if (names[2].equalsIgnoreCase(KEY_TRANSPARENT)) {
                blockDef.getAttributes().setTransparent(Boolean.parseBoolean(value));
            }
        }
        // Add name of add-on
        if (names[0].equalsIgnoreCase(ADD_ON)) {
            // The value is stored as given. With several AddOn keys, the unordered enumeration
            // decides which one stays.
            m_addOn = value;
        }
    }

    /*
     * Returns three integers from a triplet formatted like "4,5,6".
     */
    private int[] getNumberTriple(String value) {
        int[] triple = new int[3];
        int i = 0;
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        while (tokenizer.hasMoreElements()) {
            // Example: "0,128,255" gives {0, 128, 255}, and "10,20" gives {10, 20, 0}. A fourth
            // number throws ArrayIndexOutOfBoundsException. Integer.parseInt does not trim, so "
            // 128" throws NumberFormatException.
            triple[i] = Integer.parseInt((String)tokenizer.nextElement());
            i++;
        }
        return triple;
    }

    /*
     * Returns the specified color. The string format must be one of
     * "$&lt;DEFAULT_COLOR_ITEM&gt;" (resolved with UIManager.getColor, e.g.
     * "$text") or "RRR,GGG,BBB".
     */
    private Color resolveColor(String value) {
        // "$" followed by at least one character is a UIManager key, e.g. "$text". A lone "$"
        // falls through to the number parsing and fails there.
        if (value != null && value.length() >= 2 && value.charAt(0) == '$') {
            // This is an entry of type $&lt;DEFAULT_COLOR_ITEM&gt; (e.g. $text)...
            return UIManager.getColor(value.substring(1));
        }
        // Reliance on correct format of value (no checks)...
        else {
            // This is an entry of type RRR,GGG,BBB...
            int[] rgb = getNumberTriple(value);
            // The Color constructor throws IllegalArgumentException for any component outside 0 to
            // 255, which ends loading.
            return new Color(rgb[0], rgb[1], rgb[2]);
        }
    }

    /*
     * Splits the property name at dots (usually <code>names[0]</code> might
     * be "ElementSet" | "Block" | ..., <code>names[1]</code> might be a
     * language term (like a block name "String") and <code>names[2]</code>
     * might be an attribute of this term (e.g. "Foreground")). Underscores are
     * replaced by spaces. Missing parts are set to <code>null</code>.
     */
    private String[] resolveNameParts(String name) {
        // Each key is split into at most three parts. Example: "ElementSet.Key_Words.Foreground"
        // gives {"ElementSet", "Key Words", "Foreground"}. Missing parts stay null. A fourth part
        // throws ArrayIndexOutOfBoundsException, which ends loading.
        String[] names = new String[3];
        int i = 0;
        StringTokenizer nameTokenizer = new StringTokenizer(name, ".");
        while (nameTokenizer.hasMoreTokens()) {
            names[i] = nameTokenizer.nextToken().replace('_', ' ');
            i++;
        }
        return names;
    }
}
