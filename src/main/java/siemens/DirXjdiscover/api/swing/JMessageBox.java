package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.util.BundleUtil;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Static helpers for modal message, confirm, input and option dialogs, centered relative to their owner window.
 */
public class JMessageBox {

    /**
     * Option types occupy the low 16 bits, selected by OPTION_TYPE_MASK. DEFAULT_OPTION is -1, so
     * OR-ing it with a DEFAULT_OPTION_n constant still gives -1. Masked, -1 becomes 0xFFFF, which
     * matches no case and gets a single OK button.
     */
    public static final int DEFAULT_OPTION = -1;
    public static final int YES_NO_OPTION = 0;
    public static final int YES_NO_CANCEL_OPTION = 1;
    public static final int OK_CANCEL_OPTION = 2;
    public static final int CANCEL_ONLY_OPTION = 10;

    /**
     * Zero-based index of the default button, stored from bit 16 up and OR-ed into the option
     * type. For example, YES_NO_OPTION | DEFAULT_OPTION_2 = 0x10000 gives Yes and No with No as
     * default. DEFAULT_OPTION_1 is 0, so it is the same as naming no default.
     */
    public static final int DEFAULT_OPTION_1 = 0 << 16;
    public static final int DEFAULT_OPTION_2 = 1 << 16;
    public static final int DEFAULT_OPTION_3 = 2 << 16;
    public static final int DEFAULT_OPTION_4 = 3 << 16;
    public static final int DEFAULT_OPTION_5 = 4 << 16;

    /**
     * YES_OPTION and OK_OPTION are both 0, so a caller can tell them apart only by the option type
     * it asked for.
     */
    public static final int YES_OPTION = 0;
    public static final int NO_OPTION = 1;
    public static final int CANCEL_OPTION = 2;
    public static final int OK_OPTION = 0;
    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    public static final int PLAIN_MESSAGE = -1;

    private static final int OPTION_TYPE_MASK = 0xFFFF;


    /**
     * Throws even when reached through reflection; the class holds only static helpers.
     */
    private JMessageBox() {
        throw new AssertionError("Class not instantiable");
    }

    /**
     * Displays an information-message dialog with the default title, an Information-Message
     * icon and an <code>OK</code> button.
     *
     * @param parentComponent  determines the <code>Frame</code>
     * in which the dialog is displayed; if <code>null</code>,
     * or if the <code>parentComponent</code> has no <code>Frame</code>,
     * a default <code>Frame</code> is used
     * @param message          the <code>Object</code> to display
     */
    public static void showInformationDialog(Component parentComponent, Object message) {
        showInformationDialog(parentComponent, message, null);
    }

    /**
     * Displays an information-message dialog with the specified text, title,
     * and an Information-Message icon and <code>OK</code> button.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * which the dialog is displayed;  if <code>null</code>,
     * or if the <code>parentComponent</code> has no <code>Frame</code>,
     * a default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     */
    public static void showInformationDialog(Component parentComponent, Object message, String title) {
        showMessageDialog(parentComponent, message, title, INFORMATION_MESSAGE);
    }

    /**
     * Displays a warning-message dialog with the default title, a warning-message icon and <code>OK</code> button.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *                        dialog is displayed; if <code>null</code>, or if the
     *                        <code>parentComponent</code> has no <code>Frame</code>, a default
     *                        <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     */
    public static void showWarningDialog(Component parentComponent, Object message) {
        showWarningDialog(parentComponent, message, null);
    }

    /**
     * Displays a warning-message dialog with the specified message, title, with a warning-message icon and <code>OK</code> button.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * which the dialog is displayed;  if <code>null</code>, or
     * if the <code>parentComponent</code> has no
     * <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     */
    public static void showWarningDialog(Component parentComponent, Object message, String title) {
        showMessageDialog(parentComponent, message, title, WARNING_MESSAGE);
    }

    /**
     * Displays an error-message dialog with the default title, an error-message icon and <code>OK</code> button.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *                        dialog is displayed; if <code>null</code>, or if the
     *                        <code>parentComponent</code> has no <code>Frame</code>, a default
     *                        <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     */
    public static void showErrorDialog(Component parentComponent, Object message) {
        showErrorDialog(parentComponent, message, null);
    }

    /**
     * Displays an error-message dialog with the specified message, title, with an error-message icon and <code>OK</code> button.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * which the dialog is displayed;  if <code>null</code>,
     * or if the <code>parentComponent</code> has no
     * <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     */
    public static void showErrorDialog(Component parentComponent, Object message, String title) {
        showMessageDialog(parentComponent, message, title, ERROR_MESSAGE);
    }

    /**
     * Displays a modal dialog with the specified message, title, and message type.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * which the dialog is displayed;  if <code>null</code>,
     * or if the <code>parentComponent</code> has no
     * <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the <code>String</code> to display in
     * the dialog title bar
     * @param messageType     the type of message to be displayed:
     * <code>ERROR_MESSAGE</code>,
     * <code>INFORMATION_MESSAGE</code>,
     * <code>WARNING_MESSAGE</code>,
     * <code>QUESTION_MESSAGE</code>,
     * or <code>PLAIN_MESSAGE</code>
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        showOptionDialog(parentComponent, message, title, DEFAULT_OPTION, messageType);
    }

    /**
     * Brings up a dialog with the options <i>Yes</i>, <i>No</i> and <i>Cancel</i>
     * and the default confirm title.
     *
     * @param parentComponent determines the <code>Frame</code>
     *                        in which the dialog is displayed;  if <code>null</code>,
     *                        or if the <code>parentComponent</code> has no <code>Frame</code>,
     *                        a default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @return the user's choice
     */
    public static int showConfirmDialog(Component parentComponent, Object message) {
        return showConfirmDialog(parentComponent, message, null, YES_NO_CANCEL_OPTION);
    }

    /**
     * Brings up a dialog where the number of choices is determined by the <code>optionType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code>
     * in which the dialog is displayed; if <code>null</code>,
     * or if the <code>parentComponent</code> has no
     * <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     * @param optionType      an int designating the options available on the dialog:
     *                        <code>YES_NO_OPTION</code>, or
     *                        <code>YES_NO_CANCEL_OPTION</code>
     * @return an int indicating the option chosen by the user, or
     * <code>CANCEL_OPTION</code> if the user closed the dialog
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        return showOptionDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    /**
     * Brings up a dialog where the number of choices is determined by the <code>optionType</code> parameter,
     * showing the given icon instead of the default question icon.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * which the dialog is displayed;  if
     * <code>null</code>, or if the
     * <code>parentComponent</code> has no
     * <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     * @param optionType      an integer designating the options available on the dialog:
     *                        <code>YES_NO_OPTION</code>,
     *                        or <code>YES_NO_CANCEL_OPTION</code>,
     *                        or <code>OK_CANCEL_OPTION</code>
     * @param icon            the icon to display, or <code>null</code> for the default question icon
     * @return an integer indicating the option chosen by the user, or
     * <code>CANCEL_OPTION</code> if the user closed the dialog
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, Icon icon) {
        return showOptionDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE, icon, null);
    }

    /**
     * Shows a dialog requesting input from the user parented to <code>parentComponent</code>.
     *
     * @param parentComponent the dialog's parent
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     * @param messageType     the type of message to be displayed:
     * <code>ERROR_MESSAGE</code>,
     * <code>INFORMATION_MESSAGE</code>,
     * <code>WARNING_MESSAGE</code>,
     * <code>QUESTION_MESSAGE</code>,
     * or <code>PLAIN_MESSAGE</code>
     * @return user's input
     */
    public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) {
        return (String) showInputDialog(parentComponent, message, title, messageType, null, null, null);
    }

    /**
     * Prompts the user for input in a blocking dialog with a mandatory text field.
     * <code>initialSelectionValue</code> is the initial value to prompt the user with.
     * Selection lists are not supported; <code>selectionValues</code> must be <code>null</code>.
     *
     * @param parentComponent         the parent <code>Component</code> for the dialog
     * @param message                 the <code>Object</code> to display
     * @param title                   the <code>String</code> to display in the dialog
     * @param messageType             the type of message to be displayed:
     * <code>ERROR_MESSAGE</code>,
     * <code>INFORMATION_MESSAGE</code>,
     * <code>WARNING_MESSAGE</code>,
     * <code>QUESTION_MESSAGE</code>,
     * or <code>PLAIN_MESSAGE</code>
     * @param icon                    the <code>Icon</code> image to display
     * @param selectionValues         must be <code>null</code>; otherwise an
     * <code>IllegalArgumentException</code> is thrown
     * @param initialSelectionValue   the value used to initialize the input
     * field
     * @return user's input, or <code>null</code> meaning the user
     * canceled the input
     */
    public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
        // Only free-text input is supported; a list of choices is rejected rather than ignored.
        if (selectionValues != null) {
            throw new IllegalArgumentException("parameter 'selectionValues' not implemented");
        }

        // message and initialSelectionValue must be Strings here; other types fail with a
        // ClassCastException.
        JLabel label = new JLabel((String) message);
        JnbTextField textField = new JnbTextField(20);
        textField.setMandatory(true);
        if (initialSelectionValue != null) {
            textField.setText((String) initialSelectionValue);
            // Selects the whole initial text so typing replaces it.
            textField.setSelectionStart(0);
            textField.setSelectionEnd(((String) initialSelectionValue).length());
        }

        // Label and field are passed as an Object[] so each gets its own row in the message panel.
        int choice = showOptionDialog(parentComponent, new Object[]{label, textField}, title, OK_CANCEL_OPTION, messageType, icon, null);
        // Any result but OK, including closing the window, returns null.
        if (choice == OK_OPTION) {
            return textField.getText();
        }
        return null;
    }

    /**
     * Brings up a dialog where the number of choices is determined by the <code>optionType</code> parameter.
     * The default button can be selected by combining <code>optionType</code> with one of the
     * <code>DEFAULT_OPTION_n</code> constants.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     *
     * @param parentComponent the parent <code>Component</code> for the dialog
     * @param message         the <code>Object</code> to display
     * @param title           the title string for the dialog
     * @param optionType      an integer designating the options available on the dialog:
     *                        <code>YES_NO_OPTION</code>,
     *                        <code>YES_NO_CANCEL_OPTION</code>,
     *                        or <code>OK_CANCEL_OPTION</code>
     * @param messageType     an integer designating the kind of message this is,
     *                        primarily used to determine the icon from the pluggable Look and Feel:
     *                        <code>ERROR_MESSAGE</code>,
     *                        <code>INFORMATION_MESSAGE</code>,
     *                        <code>WARNING_MESSAGE</code>,
     *                        <code>QUESTION_MESSAGE</code>,
     *                        or <code>PLAIN_MESSAGE</code>
     * @return an integer indicating the option chosen by the user,
     * or <code>CANCEL_OPTION</code> if the user closed the dialog
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, null);
    }

    /**
     * Brings up a dialog where the number of choices is determined by the <code>optionType</code> parameter.
     * The default button can be selected by combining <code>optionType</code> with one of the
     * <code>DEFAULT_OPTION_n</code> constants.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     * <p>
     * The optional parameter {@code settingsKeyPrefix} specifies the parameter prefix for settings persistence. 
     * Set non-null string to enable size persistence of the dialog.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message          the <code>Object</code> to display
     * @param title            the title string for the dialog
     * @param optionType       an integer designating the options available on the dialog:
     *                         <code>YES_NO_OPTION</code>,
     *                         <code>YES_NO_CANCEL_OPTION</code>,
     *                         or <code>OK_CANCEL_OPTION</code>
     * @param messageType      an integer designating the kind of message this is,
     *                         primarily used to determine the icon from the pluggable Look and Feel:
     *                         <code>ERROR_MESSAGE</code>,
     *                         <code>INFORMATION_MESSAGE</code>,
     *                         <code>WARNING_MESSAGE</code>,
     *                         <code>QUESTION_MESSAGE</code>,
     *                         or <code>PLAIN_MESSAGE</code>
     * @param settingsKeyPrefix parameter prefix for settings persistence or null to disable settings persistence
     * @return an integer indicating the option chosen by the user,
     * or <code>CANCEL_OPTION</code> if the user closed the dialog
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, String settingsKeyPrefix) {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, null, settingsKeyPrefix);
    }

    private static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, String settingsKeyPrefix) {
        // A null title falls back to one chosen by message type.
        if (title == null) {
            title = getTitleForType(messageType);
        }
        MessageDialog pane = createOptionDialog(parentComponent, message, title, optionType, messageType, settingsKeyPrefix);
        // An explicit icon replaces the type icon already set in createOptionDialog.
        if (icon != null) {
            pane.setIcon(icon);
        }
        // MessageDialog is modal, so this blocks until the dialog closes.
        pane.show();

        int retstatus;
        // Status 1 is taken as the OK button. Yes and No close with 100 and 101, so the three
        // cannot collide. Every other status becomes CANCEL_OPTION.
        switch ((pane).getReturnStatus()) {
            case MessageDialog.RET_YES:
                retstatus = YES_OPTION;
                break;
            case MessageDialog.RET_NO:
                retstatus = NO_OPTION;
                break;
            case MessageDialog.RET_OK: // OK button
                retstatus = OK_OPTION;
                break;
            default:
                retstatus = CANCEL_OPTION;
        }
        return retstatus;
    }

    /**
     * Returns the dialog unshown so callers can change texts or buttons before calling show().
     */
    public static MessageDialog createOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        return createOptionDialog(parentComponent, message, title, optionType, messageType, null);
    }

    public static MessageDialog createOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, String settingsKeyPrefix) {
        MessageDialog pane = MessageDialog.newDialog(parentComponent);
        pane.setTitle(title);
        pane.setIcon(getIconForType(messageType));
        pane.setMessage(message);
        pane.setOptionType(optionType);
        // Size persistence is turned on only when a key prefix is given.
        if (settingsKeyPrefix != null) {
            pane.setSettingsKeyPrefix(settingsKeyPrefix);
            pane.setSizePersistence(true);
        }
        return pane;
    }

    /**
     * PLAIN_MESSAGE and unknown types get the generic message title.
     */
    private static String getTitleForType(int messageType) {
        String title;
        switch (messageType) {
            case ERROR_MESSAGE:
                title = BundleUtil.getString(JMessageBox.class, "JMessageBox.title.error");
                break;
            case WARNING_MESSAGE:
                title = BundleUtil.getString(JMessageBox.class, "JMessageBox.title.warning");
                break;
            case QUESTION_MESSAGE:
                title = BundleUtil.getString(JMessageBox.class, "JMessageBox.title.confirm");
                break;
            case INFORMATION_MESSAGE:
                title = BundleUtil.getString(JMessageBox.class, "JMessageBox.title.information");
                break;
            default:
                title = BundleUtil.getString(JMessageBox.class, "JMessageBox.title.message");
                break;
        }
        return title;
    }

    /**
     * PLAIN_MESSAGE and unknown types yield null, which hides the icon label.
     */
    private static Icon getIconForType(int messageType) {
        Icon icon = null;
        switch (messageType) {
            case ERROR_MESSAGE:
                icon = UIManager.getIcon("OptionPane.errorIcon");
                break;
            case INFORMATION_MESSAGE:
                icon = UIManager.getIcon("OptionPane.informationIcon");
                break;
            case WARNING_MESSAGE:
                icon = UIManager.getIcon("OptionPane.warningIcon");
                break;
            case QUESTION_MESSAGE:
                icon = UIManager.getIcon("OptionPane.questionIcon");
                break;
        }
        return icon;
    }


    /**
     * Modal dialog with the icon in column 0, the message in column 1 and a button panel rebuilt
     * by setOptionType.
     */
    public static class MessageDialog extends JBaseDialog {

        public static final int RET_YES = 100;
        public static final int RET_NO = 101;

        private static final int MAX_LINE_LENGTH = 400;

        private JLabel iconLabel;
        private MessageArea messageArea;
        private JButton defaultButton;
        private JxButton yesButton;
        private JxButton noButton;


        private MessageDialog(Dialog owner) {
            super(owner, true);
        }

        private MessageDialog(Frame owner) {
            super(owner, true);
        }

        /**
         * Any owner that is not a Dialog is passed on as a Frame; a null owner passes the cast
         * unchanged.
         */
        private static MessageDialog newDialog(Component owner) {
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog) {
                return new MessageDialog((Dialog) owner);
            } else {
                return new MessageDialog((Frame) owner);
            }
        }

        public void setIcon(Icon icon) {
            iconLabel.setIcon(icon);
            // Hiding the label for a null icon keeps column 0 from taking space.
            iconLabel.setVisible(icon != null);
        }

        /**
         * Any other message type, and null, adds no message component.
         */
        public void setMessage(Object message) {
            if (message instanceof String) {
                setMessage((String) message);
            } else if (message instanceof JComponent) {
                setMessage((JComponent) message);
            } else if (message instanceof Object[]) {
                setMessage((Object[]) message);
            }
        }

        private void setMessage(String message) {
            addMessageAreaComponent(messageArea, true);

            // Calculate lines and width
            FontMetrics metrics = getFontMetrics(messageArea.getFont());
            int rows = 1;
            // Width never drops below 100 px, even for short or empty text.
            int width = 100;
            // Delimiters come back as tokens, so each newline adds a row, consecutive ones
            // included: "a\n\nb" gives 3 rows.
            StringTokenizer st = new StringTokenizer(message, "\n", true);
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                if (line.equals("\n")) {
                    ++rows;
                } else {
                    int lineLength = metrics.stringWidth(line);
                    // A line wider than MAX_LINE_LENGTH pixels caps the width at 400 and adds one
                    // row per full 400 px. A 950 px line adds 2 rows for its wrapped rest.
                    if (lineLength > MAX_LINE_LENGTH) {
                        width = MAX_LINE_LENGTH;
                        rows += (lineLength / MAX_LINE_LENGTH);
                    } else if (lineLength > width) {
                        width = lineLength;
                    }
                }
            }
            messageArea.setText(message);
            // One spare row and three spare columns leave slack for word wrap. For example, width
            // 400 with 8 px columns gives 53 columns.
            messageArea.setRows(rows + 1);
            messageArea.setColumns(width / messageArea.getColWidth() + 3);
        }

        private void setMessage(JComponent message) {
            addMessageAreaComponent(message, true);
        }

        /**
         * One GridBag row per element. Strings become labels; elements that are neither String nor
         * JComponent are skipped but still use up their row index.
         */
        private void setMessage(Object[] message) {
            JPanel messagePanel = new JPanel(new GridBagLayout());
            for (int i = 0; i < message.length; i++) {
                Object o = message[i];
                if (o instanceof String) {
                    // create message label
                    JLabel label = new JLabel((String) o);
                    messagePanel.add(label, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
                } else if (o instanceof JComponent) {
                    // A scroll pane takes the extra vertical space; other rows keep their
                    // preferred height.
                    double weighty = (o instanceof JScrollPane) ? 1.0 : 0.0;
                    messagePanel.add((JComponent) o, new GridBagConstraints(0, i, 1, 1, 1.0, weighty, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
                }
            }
            // No outer insets, since each row already has its own.
            addMessageAreaComponent(messagePanel, false);
        }

        public void setOptionType(int optionType) {
            // Rebuilds the buttons from scratch, so the call can be repeated; the Yes and No
            // buttons are created anew each time.
            buttonPanel.removeAll();
            switch (optionType & OPTION_TYPE_MASK) {
                case YES_NO_OPTION:
                    addYesNoButtons();
                    break;
                case YES_NO_CANCEL_OPTION:
                    addYesNoButtons();
                    buttonPanel.add(cancelButton);
                    break;
                case OK_CANCEL_OPTION:
                    buttonPanel.add(okButton);
                    buttonPanel.add(cancelButton);
                    break;
                case CANCEL_ONLY_OPTION:
                    buttonPanel.add(cancelButton);
                    break;
                default:
                    buttonPanel.add(okButton);
            }
            // Arithmetic shift: a negative optionType such as DEFAULT_OPTION gives -1. That value,
            // and an index past the button count (DEFAULT_OPTION_3 with Yes/No), fall back to the
            // first button.
            int defaultOption = (optionType >> 16);
            if (defaultOption < 0 || defaultOption >= buttonPanel.getComponentCount()) {
                defaultOption = 0;
            }
            // Every child of the button panel is expected to be a JButton.
            defaultButton = (JButton) buttonPanel.getComponent(defaultOption);
        }

        private void addYesNoButtons() {
            String yesText = BundleUtil.getString(JMessageBox.class, "JMessageBox.button.yes");
            String noText = BundleUtil.getString(JMessageBox.class, "JMessageBox.button.no");

            yesButton = new JxButton();
            noButton = new JxButton();
            yesButton.setTextWithMnemonic(yesText);
            noButton.setTextWithMnemonic(noText);

            yesButton.addActionListener(e -> doClose(RET_YES));
            noButton.addActionListener(e -> doClose(RET_NO));

            buttonPanel.add(yesButton);
            buttonPanel.add(noButton);
        }


        public JButtonPanel getButtonPanel() {
            return buttonPanel;
        }

        /**
         * Valid only after setOptionType with YES_NO_OPTION or YES_NO_CANCEL_OPTION; otherwise the
         * buttons are null. Uses plain setText, so no mnemonic is taken from the texts.
         */
        public void setYesNoTexts(String yesText, String noText) {
            yesButton.setText(yesText);
            noButton.setText(noText);
        }


        @Override
        protected void initComponents() {
            iconLabel = new JLabel();
            iconLabel.setVisible(false);

            messageArea = new MessageArea(20, 2);
            messageArea.setLineWrap(true);
            messageArea.setWrapStyleWord(true);
            messageArea.setEditable(false);
            messageArea.setOpaque(false);
            // Outside the flat theme the text area takes the dialog font, so it matches the other
            // labels.
            if (!Theme.isFlat()) {
                messageArea.setFont(getFont());
            }

            contentPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

            // Focus and default button are applied once the window opens, after setOptionType has
            // chosen defaultButton.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    if (defaultButton != null) {
                        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                        // Moves focus only when nothing holds it or it is already on a button, so
                        // a focused input field keeps it.
                        if (focusOwner == null || SwingUtilities.isDescendingFrom(focusOwner, buttonPanel)) {
                            defaultButton.requestFocus();
                        }
                        // Lets Enter activate the default button.
                        getRootPane().setDefaultButton(defaultButton);
                    }
                }
            });
        }

        @Override
        public void show() {
            // Keeps a restored persisted size instead of packing over it. Centering still happens
            // on every show.
            if (!getSizeOrBoundsRestored()) {
                pack();
            }
            setLocationRelativeTo(getOwner());  // center
            super.show();
        }

        private void addMessageAreaComponent(JComponent c, boolean useInsets) {
            Insets insets = useInsets ? new Insets(3, 3, 3, 3) : new Insets(0, 0, 0, 0);
            // The message sits in column 1 of row 0, beside the icon, and takes all extra space.
            contentPanel.add(c, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
        }

    }

    /**
     * Read-only text area used to show string messages.
     */
    private static class MessageArea extends JTextArea {
        public MessageArea(int rows, int columns) {
            super(rows, columns);
        }

        @Override
        public Dimension getPreferredSize() {
            // Size comes only from rows and columns, so the dialog follows the estimate from
            // setMessage rather than the laid-out text.
            return new Dimension(getColumns() * getColumnWidth(), getRows() * getRowHeight());
        }

        @Override
        public boolean isFocusable() {
            // Never focusable, so keyboard focus goes to the buttons.
            return false;
        }

        /**
         * Makes the protected getColumnWidth reachable from MessageDialog, which is not a
         * JTextArea subclass.
         */
        public int getColWidth() {
            return getColumnWidth();
        }
    }

}
