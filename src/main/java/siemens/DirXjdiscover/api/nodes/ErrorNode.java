package siemens.DirXjdiscover.api.nodes;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Can be used in a node hierarchy to display an error or a warning.
 *
 *
 */
public class ErrorNode extends EmptyNode
{
    /** Type for error icon, constant */
    public static final int TYPE_ERROR = 0;
    /** Type for warning icon, constant */
    public static final int TYPE_WARNING = 1;
    /** Type for information icon, constant */
    public static final int TYPE_INFORMATION = 2;

    /** Type of the error node */
    private int type = TYPE_ERROR;
    /** The error message */
    private String message;

    /**
     * Create a new error node without message and type error.
     */
    public ErrorNode() {
        this(TYPE_ERROR,null);
    }

    /**
     * Create a new error node with the specified message and type error.
     */
    public ErrorNode(String errorMsg) {
        this(TYPE_ERROR,errorMsg);
    }

    /**
     * Create a new error node with the specified message and type.
     */
    public ErrorNode(int type, String message) {
        // The name stays "Error" for all types; only the display name and short description follow
        // the type.
        setName("Error");
        setType(type);
        setMessage(message);
    }

    /**
     * Returns the type of the node.
     * @return node type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the node. The type mainly determins, which icon is
     * displayed.
     * @param type node type
     */
    public void setType(int type) {
        // A type outside the three constants is stored, but it sets no icon and leaves the prefix
        // null.
        this.type = type;
        switch (type) {
            case TYPE_ERROR:
                setIconBase("siemens/DirXjdiscover/api/resources/icons/error");
                break;
            case TYPE_WARNING:
                setIconBase("siemens/DirXjdiscover/api/resources/icons/warning");
                break;
            case TYPE_INFORMATION:
                setIconBase("siemens/DirXjdiscover/api/resources/icons/information");
                break;
        }
        // The display text depends on the type, so it is rebuilt here. In the constructor the
        // message is still null at this point, and setMessage() rebuilds it again.
        update();
    }

    /**
     * Sets an error message and changes the type to TYPE_ERROR.
     * @param message error message to display as displayName.
     */
    public void setErrorMessage(String message) {
        // The type is set first so the final update() sees both the new type and the new message.
        setType(TYPE_ERROR);
        setMessage(message);
    }

    /**
     * Sets an warning message and changes the type to TYPE_WARNING.
     * @param message warning message to display as displayName.
     */
    public void setWarningMessage(String message) {
        setType(TYPE_WARNING);
        setMessage(message);
    }

    /**
     * Sets an information message and changes the type to TYPE_INFORMATION.
     * @param message information message to display as displayName.
     */
    public void setInformationMessage(String message) {
        setType(TYPE_INFORMATION);
        setMessage(message);
    }

    /**
     * Sets the error message or <code>null</code> if only the prefix
     * "Error"/"Warning" should be displayed.
     * @param message The message the displayed as the name of this node
     */
    public void setMessage(String message) {
        this.message = message;
        update();
    }

    /**
     * Updates the display name.
     */
    private void update() {
        // The prefix stays null for unknown types.
        String prefix = null;
        switch (type) {
            case TYPE_ERROR:
                prefix = BundleUtil.getString(ErrorNode.class,"ErrorNode.error");
                break;
            case TYPE_WARNING:
                prefix = BundleUtil.getString(ErrorNode.class,"ErrorNode.warning");
                break;
            case TYPE_INFORMATION:
                prefix = BundleUtil.getString(ErrorNode.class,"ErrorNode.information");
                break;
        }
        // With prefix P and message "m", the display name is "m" and the short description is "P:
        // m". Without a message, both are P.
        setDisplayName(message != null ? message : prefix);
        setShortDescription(message != null ? prefix + ": " + message : prefix);
    }
}
