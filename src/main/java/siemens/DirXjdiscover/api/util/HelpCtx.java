package siemens.DirXjdiscover.api.util;

/**
 * Reference to a part of help by help ID.
 * Instances are immutable and therefore used freely and shared.
 * And they are suitable for use as hash keys. And you should not subclass them.
 */
public final class HelpCtx {
    /**
     * Special 'unknown help' reference, 
     * may be recognized and filtered out by later API users.
     */
    static public final HelpCtx DEFAULT_HELP =
        new HelpCtx("siemens.DirXjdiscover.DEFAULT_HELP");

    /**
     * Special reference used when no help is available.
     */
    static public final HelpCtx NO_HELP_AVAILABLE =
        new HelpCtx("siemens.DirXjdiscover.NO_HELP_AVAILABLE");

    /** Help ID. */
    private String helpID;

    /** Constructor.
    * @param helpID to provide help for
    */
    public HelpCtx(String helpID) {
        // helpID must not be null, because hashCode and equals call methods on it.
        this.helpID = helpID;
    }

    /** Constructor with given class as help ID.
    * @param helpClass class to provide help for
    */
    public HelpCtx(Class helpClass) {
        // The fully qualified class name, such as "a.b.Foo", becomes the ID.
        this(helpClass.getName());
    }

    /** Get the help ID. */
    public String getHelpID() {
        return helpID;
    }

    // equals contract

    public int hashCode() {
        return helpID.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof HelpCtx)
            return helpID.equals(((HelpCtx) obj).helpID);
        // A HelpCtx also equals a String that holds the same ID.
        return helpID.equals(obj);
    }

    // diagnostics

    public String toString() {
        return super.toString() + "[helpID=" + helpID + "]";
    }

}
