/*
 * Gives a table model's value for a model row index; LdapPolicyRenderer casts that value to
 * String.
 */
package siemens.DirXjdiscover.api.ldap.editors;

public interface RowValue {

    public Object getValue(int row);
}
