package siemens.DirXjdiscover.api.modules;

import java.util.jar.Attributes;

/**
 * Describes additional entries in manifest description
 *
 */
public class ModuleDescription
{
    /**
     * Manifest tag announcing that manifest should be taken as module declaration,
     * for example <code>DirXjdiscover-Module:true</code>
     */
    public static final Attributes.Name TAG_MAGIC = new Attributes.Name("DirXjdiscover-Module"); // NOI18N

    /**
     * Manifest tag declaring nice name of the module, for example
     * <code>DirXjdiscover-Module-Name:My Wild Module</code>
     */
    public static final Attributes.Name TAG_NAME = new Attributes.Name("DirXjdiscover-Module-Name");

    /**
     * Manifest tag declaring copyright of the module
     */
    public static final Attributes.Name TAG_COPYRIGHT = new Attributes.Name("DirXjdiscover-Module-Copyright");

    /**
     * Manifest tag declaring homepage of the module
     */
    public static final Attributes.Name TAG_WWW = new Attributes.Name("DirXjdiscover-Module-WWW");

    /**
     * Manifest tag declaring version of the module, for example
     * <code>DirXjdiscover-Module-Version:3</code>
     *
     */
    public static final Attributes.Name TAG_VERSION = new Attributes.Name("DirXjdiscover-Module-Version");

    /**
     * Manifest tag declaring build of the module
     *
     */
    public static final Attributes.Name TAG_BUILD = new Attributes.Name("DirXjdiscover-Module-Build");

    /**
     * Manifest tag declaring build date of the module
     *
     */
    public static final Attributes.Name TAG_BUILD_DATE = new Attributes.Name("DirXjdiscover-Module-Build-Date");

    /**
     * Manifest tag declaring additional installers in JAR file, for example
     * <code>DirXjdiscover-Module-Install:com/mycom/mymodule/MyInstall.class</code>
     */
    public static final Attributes.Name TAG_MAIN = new Attributes.Name("DirXjdiscover-Module-Install");

    /**
     * Manifest tag declaring additional helpsets in JAR file, for example
     * <code>DirXjdiscover-Module-HelpSet:my-help-set.hs</code>
     */
    public static final Attributes.Name TAG_HELP_SET = new Attributes.Name("DirXjdiscover-Module-HelpSet"); // NOI18N

    /**
     * Manifest tag declaring additional helpfiles to merge with javahelp main page in JAR file, for example
     * <code>DirXjdiscover-Module-HelpFile:data/mywizard.html</code>
     */
    public static final Attributes.Name TAG_HELP_FILE = new Attributes.Name("DirXjdiscover-Module-HelpFile"); // NOI18N

}
