package siemens.DirXjdiscover.api.windows;

/**
 * Common base class of the managers for menu bars ({@link MenuManager}) and tool bars
 * ({@link ToolBarManager}). Each subclass keeps its own lookup of components by name, so this
 * class declares no members.
 */
public abstract class AbstractBarManager {
	protected AbstractBarManager() {
		super();
	}
}
