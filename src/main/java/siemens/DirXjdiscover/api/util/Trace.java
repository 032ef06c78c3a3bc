/*
 * Keyword-filtered tracing that hands messages to registered TraceListeners as TraceEvents. A
 * message passes only when tracing is on and a listener is registered. Its keyword, or a dotted
 * prefix of it, must also be in the enabled set, unless "*" is enabled. Lookup results per keyword
 * are cached until the set changes. All state is static and shared; writes hold the class lock,
 * and property-change listeners hear of enable and keyword changes.
 */
package siemens.DirXjdiscover.api.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.HashSet;

import javax.swing.event.EventListenerList;

public class Trace {
	public static final String PROP_ENABLED = "enabled"; //NOI18N
	public static final String PROP_KEYWORD = "keyword"; //NOI18N
	/**
	 * Volatile so the unsynchronized fast check in isEnabled sees the latest value.
	 */
	private static volatile boolean bEnabled = false;
	private static boolean bAllKeyWordsEnabled = false;
	
	/**
	 * Created lazily by init(); isEnabled relies on setEnabled(true) having run init before the
	 * flag became true.
	 */
	private static HashSet enabledKeyWords;
	/**
	 * Keywords already resolved as enabled or disabled; both caches are cleared on any keyword
	 * change.
	 */
	private static HashSet enabledKeyWordCache;
	private static HashSet disabledKeyWordCache;
	private static EventListenerList listenerList;
	private static PropertyChangeSupport propChange;

	private static void init() {
		if (enabledKeyWords == null) {
			enabledKeyWords = new HashSet();
			enabledKeyWordCache = new HashSet();
			disabledKeyWordCache = new HashSet();
			listenerList = new EventListenerList();
		}
	}
	
	public static boolean isEnabled()
	{
		return bEnabled;
	}
	/**
	 * A null keyword counts as enabled whenever tracing is on and a listener exists.
	 */
	public static boolean isEnabled(String keyword) {
		if (!bEnabled || listenerList.getListenerCount() == 0) {
			return false;
		}
		if (keyword == null || bAllKeyWordsEnabled) {
			return true;
		}
		return syncIsEnabled(keyword);
	}
	private static synchronized boolean syncIsEnabled(String keyword) {
		if (enabledKeyWordCache.contains(keyword)) {
			return true;
		}
		if (disabledKeyWordCache.contains(keyword)) {
			return false;
		}
		
		if (enabledKeyWords.contains(keyword)) {
			enabledKeyWordCache.add(keyword);
			return true;
		}
		
		// Walks dotted prefixes from longest to shortest. For ui.tree.node with ui enabled,
		// ui.tree is checked first, then ui, which matches and caches ui.tree.node as enabled.
		int dotIndex = keyword.lastIndexOf('.');
		if (dotIndex >= 0) {
			String kw = keyword;
			do {
				kw = kw.substring(0,dotIndex);
				if (enabledKeyWords.contains(kw)) {
					enabledKeyWordCache.add(keyword);
					return true;
				}
			}while((dotIndex = kw.lastIndexOf('.')) >= 0);
		}
		// Misses are cached too, so repeated lookups of a disabled keyword skip the prefix walk.
		disabledKeyWordCache.add(keyword);
		return false;
	}
	public static void println(String keyword, String message) {
		if (!isEnabled(keyword)) {
			return;
		}
		fireTracePrintln(keyword, message, System.currentTimeMillis());
	}
	
	public static void println(String keyword, String format, Object[] args) {
		if (!isEnabled(keyword)) {
			return;
		}
		String message = MessageFormat.format(format, args);
		fireTracePrintln(keyword, message, System.currentTimeMillis());
	}

	/**
	 * Skips the enabled check and notifies listeners regardless of the flag or the keywords.
	 */
	public static void printlnNC(String keyword, String message) {
		fireTracePrintln(keyword, message, System.currentTimeMillis());
	}
	
	public static void printlnNC(String keyword, String format, Object[] args) {
		String message = MessageFormat.format(format, args);
		fireTracePrintln(keyword, message, System.currentTimeMillis());
	}
	
	
	public static synchronized void setEnabled(boolean bEnabled) {
		boolean oldEnabled = Trace.bEnabled;
		// init runs before the flag is set, so enabled checks never meet null collections.
		if (bEnabled) {
			init();
		}
		Trace.bEnabled = bEnabled;
		if (propChange != null) {
			// PropertyChangeSupport fires nothing when the old and new values are equal, so
			// setting the same value again is silent.
			propChange.firePropertyChange(PROP_ENABLED, oldEnabled, bEnabled);
		}
	}
	
	
	public static synchronized void addKeyWord(String keyword) {
		init();
		enabledKeyWords.add(keyword);
		enabledKeyWordCache.clear();
		disabledKeyWordCache.clear();
		// "*" enables every keyword without any set lookup.
		if (keyword.equals("*")) { //NOI18N
			bAllKeyWordsEnabled = true;
		}
		if (propChange != null) {
			// An added keyword is sent as the new value, a removed one as the old value, and
			// clearing sends null for both.
			propChange.firePropertyChange(PROP_KEYWORD, null, keyword);
		}
	}

	public static synchronized void removeKeyWord(String keyword) {
		init();
		enabledKeyWords.remove(keyword);
		enabledKeyWordCache.clear();
		disabledKeyWordCache.clear();
		if (keyword.equals("*")) { //NOI18N
			bAllKeyWordsEnabled = false;
		}
		if (propChange != null) {
			propChange.firePropertyChange(PROP_KEYWORD, keyword, null);
		}
	}
	
	public static synchronized void removeAllKeyWords() {
		init();
		enabledKeyWords.clear();
		enabledKeyWordCache.clear();
		disabledKeyWordCache.clear();
		bAllKeyWordsEnabled = false;
		if (propChange != null) {
			propChange.firePropertyChange(PROP_KEYWORD, null, null);
		}
	}
	
	public static synchronized String[] getAllKeyWords() {
		init();
		return (String[])enabledKeyWords.toArray(new String[enabledKeyWords.size()]);
	}
	/**
	 * Replaces the whole set; each added keyword fires its own property change after the clearing
	 * event.
	 */
	public static synchronized void setAllKeyWords(String[] keywords) {
		removeAllKeyWords();
		for (int i=0; i<keywords.length; i++) {
			addKeyWord(keywords[i]);
		}
	}
	
	
	
	public static synchronized void addTraceListener(TraceListener l) {
		init();
		listenerList.add(TraceListener.class, l);
	}
	public static synchronized void removeTraceListener(TraceListener l) {
		init();
		listenerList.remove(TraceListener.class, l);
	}
	protected static void fireTracePrintln(String keyword, String message, long time) {
		EventListenerList list = listenerList;
		if (list == null) {
			return;
		}
		Object[] listeners = list.getListenerList();
		TraceEvent ev = null;
		// EventListenerList stores class and listener in pairs. Walking backward notifies the
		// newest listener first, and one lazily built event is shared by all listeners.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==TraceListener.class) {
				if (ev == null) {
					ev = new TraceEvent(keyword, message, time);
				}
				((TraceListener)listeners[i+1]).println(ev);
			}
		}
	}

	public static synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (propChange == null) {
			propChange = new PropertyChangeSupport(Trace.class);
		}
		propChange.addPropertyChangeListener(l);
	}
	public static synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (propChange != null) {
			propChange.removePropertyChangeListener(l);
		}
	}
}
