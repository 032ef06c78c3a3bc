package siemens.DirXjdiscover.api.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.Timer;

/**
 * Simple cache (the key is some name or id, value is the cached object) containing objects of any kind, optionally storing them as
 * SoftReferences.
 */
public class ObjectCache {

	/** Interval for removing unneeded cache entries */
	private static final int DELAY_MILLISECONDS = 1 * 60 * 1000;

	/** Map of ObjectInfo's with the key as the key */
	private final Map<Object, ObjectInfo> cache = new HashMap<>();

	/** List of keys sorted on last usage, oldest first */
	private final Deque<Object> deque = new LinkedList<>();

	/** Maximum number of cache entries (0 -> no limit) */
	private int cacheSizeLimit = 0;

	/** Maximum time in minutes since last usage before freeing from memory (0 -> no limit) */
	private int cacheTimeLimit = 0;

	/** Use java.lang.ref.SoftReference to allow the objectcache to be collected by the gc */
	private boolean useSoftReferences = true;

	/** Timer to check and remove objects from the cache */
	private final Timer timer = createTimer(this);

	private static Timer createTimer(final ObjectCache owner) {
		final WeakReference<ObjectCache> ref = new WeakReference<>(owner);
		final Timer t = new Timer(DELAY_MILLISECONDS, null);
		t.addActionListener(e -> {
			final ObjectCache c = ref.get();
			if (c == null) {
				t.stop();
			} else {
				c.freeObjects();
			}
		});
		return t;
	}

	/*=============================================================================
	 *
	 * Constructors
	 *
	 *=============================================================================*/

	/**
	 * Construct a new cache
	 */
	public ObjectCache() {
		// A Swing Timer fires freeObjects on the event dispatch thread. The method is
		// synchronized, so it serialises with callers on other threads.
		timer.start();
	}

	/*=============================================================================
	 *
	 * Properties
	 *
	 *=============================================================================*/

	public synchronized int getCacheSizeLimit() {
		return cacheSizeLimit;
	}

	/**
	 * Set the number of elements to be held in the cache. After adding an element to the cache, if the size of the cache is greater
	 * than this limit, then the oldest items are removed. Only items not in use are removed. If the value is 0, then the cache can
	 * grow without bounds.
	 *
	 * @param cacheSizeLimit The cacheSizeLimit to set
	 */
	public synchronized void setCacheSizeLimit(final int cacheSizeLimit) {
		this.cacheSizeLimit = cacheSizeLimit;
	}

	public synchronized int getCacheTimeLimit() {
		return cacheTimeLimit;
	}

	/**
	 * Set the number of minutes that a value can remain in the cache if it has not been used. Only items not in use are removed. The
	 * check is done every minute, so an inactive item could remain in memory for up to 1 minute past its limit.
	 *
	 * @param cacheTimeLimit The cacheTimeLimit to set
	 */
	public synchronized void setCacheTimeLimit(final int cacheTimeLimit) {
		this.cacheTimeLimit = cacheTimeLimit;
	}

	public synchronized boolean isUseSoftReferences() {
		return useSoftReferences;
	}

	/**
	 * Specify if object references should be held in memory cached or not. If softly cached, the garbage collector can free objects
	 * if needed. The value can only be set on an empty cache, otherwise an exception will be thrown
	 *
	 * @param useSoftReferences The useSoftReferences to set
	 */
	public synchronized void setUseSoftReferences(final boolean useSoftReferences) {
		// In soft mode every stored value is wrapped in a SoftReference and cast back on read, so
		// switching modes while entries exist would break those casts.
		if (!cache.isEmpty()) {
			throw new IllegalStateException("Cache is not empty");
		}
		this.useSoftReferences = useSoftReferences;
	}

	/*=============================================================================
	 *
	 * Methods
	 *
	 *=============================================================================*/

	/**
	 * Get a cached object
	 *
	 * @param key the key to get the object for
	 *
	 * @return the cached object for the key or null if not found
	 */
	public synchronized Object get(final Object key) {
		final ObjectInfo objectInfo = cache.get(key);
		if (objectInfo == null) {
			return null;
		}
		final Object value;
		if (useSoftReferences) {
			value = ((SoftReference) objectInfo.value).get();
			if (value == null) {
				// oops. it was removed from memory
				cache.remove(key);
				deque.remove(key);
				return null;
			}
		} else {
			value = objectInfo.value;
		}
		// Refreshing lastUsage and moving the key to the tail together keep the deque sorted by
		// lastUsage, which the early break in freeObjects relies on.
		objectInfo.lastUsage = System.currentTimeMillis();
		deque.remove(key);
		deque.addLast(key);
		return value;
	}

	/**
	 * Put an object into the cache and remove entries that exceed the limits
	 *
	 * @param key   the key to store the object for
	 * @param value the object to cache
	 */
	public synchronized void put(final Object key, final Object value) {
		final ObjectInfo objectInfo = new ObjectInfo();
		objectInfo.value = useSoftReferences ? new SoftReference(value) : value;
		objectInfo.lastUsage = System.currentTimeMillis();

		cache.put(key, objectInfo);
		// Removing the key before appending keeps each key in the deque once when an existing
		// entry is replaced.
		deque.remove(key);
		deque.addLast(key);

		// Limits are also enforced on every put, not only on the one-minute timer tick.
		freeObjects();
	}

	/**
	 * Remove a cached entry
	 *
	 * @param key the key to remove
	 */
	public synchronized void remove(final Object key) {
		cache.remove(key);
		deque.remove(key);
	}

	/**
	 * Clear the cache
	 */
	public synchronized void clear() {
		cache.clear();
		deque.clear();
	}

	/**
	 * Check if an object is currently in use.
	 *
	 * @param key the key to get the object for
	 *
	 * @return true if the object is flagged as in use, false if not or if the key is not cached
	 */
	public synchronized boolean getInUse(final Object key) {
		final ObjectInfo objectInfo = cache.get(key);
		if (objectInfo == null) {
			return false;
		}
		return objectInfo.inUse;
	}

	/**
	 * Set if an object is currently in use.
	 *
	 * @param key   the key to get the object for
	 * @param inUse true (disabls removing object from cache, false (allow removing object from cache later)
	 */
	public synchronized void setInUse(final Object key, final boolean inUse) {
		final ObjectInfo objectInfo = cache.get(key);
		if (objectInfo == null) {
			return;
		}
		objectInfo.inUse = inUse;
	}

	/**
	 * Remove objects that are too old and are not in use
	 */
	private synchronized void freeObjects() {
		//
		// Remove elements over their time limit
		//
		if (cacheTimeLimit > 0) {
			// Cutoff in epoch milliseconds; for example, a limit of 5 minutes gives now minus
			// 300000. The long factor keeps large minute values from overflowing int.
			final long timeout = System.currentTimeMillis() - (cacheTimeLimit * (long) 60 * 1000);
			for (Iterator<Object> it = deque.iterator(); it.hasNext(); ) {
				final Object key = it.next();
				final ObjectInfo objectInfo = cache.get(key);
				if (objectInfo == null) {
					// item has been removed from the cache but not from the queue for some reason
					it.remove();
					continue;
				}
				// The deque is ordered oldest use first, so the first entry used at or after the
				// cutoff means every later entry is newer and the scan can stop. Old entries that
				// are in use are skipped, but the scan goes on past them.
				if (objectInfo.lastUsage >= timeout) {
					break;
				}
				if (!objectInfo.inUse) {
					cache.remove(key);
					it.remove();
				}
			}
		}
		//
		// Remove elements over the size limit
		//
		if (cacheSizeLimit > 0) {
			// For example, 12 entries with a limit of 10 evict the two oldest entries that are not
			// in use. If too many are in use, fewer are removed and the cache stays above the
			// limit until a later call.
			int deleteCount = cache.size() - cacheSizeLimit;
			if (deleteCount > 0) {
				for (Iterator<Object> it = deque.iterator(); it.hasNext() && deleteCount > 0; ) {
					final Object key = it.next();
					final ObjectInfo objectInfo = cache.get(key);
					if (objectInfo != null && objectInfo.inUse) {
						continue;
					}
					cache.remove(key);
					it.remove();
					deleteCount--;
				}
			}
		}

		//
		// If soft references, get rid of any entries sitting around dead in memory
		//
		if (useSoftReferences) {
			// A full scan is needed because the garbage collector can clear any soft reference,
			// not just the oldest ones.
			for (Iterator<Object> it = deque.iterator(); it.hasNext(); ) {
				final Object key = it.next();
				final ObjectInfo objectInfo = cache.get(key);
				if (objectInfo == null) {
					// item has been removed from the cache but not from the queue for some reason
					it.remove();
					continue;
				}
				if (((SoftReference) objectInfo.value).get() == null) {
					// oops. it was removed from memory
					cache.remove(key);
					it.remove();
				}
			}
		}
	}

	/**
	 * value holds either the object or its SoftReference, depending on the mode; lastUsage is
	 * epoch milliseconds. inUse only exempts the entry from the time and size limits, not from
	 * remove, clear or collection by the garbage collector.
	 */
	private static class ObjectInfo {

		Object value;

		long lastUsage;

		boolean inUse;
	}
}
