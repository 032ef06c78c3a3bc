/*
 * Empty abstract base class with no members; subclasses supply all behaviour.
 */
package siemens.DirXjdiscover.api.options;

public abstract class
        SystemOption {
}
