/*
 * Collects LDAP change events from every LdapConnection into per-connection lists and delivers
 * them to LdapQueueListeners in batches. A listener registered with LdapConnection when the class
 * loads only appends each event and updates shared counters. A repeating Swing timer polls those
 * counters on the event dispatch thread and drains every list once events pause or too many pile
 * up. Each drained list is cut into runs of consecutive events of one kind, split further by
 * parent DN for adds and renames, and each run becomes one LdapQueueEvent. The processing and
 * pending flags keep drains from overlapping and restart the timer for events that arrive
 * meanwhile.
 */
package siemens.DirXjdiscover.api.ldap.event;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.WeakHashMap;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.swing.WaitCursor;

/**
 * The LdapEventQueue waits for LdapEvents to be occured and fires LdapQueueEvents. LdapEvents are
 * stored in queues for individual LdapConnections. LdapQueueEvents contain a set of ldap events
 * which were occured in immediate sequence and which base on the same type (add, modify, delete,
 * rename) and for adds the same parent DN. For all renames this condition is not fullfilled
 * (except the renames have the same source and target parent DN).
 * <p>
 * Example: add /o=example/ou=en, add /o=example/ou=de, rename /o=example/bla -> /o=example/foo,
 * rename /o=example/foo -> /o=example/bla
 * </p>
 * <p>
 * After a delay of (LdapEventQueue.DELAY) milliseconds queue listeners are notified calling their
 * ldapProcessQueue() methods.
 * </p>
 *
 * @see LdapListener
 * @see LdapQueueListener
 */
public class LdapEventQueue {

    /**
     * Idle gap in milliseconds: queues drain only once no event has arrived for longer than this,
     * unless MAX_EVENTS is reached first.
     */
    private static final int DELAY = 300;

    /**
     * Polling period of the timer in milliseconds, so a drain starts at most about 50 ms after the
     * idle gap ends.
     */
    private static final int TIMER_DELAY = 50;

    /**
     * Number of events since the last drain that forces a drain even while events keep arriving.
     */
    private static final int MAX_EVENTS = 1000;

    private static EventListenerList listenerList = new EventListenerList();

    /**
     * Maps a connection to its LinkedList of pending events; weak keys let an unreachable
     * connection and its queue be dropped.
     */
    private static WeakHashMap connection2queueMap = new WeakHashMap();

    private static LdapListener ldapListener;

    static {
        // Registered in a static initializer, so loading this class starts collecting events from
        // LdapConnection.
        ldapListener = new LdapListener() {
            // Only records the received event and returns immediately, so that calling
            // threads don't have to wait until the event has been processed
            public void ldapAdd(LdapAddEvent e) {
                addEvent(e);
            }

            public void ldapModify(LdapModifyEvent e) {
                addEvent(e);
            }

            public void ldapDelete(LdapDeleteEvent e) {
                addEvent(e);
            }

            public void ldapRename(LdapRenameEvent e) {
                addEvent(e);
            }
        };
        LdapConnection.addLdapListener(ldapListener);
    }

    /**
     * Lazily creates the queue for a connection; the map lock makes the check and insert one step,
     * so two threads cannot create separate queues for one connection.
     */
    private static LinkedList getQueue(LdapConnection ldc) {
        synchronized (connection2queueMap) {
            LinkedList queue = (LinkedList) connection2queueMap.get(ldc);
            if (queue == null) {
                queue = new LinkedList();
                connection2queueMap.put(ldc, queue);
            }
            return queue;
        }
    }

    private static void addEvent(LdapEvent e) {

        LinkedList queue = getQueue(e.getLdapConnection());
        // The queue lock keeps this append from interleaving with processAllQueues copying and
        // clearing the same list.
        synchronized (queue) {
            queue.addLast(e);
        }
        // Setting pending even while a drain runs makes the finally block of processAllQueues
        // restart the timer.
        pending = true;
        lastEventTime = System.currentTimeMillis();
        eventCount++;
        // The timer is not started during a drain, because processAllQueues restarts it itself
        // when events are pending.
        if (!processing && !timer.isRunning()) timer.start();
    }

    private static ActionListener timerListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Example: with the last event at 1000 ms, a tick at 1300 ms does nothing because 1300
            // is not less than 1300; a tick at 1350 ms drains. At 1000 queued events, the next
            // tick drains regardless.
            if (eventCount >= MAX_EVENTS || (lastEventTime + DELAY < System.currentTimeMillis())) processAllQueues();
        }
    };

    private static Timer timer = new Timer(TIMER_DELAY, timerListener);

    static {
        timer.setRepeats(true);
    }

    public static void addLdapQueueListener(LdapQueueListener l) {
        listenerList.add(LdapQueueListener.class, l);
    }

    public static void removeLdapQueueListener(LdapQueueListener l) {
        listenerList.remove(LdapQueueListener.class, l);
    }

    private static void fireLdapQueueEvent(LdapQueueEvent e) {
        // The list holds class and listener in alternating slots, hence the step of two; walking
        // from the end notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == LdapQueueListener.class) ((LdapQueueListener)listeners[i + 1]).ldapProcessQueue(e);
    }

    /**
     * True while a drain runs; it blocks a second drain and stops addEvent from starting the
     * timer.
     */
    private static volatile boolean processing = false;

    /**
     * True when events were queued since the last drain began.
     */
    private static volatile boolean pending = false;

    private static long lastEventTime;

    private static int eventCount = 0;

    private static void processAllQueues() {
        // Returns when a drain is already running, for instance if a listener re-enters, or when
        // nothing was queued.
        if (processing || !pending) return;

        Window w = WaitCursor.show();
        try {
            // Flags and counter are reset before draining, so events added by listeners during the
            // drain count as a new batch.
            processing = true;
            pending = false;
            eventCount = 0;

            timer.stop();

            Object[] keys;
            synchronized (connection2queueMap) {
                // A snapshot of the keys avoids iterating the weak map while other threads add
                // connections.
                keys = connection2queueMap.keySet().toArray();
            }
            for (int i = 0; i < keys.length; i++) {
                LdapConnection ldc = (LdapConnection)keys[i];
                LinkedList queue;
                synchronized (connection2queueMap) {
                    queue = (LinkedList) connection2queueMap.get(ldc);
                }
                if (queue == null || queue.size() == 0) continue;

                LdapEvent events[];
                // Copying and clearing under the queue lock lets other threads keep appending
                // while the copied events are delivered outside the lock.
                synchronized (queue) {
                    events = (LdapEvent[]) queue.toArray(new LdapEvent[queue.size()]);
                    queue.clear();
                }
                processEvents(ldc, events);
            }
        }
        finally {
            processing = false;
            WaitCursor.hide(w);
            // Events queued during the drain find the timer stopped and do not start it, so it is
            // restarted here.
            if (pending) timer.start();
        }
    }

    /**
     * Splits events, kept in arrival order, into maximal runs and fires one LdapQueueEvent per
     * run; each run holds at least one event.
     */
    private static void processEvents(LdapConnection ldc, LdapEvent events[]) {
        if (events.length == 0) return;

        for (int i = 0; i < events.length;) {
            LdapEvent current = events[i];

            // Any other event subclass keeps type -1 and forms a group of one.
            int type = -1;
            int groupCount = 1;
            String parentDN = null;

            if (current instanceof LdapAddEvent) {
                type = LdapQueueEvent.ADD;
                parentDN = LdapDN.getParentDN(((LdapAddEvent)current).getDN());
                // An add without a parent gets "" so that equalsIgnoreCase has a non-null
                // receiver; a following add whose parent is null then compares false and starts a
                // new group.
                if (parentDN == null) parentDN = "";
                // Example: adds of ou=en,o=example and ou=de,o=example share parent o=example and
                // form one group; a following modify, or an add under another parent, ends it.
                for (int j = i + 1; j < events.length; j++) {
                    LdapEvent e = events[j];
                    if (!(e instanceof LdapAddEvent)) break;
                    String parentDN2 = LdapDN.getParentDN(((LdapAddEvent)e).getDN());
                    if (!parentDN.equalsIgnoreCase(parentDN2)) break;
                    groupCount++;
                }
            }
            else if (current instanceof LdapModifyEvent) {
                type = LdapQueueEvent.MODIFY;
                // Modifies group by type alone, with no DN check and a null parentDN; deletes
                // below work the same way.
                for (int j = i + 1; j < events.length; j++) {
                    LdapEvent e = events[j];
                    if (!(e instanceof LdapModifyEvent)) break;
                    groupCount++;
                }
            }
            else if (current instanceof LdapDeleteEvent) {
                type = LdapQueueEvent.DELETE;

                for (int j = i + 1; j < events.length; j++) {
                    LdapEvent e = events[j];
                    if (!(e instanceof LdapDeleteEvent)) break;
                    groupCount++;
                }
            }
            else if (current instanceof LdapRenameEvent) {
                type = LdapQueueEvent.RENAME;
                // The queue event's parent is the common target parent, or null for renames that
                // stay under their old parent.
                parentDN = ((LdapRenameEvent)current).getNewParentDN();
                String oldParentDN = null;
                if (parentDN == null) oldParentDN = LdapDN.getParentDN(((LdapRenameEvent)current).getDN());
                for (int j = i + 1; j < events.length; j++) {
                    LdapEvent e = events[j];
                    if (!(e instanceof LdapRenameEvent)) break;
                    // Renames with a target parent group only with renames to an equal target
                    // parent; renames without one group only with others that lack a target and
                    // have a matching old parent.
                    if (parentDN != null) {
                        if (((LdapRenameEvent)e).getNewParentDN() == null
                                || !LdapDN.equals(parentDN, ((LdapRenameEvent)e).getNewParentDN())) break;
                    }
                    else {
                        if (((LdapRenameEvent)e).getNewParentDN() != null) break;
                        String oldParentDN2 = LdapDN.getParentDN(((LdapRenameEvent)e).getDN());
                        if (!LdapDN.equals(oldParentDN, oldParentDN2)) break;
                    }
                    groupCount++;
                }
            }

            LdapEvent es[] = new LdapEvent[groupCount];
            System.arraycopy(events, i, es, 0, groupCount);
            LdapQueueEvent e = new LdapQueueEvent(ldc, type, parentDN, es);
            fireLdapQueueEvent(e);
            // Together these advance i by groupCount, to the first event after the run.
            i += groupCount - 1;
            i++;
        }
    }
}
