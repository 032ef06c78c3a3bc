/*
 * Node built from a "servers" element and found by Profile.getServers; it adds only a class-keyed
 * help context to AbstractNode.
 */
package siemens.DirXjdiscover.api.profiles;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class
        Servers extends AbstractNode {

  public HelpCtx
  getHelpCtx()
  {
    return new HelpCtx(Servers.class);
  }

}
