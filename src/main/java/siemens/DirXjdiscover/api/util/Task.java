/*
 * Unit of work that TaskRunner runs on its worker thread, returning a result or throwing.
 */
package siemens.DirXjdiscover.api.util;

public interface Task {
	public Object run() throws Exception;
}
