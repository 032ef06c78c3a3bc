/*
 * Adds children like the sorted array, but spreads a batch of 50 or more nodes into ten
 * placeholder group nodes by the first letter of their display name. Each group is a sorted child
 * list of its own, and only the ten groups are added to this list. Smaller batches go straight
 * into the sorted list.
 */
package siemens.DirXjdiscover.api.nodes;

public class NodeChildrenBoundsArray
  extends NodeChildrenSortedArray
{
  public NodeChildrenBoundsArray() {}
  
  public NodeChildrenBoundsArray(int displayNameType)
  {
    super(displayNameType);
  }
  
  public boolean addNodes(Node[] nodes)
  {
    if (nodes.length < 50) {
      return super.addNodes(nodes);
    }
    // All ten groups are created and added even when some stay empty.
    Node[] groups = new Node[10];
    for (int i = 0; i < groups.length; i++) {
      groups[i] = new EmptyNode(new NodeChildrenSortedArray());
    }
    groups[0].setName("A-C");
    groups[1].setName("D-F");
    groups[2].setName("G-I");
    groups[3].setName("J-L");
    groups[4].setName("M-O");
    groups[5].setName("P-R");
    groups[6].setName("S-U");
    groups[7].setName("V-X");
    groups[8].setName("Y-Z");
    groups[9].setName("Other");
    for (int i = 0; i < nodes.length; i++)
    {
      String displayName = nodes[i].getDisplayName();
      // An empty or null display name goes to the "Other" group.
      char firstChar = (displayName == null || displayName.length() == 0) ? '\0' : displayName.charAt(0);
      int index;
      if ((firstChar >= 'A') && (firstChar <= 'Z')) {
        // Each group covers three letters, so for example 'M' gives (12)/3 = 4, which is "M-O",
        // and both 'Y' (24/3) and 'Z' (25/3) give 8, which is "Y-Z". Upper and lower case share a
        // group.
        index = (firstChar - 'A') / 3;
      } else if ((firstChar >= 'a') && (firstChar <= 'z')) {
        index = (firstChar - 'a') / 3;
      } else {
        // Digits, punctuation and letters outside A–Z, such as accented ones, all fall into
        // "Other".
        index = 9;
      }
      groups[index].addChild(nodes[i]);
    }
    return super.addNodes(groups);
  }
}
