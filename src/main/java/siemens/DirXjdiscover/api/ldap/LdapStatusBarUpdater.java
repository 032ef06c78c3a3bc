/*
 * Shows the LDAP connection of the active view in the status bar as three parts: host, user and
 * SSL. initialize builds these parts once and registers a listener on the top-component registry.
 * When the activated nodes change, that listener picks the LdapServerSupport they belong to and
 * moves its server listener onto it, holding the server only weakly in currentRef. Each switch,
 * and each connect or disconnect event from that server, runs the no-argument update, which sets
 * texts, tooltips, colors and icons and shows the parts only while connected. Under the flat theme
 * the SSL label is never added to the bar, and icons go to the personal menu button instead.
 */
package siemens.DirXjdiscover.api.ldap;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import netscape.ldap.LDAPSocketFactory;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCertificate;
import siemens.DirXjdiscover.api.ldap.event.LdapServerAdapter;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.RoundedBorder;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;

import solutions.dirx.common.ui.themes.Theme;

/**
 * All state is static, so one set of parts serves the whole application; initialize must run
 * before any update, because every update method uses the parts and the bundle it sets.
 */
class LdapStatusBarUpdater {
    
    /**
     * Ranks and widths are passed to StatusBar.addNewPart only in the classic theme; the host rank
     * is the lowest of the three and its width of -1 is passed as is.
     */
    private static final int USER_STATUS_RANK = 1050;
    private static final int USER_STATUS_WIDTH = 250;
    private static final int SSL_STATUS_RANK = 1051;
    private static final int SSL_STATUS_WIDTH = 16;
    private static final int HOST_STATUS_RANK = 1049;
    private static final int HOST_STATUS_WIDTH = -1;

    /**
     * Set once by initialize; a non-null userPart marks initialization as done.
     */
    private static JLabel userPart, sslPart, hostPart;
    private static Icon userIcon, sslIcon;
    private static Listener listener;
    private static ResourceBundle bundle;
    /**
     * Weak, so the status bar does not keep a server support reachable; getCurrent turns a cleared
     * reference into null, which update treats as no server.
     */
    private static WeakReference<LdapServerSupport> currentRef;

    /**
     * Throws so that no instance can be created, even through reflection.
     */
    private LdapStatusBarUpdater() {
        throw new AssertionError("Class not instantiable");
    }

    /**
     * A second call returns at once because userPart is already set, so the mouse listeners and
     * the registry listener are each added only once.
     */
    static void initialize() {
        if (userPart != null) {
            return;
        }
        bundle = BundleUtil.getBundle(LdapStatusBarUpdater.class);
        userIcon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/user.gif");
        sslIcon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/ssl.gif");
        StatusBar statusBar = TopManager.getDefault().getWindowManager().getStatusBar();
        // The classic theme adds three sized parts to the status bar; the flat theme adds only
        // user and host statuses, in that order.
        if (!Theme.isFlat()) {
            hostPart = statusBar.addNewPart(HOST_STATUS_RANK, HOST_STATUS_WIDTH);
            userPart = statusBar.addNewPart(USER_STATUS_RANK, USER_STATUS_WIDTH);
            sslPart = statusBar.addNewPart(SSL_STATUS_RANK, SSL_STATUS_WIDTH);
        } else {
            final StatusBar.FlatStatusBar flatStatusBar = statusBar.getFlatStatusBar();
            userPart = flatStatusBar.addStatus();
            hostPart = flatStatusBar.addStatus();

            // Here we need just clickable component
            sslPart = new JLabel();
        }

        // A double click on the user part opens the current server's dialog, parented to the main
        // window; single clicks, or clicks with no current server, do nothing.
        userPart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                LdapServerSupport current = getCurrent();
                if (e.getClickCount() >= 2 && current != null) {
                    Window owner = TopManager.getDefault().getWindowManager().getMainWindow();
                    current.showServerDialog(owner);
                }
            }
        });

        sslPart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                LdapServerSupport ldapServerSupport = getCurrent();
                // Certificates come only from an LdapSSLSocketFactory; with a plain factory or no
                // server both stay null and the click is ignored.
                LDAPSocketFactory socketFactory = ldapServerSupport != null 
                        ? ldapServerSupport.getLdapConnection().getSocketFactory() : null;
                final X509Certificate sslPeerCertificate = (socketFactory instanceof LdapSSLSocketFactory)
                        ? ((LdapSSLSocketFactory)socketFactory).getSSLPeerCertificate() : null;
                final X509Certificate sslLocalCertificate = (socketFactory instanceof LdapSSLSocketFactory)
                        ? ((LdapSSLSocketFactory)socketFactory).getSSLLocalCertificate() : null;
                if (e.getClickCount() >= 2 && (sslPeerCertificate != null || sslLocalCertificate != null)) {
                    // Grid rows 0 and 1 hold the client label and certificate, rows 2 and 3 the
                    // server ones; the server label gets a 12-pixel top gap only when the client
                    // block sits above it.
                    JPanel panel = new JPanel(new GridBagLayout());
                    if (sslLocalCertificate != null) {
                        panel.add(new JLabel(bundle.getString("LdapStatusBarUpdater.ssl.clientCertificate")), 
                                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
                        JnbLdapCertificate certBean = new JnbLdapCertificate(sslLocalCertificate);
                        // Each certificate bean is shown read-only, with only its details button
                        // visible.
                        certBean.setEnabled(false);
                        certBean.setShowButtons(false);
                        certBean.setShowDetailsButton(true);
                        panel.add(certBean,
                                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    if (sslPeerCertificate != null) {
                        panel.add(new JLabel(bundle.getString("LdapStatusBarUpdater.ssl.serverCertificate")), 
                                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(sslLocalCertificate != null ? 12 : 0, 0, 6, 0), 0, 0));
                        JnbLdapCertificate certBean = new JnbLdapCertificate(sslPeerCertificate);
                        certBean.setEnabled(false);
                        certBean.setShowButtons(false);
                        certBean.setShowDetailsButton(true);
                        panel.add(certBean,
                                new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    String title = bundle.getString("LdapStatusBarUpdater.ssl.certificate");
                    JMessageBox.showOptionDialog(sslPart, panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
                }
            }
        });
        
        // Registered last, so activated-node events cannot reach update before the parts and their
        // mouse listeners exist.
        listener = new Listener();
        TopComponent.getRegistry().addPropertyChangeListener(listener);
    }

    private static LdapServerSupport getCurrent() {
        return currentRef != null ? currentRef.get() : null;
    }

    /**
     * Moves the listener from the old server to the new one, so connect events from the old server
     * stop arriving, then refreshes the parts. Passing the current server again returns early,
     * which keeps the listener from being added to it twice.
     */
    private static void update(LdapServerSupport ldapServerSupport) {
        LdapServerSupport current = getCurrent();
        if (ldapServerSupport == current) {
            return;
        }
        if (current != null) {
            current.removeLdapServerListener(listener);
        }
        if (ldapServerSupport != null) {
            ldapServerSupport.addLdapServerListener(listener);
            currentRef = new WeakReference<>(ldapServerSupport);
        } else {
            currentRef = null;
        }
        update();
    }

    /**
     * Three states: with no server the parts are hidden; with a disconnected server they are
     * filled from the profile but still hidden; with a connected server they are filled from the
     * connection and shown.
     */
    private static void update() {
        LdapServerSupport ldapServerSupport = getCurrent();
        if (ldapServerSupport == null) { //no LdapServerSupport
            setComponentsVisible(false);
            return;
        }

        if (!ldapServerSupport.isConnected()) { //LdapServerSupport, but disconnected
            updateComponentsNotConnected(ldapServerSupport);
            setComponentsVisible(false);
            return;
        }

        updateComponentsConnected(ldapServerSupport);
        setComponentsVisible(true);
    }

    /**
     * Host and port come from the saved profile rather than a connection, and the user is the
     * bundle's "none" text. Texts and tooltips are set even though update hides the parts right
     * afterwards.
     */
    private static void updateComponentsNotConnected(LdapServerSupport ldapServerSupport) {
        String serverName = ldapServerSupport.getDisplayName();
        String user = bundle.getString("LdapStatusBarUpdater.user.none");
        String host = ldapServerSupport.getLdapServerProfile().getServer().getHost();
        int port = ldapServerSupport.getLdapServerProfile().getServer().getPort();

        String hostPort = host + ":" + port;

        updateComponentsTexts(hostPort, user);
        updateComponentsTooltips(ldapServerSupport, serverName, user, hostPort);
        updateComponentsColors(ldapServerSupport);
        updateComponentsIcons(ldapServerSupport, null, null);
    }

    /**
     * For anonymous binds the user is the bundle's anonymous text; otherwise it is the bind DN.
     * Host and port come from the live connection. The label shows e.g. "ldap1:389", while the
     * tooltip gets that text followed by the resolved IP in parentheses when one is known.
     */
    private static void updateComponentsConnected(LdapServerSupport ldapServerSupport) {
        String serverName = ldapServerSupport.getDisplayName();
        String user = ldapServerSupport.getAuthentication() == LdapServerProfile.Bind.AUTH_ANONYMOUS
                ? bundle.getString("LdapStatusBarUpdater.user.anonymous")
                : ldapServerSupport.getConnectionAuthenticationDN();
        String host = ldapServerSupport.getHost();
        int port = ldapServerSupport.getPort();

        String hostPort = host + ":" + port;

        StringBuilder hostPortAddress = new StringBuilder(hostPort);

        getIpAddress(ldapServerSupport).ifPresent(
                ipAddress -> hostPortAddress.append(" (").append(ipAddress).append(")"));

        updateComponentsTexts(hostPort, user);
        updateComponentsTooltips(ldapServerSupport, serverName, user, String.valueOf(hostPortAddress));
        updateComponentsColors(ldapServerSupport);
        updateComponentsIcons(ldapServerSupport, userIcon, ldapServerSupport.getSSL() ? sslIcon : null);
    }

    private static void updateComponentsTexts(String hostPort, String user) {
        hostPart.setText(adjustHostPart(hostPort));
        userPart.setText(adjustUserPart(user));
    }

    private static void updateComponentsTooltips(LdapServerSupport ldapServerSupport, String serverName, String 
            user, String hostPortAddress) {
        String tooltip = createTooltip(serverName, user, hostPortAddress);
        String sslTooltip = createSslTooltip(ldapServerSupport);
        // The host and user tooltip ends with the SSL line, while the SSL part gets that line
        // alone; HtmlUtilities builds the final text from the joined string.
        String joinedTooltip = HtmlUtilities.buildToolTipText(tooltip + System.lineSeparator() + sslTooltip);
        hostPart.setToolTipText(joinedTooltip);
        userPart.setToolTipText(joinedTooltip);
        sslPart.setToolTipText(sslTooltip);
    }

    /**
     * Only the host part is colored. Its border and background use the profile color, and the
     * foreground is derived from that background so the text suits any profile color. setOpaque is
     * needed for a JLabel to paint its background.
     */
    private static void updateComponentsColors(LdapServerSupport ldapServerSupport) {
        final Color serverColor = SwingUtil.decode(ldapServerSupport.getLdapServerProfile().getColor());
        
        hostPart.setBorder(new RoundedBorder(serverColor, 6, 20, 20));
        hostPart.setBackground(serverColor);
        hostPart.setForeground(SwingUtil.optimalForeground(hostPart.getBackground()));
        hostPart.setOpaque(true);
    }

    /**
     * In the flat theme the passed icons are ignored, and the personal menu icon reflects the
     * connection state instead.
     */
    private static void updateComponentsIcons(LdapServerSupport ldapServerSupport, Icon userIcon, Icon sslIcon) {
        if (Theme.isFlat()) {
            updatePersonalMenuIcon(ldapServerSupport);
            return;
        }

        userPart.setIcon(userIcon);
        sslPart.setIcon(sslIcon);
    }

    private static void setComponentsVisible(boolean visible) {
        hostPart.setVisible(visible);
        userPart.setVisible(visible);
        sslPart.setVisible(visible);
    }

    /**
     * The bundle pattern receives the user as argument 0, the server name as 1 and the
     * host/port/address text as 2.
     */
    private static String createTooltip(String serverName, String user, String hostPortAddress) {
        return MessageFormat.format(bundle.getString("LdapStatusBarUpdater.user.tooltip"), user, serverName, hostPortAddress);
    }

    /**
     * Without SSL the tooltip is empty in the classic theme and the bundle's no-SSL text in the
     * flat one. With SSL, a known key size fills the tooltip2 pattern; otherwise the plain SSL
     * text is used.
     */
    private static String createSslTooltip(LdapServerSupport ldapServerSupport) {
        if (!ldapServerSupport.getSSL()) {
            return Theme.isFlat() ? bundle.getString("LdapStatusBarUpdater.nossl.tooltip") : "";
        }

        Optional<Integer> sslBits = getSslBits(ldapServerSupport);

        return sslBits.isPresent()
                ? MessageFormat.format(bundle.getString("LdapStatusBarUpdater.ssl.tooltip2"), sslBits.orElseThrow())
                : bundle.getString("LdapStatusBarUpdater.ssl.tooltip");
    }

    /**
     * Empty when the remote address is not an InetSocketAddress or its InetAddress is null, so the
     * tooltip then shows host:port alone.
     */
    private static Optional<String> getIpAddress(LdapServerSupport ldapServerSupport) {
        SocketAddress socketAddress = ldapServerSupport.getLdapConnection().
                getRemoteSocketAddress();

        if (socketAddress instanceof InetSocketAddress inetSocketAddress) {
            InetAddress inetAddress = inetSocketAddress.getAddress();

            if (inetAddress != null) {
                return Optional.of(inetAddress.getHostAddress());
            }
        }

        return Optional.empty();
    }

    /**
     * Reads the key size from the cipher suite name, testing "_40_" before "_128_": a suite
     * containing "_40_" gives 40 and one containing "_128_" gives 128. Any other suite, a null
     * suite or a non-SSL factory gives empty.
     */
    private static Optional<Integer> getSslBits(LdapServerSupport ldapServerSupport) {
        LDAPSocketFactory socketFactory = ldapServerSupport.getLdapConnection().getSocketFactory();
        String sslCipherSuite = (socketFactory instanceof LdapSSLSocketFactory) ? ((LdapSSLSocketFactory)socketFactory).getSSLCipherSuite() : null;
        if (sslCipherSuite != null) {
            if (sslCipherSuite.contains("_40_")) {
                return Optional.of(40);
            } else if (sslCipherSuite.contains("_128_")) {
                return Optional.of(128);
            }
        }

        return Optional.empty();
    }

    /**
     * Disconnected by default; a connected server shows the SSL or no-SSL variant according to
     * getSSL.
     */
    private static void updatePersonalMenuIcon(LdapServerSupport ldapServerSupport) {
        PersonalMenuButton.IconType iconType = PersonalMenuButton.IconType.DISCONNECTED;
        if (ldapServerSupport.isConnected()) {
            iconType = ldapServerSupport.getSSL()
                    ? PersonalMenuButton.IconType.CONNECTED_SSL
                    : PersonalMenuButton.IconType.CONNECTED_NO_SSL;
        }
        TopManager.getDefault().getWindowManager().getFlatMenuManager().getPersonalMenuButton().setIcon(iconType);
    }

    /**
     * One instance plays both roles: registry property listener for node activation and server
     * listener for connect and disconnect events. update also uses it as the key when removing the
     * listener from the previous server.
     */
    private static class Listener extends LdapServerAdapter implements PropertyChangeListener {

        Listener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // All other registry properties are ignored.
            if ("activatedNodes".equals(e.getPropertyName())) {
                update((Node[]) e.getNewValue());
            }
        }

        @Override
        public void ldapConnected(LdapServerEvent e) {
            update();
        }

        @Override
        public void ldapDisconnected(LdapServerEvent e) {
            update();
        }
    }
    
    /**
     * Adjust user part string: keep only the values of the RDNs in the name
     * @param string string to adjust
     */
    private static String adjustUserPart(String string) {
        // Flat-theme example: "cn=admin,o=example" splits into two pieces and gives
        // "admin,example". A piece without "=" adds nothing of its own, but its comma is still
        // kept.
        if (Theme.isFlat() && string != null) {
            String[] strings = string.split(",");
            StringBuilder finalString = new StringBuilder();
            for (String s : strings) {
                if(s.contains("=")) {
                    finalString.append(s.substring(s.indexOf("=") + 1));
                }
                finalString.append(",");
            }
            // Every piece appends a comma, so dropping the last character removes exactly the
            // trailing one; an empty input comes back empty.
            if (!finalString.isEmpty()) {
                return finalString.substring(0, finalString.length() - 1);
            }
        }
        return string;
    }

    /**
     * Adjust host part string: strip out colon and port
     * @param string string to adjust
     */
    private static String adjustHostPart(String string) {
        if (Theme.isFlat() && string != null) {
            // Cuts at the last colon, so "ldap1:389" gives "ldap1" and any colons inside the host
            // are kept.
            return string.substring(0, string.lastIndexOf(":"));
        }
        return string;
    }

    /**
     * An empty selection keeps the current server. If the first View among the nodes is not named
     * "Global View", the display is left unchanged. Otherwise, or when there is no View at all,
     * the server is taken from the first ILdapServerSupportNode, falling back to the root of the
     * activated top component. If neither yields a server, the display is cleared.
     */
    private static void update(Node[] nodes) {
        if (nodes.length == 0) {
            return;
        }
        
        for (Node node : nodes) {
            if (!(node instanceof View)) {
                continue;
            }

            if (!"Global View".equals(node.getName())) {
                return;
            }
            
            break;
        }

        LdapServerSupport ldapServerSupport = null;

        for (Node node : nodes) {
            if (node instanceof ILdapServerSupportNode snode) {
                ldapServerSupport = snode.getLdapServerSupport();
                break;
            }
        }
        
        if (ldapServerSupport == null) {
            TopComponent activeTC = TopComponent.getRegistry().getActivated();
            if (activeTC != null) {
                Node root = activeTC.getRoot();
                
                if (root instanceof ILdapServerSupportNode snode) {
                    ldapServerSupport = snode.getLdapServerSupport();
                }
            }
        }

        update(ldapServerSupport);
    }

}
