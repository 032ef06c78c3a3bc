package siemens.DirXjdiscover.api.util.cookies;

/** Interface for a cookie--a representation of some
* feature of a node that a user may find interesting. Anything
* may be a cookie but certain subclasses may have special semantics
* attached to them.
*/
public interface Cookie {
}
