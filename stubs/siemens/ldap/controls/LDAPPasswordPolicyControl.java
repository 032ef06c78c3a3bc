// Stand-in for the maker's siemens.ldap.controls library, which can't be had; written from its callers.
package siemens.ldap.controls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPException;
import netscape.ldap.ber.stream.BERElement;
import netscape.ldap.ber.stream.BERInteger;
import netscape.ldap.ber.stream.BERIntegral;
import netscape.ldap.ber.stream.BERSequence;
import netscape.ldap.ber.stream.BERTag;
import netscape.ldap.ber.stream.BERTagDecoder;

/**
 * Password policy control (draft-behera-ldap-password-policy). The request has no value of its
 * own (4.1 sends an empty one) and is not critical. The response value is
 * {@code SEQUENCE { warning [0] CHOICE { timeBeforeExpiration [0] INTEGER,
 * graceAuthNsRemaining [1] INTEGER } OPTIONAL, error [1] ENUMERATED OPTIONAL }}.
 */
public class LDAPPasswordPolicyControl extends LDAPControl {

    public static final String PASSWORD_POLICY = "1.3.6.1.4.1.42.2.27.8.5.1";

    private static final int TAG_WARNING = BERElement.CONTEXT | BERElement.CONSTRUCTED | 0;
    private static final int TAG_TIME_BEFORE_EXPIRATION = BERElement.CONTEXT | 0;
    private static final int TAG_GRACE_LOGINS_REMAINING = BERElement.CONTEXT | 1;
    private static final int TAG_ERROR = BERElement.CONTEXT | 1;

    static {
        try {
            LDAPControl.register(PASSWORD_POLICY, LDAPPasswordPolicyControl.class);
        }
        catch (LDAPException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private int m_error = -1;
    private int m_timeBeforeExpiration = -1;
    private int m_graceLoginsRemaining = -1;

    /**
     * The request control: no value, not critical.
     */
    public LDAPPasswordPolicyControl() {
        super(PASSWORD_POLICY, false, null);
    }

    /**
     * A control as received from the server; decodes warning and error from the value. A null
     * or empty value leaves all of them absent (-1).
     */
    public LDAPPasswordPolicyControl(String oid, boolean critical, byte[] value) throws IOException {
        super(oid, critical, value);
        if (value == null || value.length == 0) {
            return;
        }
        BERElement element = BERElement.getElement(new ResponseTagDecoder(), new ByteArrayInputStream(value), new int[1]);
        if (!(element instanceof BERSequence)) {
            throw new IOException("bad password policy control value");
        }
        BERSequence seq = (BERSequence) element;
        for (int i = 0; i < seq.size(); i++) {
            BERTag tag = (BERTag) seq.elementAt(i);
            if (tag.getTag() == TAG_WARNING) {
                BERTag warning = (BERTag) ((BERSequence) tag.getValue()).elementAt(0);
                int number = ((BERIntegral) warning.getValue()).getValue();
                if (warning.getTag() == TAG_TIME_BEFORE_EXPIRATION) {
                    m_timeBeforeExpiration = number;
                }
                else if (warning.getTag() == TAG_GRACE_LOGINS_REMAINING) {
                    m_graceLoginsRemaining = number;
                }
            }
            else if (tag.getTag() == TAG_ERROR) {
                m_error = ((BERIntegral) tag.getValue()).getValue();
            }
        }
    }

    /** The error: 0 passwordExpired ... 8 passwordInHistory; -1 if absent. */
    public int getError() {
        return m_error;
    }

    /** Seconds until the password expires; -1 if absent. */
    public int getTimeBeforeExpiration() {
        return m_timeBeforeExpiration;
    }

    /** Grace logins remaining; -1 if absent. */
    public int getGraceLoginsRemaining() {
        return m_graceLoginsRemaining;
    }

    @Override
    public Object clone() {
        LDAPPasswordPolicyControl copy = new LDAPPasswordPolicyControl();
        copy.m_critical = m_critical;
        copy.m_value = m_value != null ? m_value.clone() : null;
        copy.m_error = m_error;
        copy.m_timeBeforeExpiration = m_timeBeforeExpiration;
        copy.m_graceLoginsRemaining = m_graceLoginsRemaining;
        return copy;
    }

    @Override
    public String toString() {
        return "{PasswordPolicyCtrl: isCritical=" + m_critical + ", error=" + m_error
            + ", timeBeforeExpiration=" + m_timeBeforeExpiration
            + ", graceLoginsRemaining=" + m_graceLoginsRemaining + "}";
    }

    /**
     * Reads the context-tagged parts of the response: a constructed tag holds a sequence of
     * tagged elements, a primitive tag an implicit INTEGER or ENUMERATED.
     */
    private static class ResponseTagDecoder extends BERTagDecoder {
        @Override
        public BERElement getElement(BERTagDecoder decoder, int tag, InputStream stream,
                                     int[] bytesRead, boolean[] implicit) throws IOException {
            implicit[0] = true;
            if ((tag & BERElement.CONSTRUCTED) != 0) {
                return new BERSequence(decoder, stream, bytesRead);
            }
            return new BERInteger(stream, bytesRead);
        }
    }
}
