/*
 * A Swing text document for a code editor that keeps one leaf element per line under a flat root,
 * and re-parses the touched lines on each insert or remove into a shared marker list. Undoable
 * edits that the document fires come back to itself and are grouped into compound edits. A
 * background thread keeps a group open while edits keep arriving and closes it after a quiet 300
 * ms round, then adds it to the undo manager and notifies compound-edit listeners. Marker pairs
 * are matched to find block boundaries, and blocks whose language entry has a resolver can be
 * swapped in place between source text and resolved text. update and the resolution methods need a
 * parser, which only a non-null language creates.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import siemens.DirXjdiscover.api.util.ErrorLogger;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Code document
 * 
 */
public class CodeDocument extends AbstractDocument implements UndoableEditListener
{
  /**
   * Matches the name of the style a StyleContext creates by default, so the lookup in initStyles
   * finds an existing style; the root and its first line also use it.
   */
  public static final String DefaultStyleName = "default";
  public static final String TransparencyFlag = "transparent";

  /**
   * One resolvable block from the marker list: offset is a Position one character before the
   * opening marker, so it moves with edits, and source runs from that marker through the closing
   * marker.
   */
  private class ResolveableBlock
  {
    public String name = null;
    public Position offset = null;
    public String source = null;
    public String resolved = null;

    public ResolveableBlock(String name, Position offset, String source)
    {
      this.name = name;
      this.offset = offset;
      this.source = source;
    }

    public String getResolvedText()
    {
      // The resolved text is computed once and cached; it stays null, and is retried on the next
      // call, when the language has no block of this name or the block yields null.
      if (resolved == null)
      {
        Language.Block block = m_parser.getLanguage().getBlock(name);
        if (block != null)
          resolved = block.getResolvedText(source);
      }
      return resolved;
    }
  }

  /**
   * Each CodeDocument has its own undo manager; restarting recording discards only this
   * document's history.
   */
  private final UndoManager m_undoMgr = new UndoManager();

  private final AbstractElement m_defaultRoot;
  private static final int m_tabCount = 4;
  /**
   * Stays null until setLanguage receives a non-null language.
   */
  private CodeParser m_parser = null;
  /**
   * Markers written by the parser, each with name, position, flag and item text; line splitting,
   * block matching and resolution all read it.
   */
  private final ElementList m_list = new ElementList();
  /**
   * -1 means nothing is resolved, 0 means every block is resolved, and n > 0 means only the block
   * at index n - 1 is resolved.
   */
  private int m_resolved = -1;
  private final Vector<ResolveableBlock> m_resolveableBlocks = new Vector<>();
  /**
   * The open group of edits; endEdit sets it to null and the next startEdit creates a new one.
   */
  private CompoundEdit m_edit = new CompoundEdit();
  /**
   * Guards m_edit and m_lock between undoableEditHappened and the timer thread.
   */
  private final Object m_editLock = new Object();
  private final EventListenerList m_listenerList = new EventListenerList();
  /**
   * UNLOCKED: no timer is running and the next edit starts one. LOCKED: an edit arrived since the
   * timer last looked. RUNNING: the timer has seen the latest edit. UNLOADED: grouping is off, and
   * every edit is closed on its own.
   */
  private final int UNLOCKED = 0;
  private final int RUNNING = 1;
  private final int LOCKED = 2;
  private final int UNLOADED = 4;
  /**
   * Grouping stays off until restartUndoableEditRecording, which also discards the single edits
   * recorded until then.
   */
  private int m_lock = UNLOADED;

  /**
   * Constructor
   * 
   * @param language
   *          language
   */
  public CodeDocument(Language language)
  {
    super(new GapContent());
    m_defaultRoot = createDefaultRoot();
    // The "tabSize" document property sets a tab width of four characters for the Swing text views
    // that read it.
    putProperty("tabSize", m_tabCount);
    // Every edit the document fires passes through undoableEditHappened, which groups it.
    addUndoableEditListener(this);
    // Reuses the value 1 as the priority; a non-negative priority makes JEditorPane load pages
    // into this document asynchronously.
    setAsynchronousLoadPriority(RUNNING);
    setLanguage(language);
  }

  /**
   * Constructor
   */
  public CodeDocument()
  {
    this(new Language(null, null));
  }

  /**
   * Get parser
   * 
   * @return parser
   */
  public CodeParser getParser()
  {
    return m_parser;
  }

  /**
   * Get language
   * 
   * @return language
   */
  public Language getLanguage()
  {
    if (m_parser != null)
      return m_parser.getLanguage();
    return null;
  }

  /**
   * Set language
   * 
   * @param language
   *          language
   */
  public void setLanguage(Language language)
  {
    // Styles are set up even for a null language, but the parser is replaced only for a non-null
    // one, so null keeps the previous parser.
    initStyles(language);
    if (language != null)
      m_parser = new CodeParser(language);
  }

  /**
   * Initialize styles
   * 
   * @param language
   *          language
   */
  private void initStyles(Language language)
  {
    // The cast relies on the attribute context being a StyleContext, which is what
    // AbstractDocument uses by default.
    StyleContext context = (StyleContext) getAttributeContext();
    Style style = context.getStyle(DefaultStyleName);
    // Fifty stops spaced 28 points apart, the last one at 28 * 49 = 1372.
    TabStop[] tabStops = new TabStop[50];
    for (int i = 0; i < tabStops.length; i++)
    {
      tabStops[i] = new TabStop(28 * i);
    }
    StyleConstants.setTabSet(style, new TabSet(tabStops));
    // A flat theme takes size and family from the TextPane.font UI default; otherwise only the
    // family is set, to Monospaced.
    if (Theme.isFlat())
    {
      StyleConstants.setFontSize(style, UIManager.getFont("TextPane.font").getSize());
      StyleConstants.setFontFamily(style, UIManager.getFont("TextPane.font").getFamily());
    }
    else
      StyleConstants.setFontFamily(style, "Monospaced");

    if (language != null)
      language.loadStyles(context);
  }

  /**
   * Document update
   * 
   * @param event
   *          event
   */
  public void update(DefaultDocumentEvent event)
  {
    javax.swing.text.Element root;
    Vector<Element> add = new Vector<>();
    Vector<Element> remove = new Vector<>();
    // The root is flat: each child is one line leaf, so a child index is a line number.
    BranchElement lineMap = (BranchElement) getDefaultRootElement();
    int offset = event.getOffset();
    int length = event.getLength();
    // Find line index, where the the change happened
    int line0 = lineMap.getElementIndex(offset);
    // AbstractDocument calls insertUpdate after the text is already in the content, so offsets
    // here include the new text.
    if (event.getType() == DocumentEvent.EventType.INSERT) // inserted code
    {
      // Find beginning of line
      Element rmCandidate1 = lineMap.getElement(line0);
      Element rmCandidate2 = null;
      try
      {
        // An insert right after a newline can leave the new text between line0's newline and the
        // start of the next line, so the next line is taken into the range to re-split as well.
        if ((offset > 0) && (getText(offset - 1, 1).charAt(0) == '\n') && (line0 < (lineMap.getElementCount() - 1)))
        {
          rmCandidate2 = lineMap.getElement(line0 + 1);
        }
      }
      catch (Exception e)
      {
        // If the preceding character can't be read, the error is logged and only line0 is
        // re-split.
        ErrorLogger.exception("CodeDocument.update()", e);
      }
      // parse the convenient lines
      int start = rmCandidate1.getStartOffset();
      int end = (rmCandidate2 == null) ? rmCandidate1.getEndOffset() : rmCandidate2.getEndOffset();
      // The parser refreshes the markers for this range in m_list; the loop below reads them to
      // find the line breaks.
      m_parser.parse(start, end, m_list, event);
      // split lines
      int lastOffset = start;
      int startIndex = m_list.getIndexAfter(start);
      int endIndex = m_list.getIndexBefore(end);
      // Each "paragraph" marker is a line break that ends a leaf one past the marker; with start
      // 10 and markers at 14 and 20, this gives lines [10,15) and [15,21).
      for (int i = startIndex; i <= endIndex; i++)
      {
        String name = m_list.getElementName(i);
        Position pos = m_list.getElementPosition(i);
        if (name.equals("paragraph"))
        {
          int breakOffset = pos.getOffset() + 1;
          root = createLeafElement(lineMap, null, lastOffset, breakOffset);
          add.addElement(root);
          lastOffset = breakOffset;
        }
      }
      // changes
      if (add.size() > 0)
      {
        remove.addElement(rmCandidate1);
        if (rmCandidate2 != null)
          remove.addElement(rmCandidate2);
        // When the insert ends exactly at the range end and text is left after the last break, the
        // next line is absorbed so that text joins it rather than forming its own line.
        if (((offset + length) == end) && (lastOffset != end) && ((line0 + 1) < lineMap.getElementCount()))
        {
          Element e = lineMap.getElement(line0 + 1);
          remove.addElement(e);
          end = e.getEndOffset();
        }
        if (lastOffset < end)
          add.addElement(createLeafElement(lineMap, null, lastOffset, end));
      }
    }
    else if (event.getType() == DocumentEvent.EventType.REMOVE) // removed code
    {
      // Find end of line
      int line1 = lineMap.getElementIndex(offset + length);
      int start = lineMap.getElement(line0).getStartOffset();
      int end = lineMap.getElement(line1).getEndOffset();
      // A removal that spans lines merges every touched line into one leaf from the first line's
      // start to the last line's end.
      if (line0 != line1)
      {
        for (int i = line0; i <= line1; i++)
        {
          remove.addElement(lineMap.getElement(i));
        }
        root = createLeafElement(lineMap, null, start, end);
        add.addElement(root);
      }
      else
      {
        Element line = lineMap.getElement(line0);
        // Within one line, the line is only rebuilt as a single leaf when it is a branch whose
        // leaf at the offset carries input-method composed text.
        if (!line.isLeaf())
        {
          Element leaf = line.getElement(line.getElementIndex(offset));
          if ((leaf != null) && (leaf.getAttributes() != null)
              && (leaf.getAttributes().isDefined(StyleConstants.ComposedTextAttribute)))
          {
            add.addElement(createLeafElement(lineMap, null, line.getStartOffset(), line.getEndOffset()));
            remove.addElement(line);
          }
        }
      }
      // Parse all removed blocks in line
      m_parser.parse(start, end, m_list, event);
    }
    // Update element structure
    Element[] relems = new Element[remove.size()];
    remove.copyInto(relems);
    Element[] aelems = new Element[add.size()];
    add.copyInto(aelems);
    ElementEdit ee = new ElementEdit(lineMap, line0, relems, aelems);
    event.addEdit(ee);
    lineMap.replace(line0, relems.length, aelems);
  }

  /**
   * Get element list
   * 
   * @return element list
   */
  public ElementList getElementList()
  {
    return m_list;
  }

  /**
   * Get style
   * 
   * @param name
   *          name
   * @return style
   */
  public Style getStyle(String name)
  {
    StyleContext context = (StyleContext) getAttributeContext();
    return context.getStyle(name);
  }

  /**
   * restart undoable edit recording
   */
  public void restartUndoableEditRecording()
  {
    // Turns grouping on and drops this document's undo history.
    m_lock = UNLOCKED;
    m_undoMgr.discardAllEdits();
  }

  /**
   * Start edit
   */
  public void startEdit()
  {
    if (m_edit == null)
      m_edit = new CompoundEdit();
    // Only UNLOCKED and RUNNING go on; LOCKED already has a timer waiting, and UNLOADED leaves
    // grouping off.
    if (m_lock < LOCKED)
    {
      // A timer is already running, so marking LOCKED makes it wait another round.
      if (m_lock == RUNNING)
        m_lock = LOCKED;
      else
      {
        m_lock = LOCKED;
        Runnable timer = new Runnable()
        {
          @Override
          public synchronized void run()
          {
            while (true)
            {
              synchronized (m_editLock)
              {
                // A state still at RUNNING means no edit came during the last wait, so the group
                // is closed; with edits at 0, 100 and 200 ms, the group closes between 300 and 600
                // ms after the last one.
                if (m_lock != LOCKED)
                {
                  endEdit();
                  m_lock = UNLOCKED;
                  return;
                }
                // RUNNING marks the latest edit as seen; the next edit turns it back to LOCKED.
                m_lock = RUNNING;
              }
              try
              {
                // An interrupt is ignored and the loop simply checks again.
                this.wait(300);
              }
              catch (Exception e)
              {
              }
            }
          }
        };
        // One thread is started for each group and ends once the group is closed.
        Thread thread = new Thread(timer);
        thread.start();
      }
    }
  }

  /**
   * End edit
   */
  public void endEdit()
  {
    // While LOCKED the group stays open, so the endEdit in undoableEditHappened only closes groups
    // in the UNLOADED state.
    if (m_lock == LOCKED)
      return;
    if (m_edit != null)
    {
      // end() must come before the group is handed to the undo manager, which can only undo
      // finished compound edits.
      m_edit.end();
      m_undoMgr.addEdit(m_edit);
      fireCompoundEditEvent(new UndoableEditEvent(this, m_edit));
    }
    m_edit = null;
  }

  /**
   * Undoable edit happened
   * 
   * @param e
   *          event
   */
  @Override
  public void undoableEditHappened(UndoableEditEvent e)
  {
    // Holding the lock keeps the timer from closing and nulling m_edit between startEdit and
    // addEdit.
    synchronized (m_editLock)
    {
      startEdit();
      m_edit.addEdit(e.getEdit());
      endEdit();
    }
  }

  /**
   * Get undo manager
   * 
   * @return undo manager
   */
  public UndoManager getUndoManager()
  {
    return m_undoMgr;
  }

  /**
   * Add listener
   * 
   * @param l
   *          listener
   */
  public void addCompoundEditListener(CompoundEditListener l)
  {
    m_listenerList.add(CompoundEditListener.class, l);
  }

  /**
   * Remove listener
   * 
   * @param l
   *          listener
   */
  public void removeCompoundEditListener(CompoundEditListener l)
  {
    m_listenerList.remove(CompoundEditListener.class, l);
  }

  /**
   * Fire compound edit event
   * 
   * @param event
   *          event
   */
  protected void fireCompoundEditEvent(UndoableEditEvent event)
  {
    Object[] listeners = m_listenerList.getListenerList();
    // EventListenerList stores class and listener pairs; walking back from the end notifies the
    // most recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == CompoundEditListener.class)
        ((CompoundEditListener) listeners[i + 1]).compoundEditHappened(this, event);
    }
  }

  /**
   * Get paragraph element
   * 
   * @param pos
   *          position
   * @return paragraph element
   */
  @Override
  public javax.swing.text.Element getParagraphElement(int pos)
  {
    // Returns the line leaf that contains pos.
    return m_defaultRoot.getElement(m_defaultRoot.getElementIndex(pos));
  }

  /**
   * Get line number
   * 
   * @param pos
   *          position
   * @return line number
   */
  public int getLineNumber(int pos)
  {
    // Gives the zero-based index of the line leaf that holds pos.
    return m_defaultRoot.getElementIndex(pos);
  }

  /**
   * Find matching block ends
   * 
   * @param block
   *          block
   * @param pos
   *          position
   * @return element
   */
  public CodeElement[] findMatchingBlockEnds(String block, int pos)
  {
    // Holds the opening and closing markers of the block named block that encloses pos; both stay
    // null when no pair is found.
    CodeElement[] result = new CodeElement[2];
    int[] startItem =
    { -1, -1 };
    Vector<int[]> items = new Vector<>();
    int level = 0;
    int positionLevel = 0;
    for (int i = 0; i < m_list.count(); i++)
    {
      String name = m_list.getElementName(i);
      if ((name != null) && (name.equals(block)))
      {
        int[] item = new int[2];
        item[0] = i;
        int flag = m_list.getElementFlag(i);
        // Flags of +1 and -1 open and close one depth level, while ±2 leave the depth unchanged.
        if (Math.abs(flag) != 2)
          level = level + flag;
        // A flag of 0 toggles the depth between 0 and 1 and then counts as an opener (+1) or a
        // closer (-1).
        if (flag == 0)
        {
          level = (level == 0) ? 1 : 0;
          flag = (((level) == 0) ? -1 : 1);
        }
        item[1] = level;
        // Markers that leave the depth negative, because there are more closes than opens, are not
        // kept.
        if (level >= 0)
          items.addElement(item);
        int offset = m_list.getElementPosition(i).getOffset();
        if (offset < pos)
        {
          // Before pos, each opener becomes the candidate start of the enclosing block.
          if (flag > 0)
            startItem = item;
          else
          {
            // Before pos, a closer makes the still-open enclosing opener at the same depth, or a
            // flag-0 marker, the candidate; if neither is found, there is no candidate.
            for (int j = items.size() - 2; j >= 0; j--)
            {
              int[] jItem = items.elementAt(j);
              if (((m_list.getElementAt(jItem[0]).getFlag() > 0) && (jItem[1] == level))
                  || (m_list.getElementAt(jItem[0]).getFlag() == 0))
              {
                startItem = jItem;
                break;
              }
              if (j == 0)
                startItem = new int[]
                { -1, -1 };
            }
          }
        }
        else
        // (offset >= pos)
        {
          // From pos onward, the candidate's depth is compared against each marker.
          positionLevel = startItem[1];
          // The marker that brings the depth one below the candidate's closes it. With an opener
          // at 5 (depth 1), a closer at 20 (depth 0) and pos 10, the pair is those two.
          if ((level >= 0) && (level == positionLevel - 1))
          {
            result[0] = m_list.getElementAt(startItem[0]);
            result[1] = m_list.getElementAt(i);
            break;
          }
          else if ((positionLevel == 0) && (flag < 0))
          {
            for (int j = items.size() - 1; j >= 0; j--)
            {
              int[] jItem = items.elementAt(j);
              if (jItem[1] == positionLevel)
              {
                result[0] = m_list.getElementAt(jItem[0]);
                result[1] = m_list.getElementAt(i);
                break;
              }
            }
            // The scan stops at this closer whether or not a pair was found.
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Create default root
   * 
   * @return root
   */
  protected AbstractElement createDefaultRoot()
  {
    // One leaf [0,1) covers the single newline that an empty GapContent holds.
    writeLock();
    BranchElement script = new BranchElement(null, getStyle(DefaultStyleName));
    Element paragraph = createLeafElement(script, getStyle(DefaultStyleName), 0, 1);
    script.replace(0, 0, new Element[]
    { paragraph });
    writeUnlock();
    return script;
  }

  /**
   * Get default root element
   * 
   * @return default root element
   */
  @Override
  public Element getDefaultRootElement()
  {
    return m_defaultRoot;
  }

  /**
   * Get nearest selectable position
   * 
   * @param pos
   *          position
   * @param b
   *          bias
   * 
   * @return nearest selectable position
   */
  public int getNearestSelectablePosition(int pos, Position.Bias b)
  {
    // Only when something is resolved; with m_resolved > 0, only that one block is checked.
    if (m_resolved >= 0)
    {
      int startIndex = 0;
      int endIndex = m_resolveableBlocks.size() - 1;
      if (m_resolved > 0)
        startIndex = endIndex = m_resolved - 1;
      for (int i = startIndex; i <= endIndex; i++)
      {
        ResolveableBlock resBlock = m_resolveableBlocks.elementAt(i);
        String resolved = resBlock.getResolvedText();
        if (resolved == null)
          continue;
        // A pos strictly inside resolved text moves to its end or start. With offset 9 and a
        // length of 5, the text spans 10..14, so pos 12 gives 15 going forward and 10 going back.
        if ((resBlock.offset.getOffset() + 1 < pos) && (pos <= resBlock.offset.getOffset() + resolved.length()))
        {
          if (b == Position.Bias.Forward)
            return resBlock.offset.getOffset() + resolved.length() + 1;
          else
            return resBlock.offset.getOffset() + 1;
        }
      }
    }
    return pos;
  }

  /**
   * Is resolved
   * 
   * @return true - yes, false - no
   */
  public boolean isResolved()
  {
    return m_resolved >= 0;
  }

  /**
   * Is within resolvable block
   * 
   * @param pos
   *          position
   * @return true - yes, false - no
   */
  public boolean isWithinResolveableBlock(int pos)
  {
    // Rebuilds the block list, then reports whether any resolvable block name has a matched pair
    // around pos.
    updateResolveableBlockList();
    for (int i = 0; i < m_resolveableBlocks.size(); i++)
    {
      ResolveableBlock resolveable = m_resolveableBlocks.elementAt(i);
      CodeElement[] elements = findMatchingBlockEnds(resolveable.name, pos);
      if ((elements[0] != null) && (elements[1] != null))
        return true;
    }
    return false;
  }

  /**
   * Check if resolution is possible
   * 
   * @return true - yes, false - no
   */
  private boolean checkIfResolutionIsPossible()
  {
    // Every block name must map to a block; a block with a resolver that is not resolvable blocks
    // all resolution, and an empty name list allows it.
    String[] names = m_parser.getLanguage().getBlockNames();
    for (String name : names)
    {
      Language.Block block = m_parser.getLanguage().getBlock(name);
      if ((block.getResolver() != null) && (!block.isResolveable()))
        return false;
    }
    return true;
  }

  /**
   * Resolve block
   * 
   * @param b
   *          flag
   * @param pos
   *          position
   */
  public void setBlockResolved(boolean b, int pos)
  {
    // The list is only rebuilt while nothing is resolved; while resolved, the list built at
    // resolve time is reused to restore the source text.
    if (m_resolved == -1)
    {
      if (!checkIfResolutionIsPossible()) // no resolve
        return;
      updateResolveableBlockList();
    }
    writeLock();
    try
    {
      int count = m_resolveableBlocks.size();
      int startIndex = 0;
      int endIndex = count - 1;
      // Resolving with a pos picks the first block whose enclosing opener sits right after its
      // recorded Position; a match at index 2 sets m_resolved to 3.
      if (b) // if pos in block -> only resolve the block
      {
        m_resolved = 0;
        if (pos != -1)
        {
          for (int i = 0; i < count; i++)
          {
            ResolveableBlock resolveable = m_resolveableBlocks.elementAt(i);
            CodeElement[] elements = findMatchingBlockEnds(resolveable.name, pos);
            if ((elements[0] != null) && (elements[0].getOffset().getOffset() == resolveable.offset.getOffset() + 1))
            {
              endIndex = startIndex = i;
              m_resolved = i + 1;
              break;
            }
          }
        }
      }
      // Unresolving restores only the single block if one was resolved, otherwise every block, and
      // then marks nothing as resolved.
      if (!b)
      {
        if (m_resolved > 0)
          endIndex = startIndex = m_resolved - 1;
        m_resolved = -1;
      }
      for (int i = startIndex; i <= endIndex; i++)
      {
        ResolveableBlock resolveable = m_resolveableBlocks.elementAt(i);
        String source = resolveable.source;
        // Blocks without source, where no closing marker was seen, are skipped.
        if ((source != null) && (resolveable.offset != null))
        {
          String resolved = resolveable.getResolvedText();
          // With no resolved text, the source is used, so the swap leaves the text unchanged.
          resolved = (resolved == null) ? source : resolved;
          // The text starts one past the Position, so the Position itself is outside the replaced
          // range and stays put.
          int start = resolveable.offset.getOffset() + 1;
          int length = (b) ? source.length() : resolved.length();
          String replacement = (b) ? resolved : source;
          // Content is changed directly, with update before the removal and after the insertion to
          // match removeUpdate and insertUpdate; no undoable edit is fired, so the swap is kept
          // out of the undo history. The remaining blocks' Positions shift with each swap, so the
          // loop can run in order.
          DefaultDocumentEvent event = new DefaultDocumentEvent(start, length, DocumentEvent.EventType.REMOVE);
          update(event);
          getContent().remove(start, length);
          fireRemoveUpdate(event);
          event = new DefaultDocumentEvent(start, replacement.length(), DocumentEvent.EventType.INSERT);
          getContent().insertString(start, replacement);
          update(event);
          fireInsertUpdate(event);
        }
      }
    }
    catch (BadLocationException e)
    {
      ErrorLogger.exception("CodeDocument.setBlockResolved()", e);
    }
    writeUnlock();
  }

  /**
   * Contains resolvable block
   * 
   * @return true - yes, false - no
   */
  public boolean containsResolveableBlocks()
  {
    updateResolveableBlockList();
    return m_resolveableBlocks.size() > 0;
  }

  /**
   * Update resolvable block list
   */
  private void updateResolveableBlockList()
  {
    // Only the first marker of a resolvable block starts an entry; later markers of any resolvable
    // block adjust the nesting count. When the count returns to 0, the latest entry with that name
    // takes its source, so an opener at 30 and a closer at 45 give a Position at 29 and
    // getText(30, 16).
    m_resolveableBlocks.clear();
    int stack = 0;
    try
    {
      for (int i = 0; i < m_list.count(); i++)
      {
        String name = m_list.getElementName(i);
        Language.Block block = m_parser.getLanguage().getBlock(name);
        if ((block != null) && (block.getResolver() != null))
        {
          if (stack == 0)
          {
            Position pos = createPosition(m_list.getElementPosition(i).getOffset() - 1);
            ResolveableBlock resBlock = new ResolveableBlock(name, pos, null);
            m_resolveableBlocks.add(resBlock);
            stack++;
          }
          else
          {
            if (m_list.getElementFlag(i) == 1)
              stack++;
            if ((m_list.getElementFlag(i) == -1) && (stack > 0))
              stack--;
            if (stack <= 0)
            {
              for (int j = m_resolveableBlocks.size() - 1; j >= 0; j--)
              {
                ResolveableBlock resBlock = m_resolveableBlocks.elementAt(j);
                if ((resBlock.name != null) && (resBlock.name.equals(name)))
                {
                  int offset = resBlock.offset.getOffset() + 1;
                  int length = m_list.getElementPosition(i).getOffset() - offset + 1;
                  resBlock.source = getText(offset, length);
                  break;
                }
              }
            }
          }
        }
      }
    }
    catch (BadLocationException e)
    {
      // A failing offset stops the scan, and the entries found so far are kept.
      ErrorLogger.exception("CodeDocument.updateResolveableBlockList()", e);
    }
  }

  /**
   * Reset code resolvers
   */
  public void resetCodeResolvers()
  {
    // Resets the resolver of each listed block; a name that appears several times is reset once
    // per entry.
    updateResolveableBlockList();
    for (int i = 0; i < m_resolveableBlocks.size(); i++)
    {
      ResolveableBlock resBlock = m_resolveableBlocks.elementAt(i);
      m_parser.getLanguage().getBlock(resBlock.name).resetCodeResolver();
    }
  }

  /**
   * Dump element list
   */
  public void dumpElementList()
  {
    // Prints a table to stdout: offset in a 6-wide column, the capitalized name in 30, the item in
    // 15 (a newline shown as LF, null as dashes), then the flag text indexed by flag + 2 for flags
    // -2..2.
    System.out.println("\nList of marked document items");
    System.out.println("=============================");
    for (int i = 0; i < m_list.count(); i++)
    {
      String name = m_list.getElementName(i);
      String empty = "                                   ";
      name = name.substring(0, 1).toUpperCase() + name.substring(1);
      String item = m_list.getElementItem(i);
      int position = m_list.getElementPosition(i).getOffset();
      int flag = m_list.getElementFlag(i);
      item = (((item) != null) ? ((item.equals("\n")) ? "LF" : item) : "-------");
      System.out.println(position + ":" + empty.substring(0, 6 - Integer.toString(position).length()) + name
          + empty.substring(0, 30 - name.length()) + item + empty.substring(0, 15 - item.length())
          + CodeParser.FLAG_STRINGS[flag + 2]);
    }
  }

  @Override
  protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr)
  {
    // The lines are re-split before the base class does its own bookkeeping for the event.
    update(chng);
    super.insertUpdate(chng, attr);
  }

  @Override
  protected void removeUpdate(DefaultDocumentEvent chng)
  {
    // Called before the content is removed, so update still sees the text being removed.
    update(chng);
    super.removeUpdate(chng);
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException
  {
    super.remove(offs, len);
  }
}
