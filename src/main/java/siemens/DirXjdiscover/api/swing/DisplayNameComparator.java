/*
 * Orders objects by a display name that subclasses supply. The order either ignores case or uses
 * the Collator for the default locale. A null name sorts before any non-null name. getDefault and
 * getDefaultLocaleSensitive lazily create shared instances that take the name from toString.
 */
package siemens.DirXjdiscover.api.swing;

import java.text.Collator;
import java.util.Comparator;

/**
 * An abstract class used to sort ComparableObjects.
 *
 */
public abstract class DisplayNameComparator implements Comparator {
   private static DisplayNameComparator defaultComparator;

   private static DisplayNameComparator defaultLocaleSensitiveComparator;

   private boolean localeSensitive;

   /**
    * Set only when localeSensitive is true; compare reads it only in that case.
    */
   protected Collator coll;

   public DisplayNameComparator() {
      this(false);
   }

   public DisplayNameComparator(boolean localeSensitive) {
      this.localeSensitive=localeSensitive;
      if (localeSensitive) {
         coll=Collator.getInstance();
      }
   }

   public boolean isLocaleSensitive() {
      return localeSensitive;
   }

   public abstract String getDisplayName(Object obj);

   /**
    * Subclasses may override this; by default the tooltip is the display name.
    */
   public String getToolTipText(Object obj) {
      return getDisplayName(obj);
   }

   @Override
   public int compare(Object o1, Object o2) {
      // The same reference, including two nulls, compares equal without any display name being
      // computed.
      if (o1==o2) {
         return 0;
      }

      String displayName1=getDisplayName(o1);
      String displayName2=getDisplayName(o2);
      if (displayName1==null) {
         // Example: a null name against "a" gives -1, and two null names give 0.
         return (displayName2==null) ? 0 : -1;
      }
      if (displayName2==null) {
         return 1;
      }
      if (localeSensitive) {
         return coll.compare(displayName1, displayName2);
      }
      else {
         // Example: "apple" against "Banana" is negative, because case is folded before the
         // characters are compared.
         return displayName1.compareToIgnoreCase(displayName2);
      }
   }

   public static DisplayNameComparator getDefault() {
      if (defaultComparator==null) {
         defaultComparator=new DefaultComparator(false);
      }
      return defaultComparator;
   }

   public static DisplayNameComparator getDefaultLocaleSensitive() {
      if (defaultLocaleSensitiveComparator==null) {
         defaultLocaleSensitiveComparator=new DefaultComparator(true);
      }
      return defaultLocaleSensitiveComparator;
   }

   private static class DefaultComparator extends DisplayNameComparator {
      public DefaultComparator(boolean localeSensitive) {
         super(localeSensitive);
      }

      @Override
      public String getDisplayName(Object obj) {
         // A null object has a null name, so it sorts first.
         return (obj!=null) ? obj.toString() : null;
      }
   }
}
