package siemens.DirXjdiscover.api.util;

//
// debug support
//

public class Debug extends Trace {
  
  /**
   * A compile-time constant, so classes that read it keep the old value until they are recompiled.
   */
  public static final boolean ENABLED = false;
    
} // end of class Debug
