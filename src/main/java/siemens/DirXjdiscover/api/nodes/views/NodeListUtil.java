package siemens.DirXjdiscover.api.nodes.views;

import java.util.Arrays;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Utility methods for {@link NodeListModel}.
 */
public class NodeListUtil {

  /**
   * Returns index of node in model - it traverse through all children - slow.
   *
   * @param model the model to examine
   * @param node node
   * @return index of node in model or -1 if not found
   */
  public static int getIndexOfNode(NodeListUtilModel model, Node node) {
    // Matching is by identity (==), and the first matching row wins.
    int count = model.getNodeCount();

    for (int i = 0; i < count; i++) {
      if (model.getNodeAt(i) == node) return i;
    }

    return -1;
  }

  /**
   * Convets array of nodes to array of their indexes.
   * Use identity (==) for the first search and
   * compareTo for the second search.
   * Returns -1 inside the array if some node will not be found.
   *
   * @param model model to be examined
   * @param nodes nodes to look for
   *
   * @return array of indexes of given nodes in model
   */
  public static int[] nodes2indices(NodeListUtilModel model, Node[] nodes) {
    // The result is parallel to nodes, and a slot stays -1 when no row matches that node.
    int[] indexes = new int[nodes.length];
    int start = 0;
    int end = indexes.length - 1;
    int found = 0;
    int count = model.getNodeCount();

    Arrays.fill(indexes, -1);

    // search for each node
    for (int ii = 0; (ii < 2) && (found < indexes.length); ii++) {
      for (int i = 0; (i < count) && (found < indexes.length); i++) {
        Node node = model.getNodeAt(i);

        for (int j = start; j <= end; j++) {
          if (indexes[j] >= 0) continue;
          // is it the right node ?
          if (((ii == 0) && (node == nodes[j])) // full test
           || ((ii == 1) && (node.compareTo(nodes[j]) == 0))) { // that slow test is only if full test fails, use comparation

            indexes[j] = i;
            found++;

            // skip in array that are already filled (from start or end)
            if (found < indexes.length) {
              // The [start, end] window shrinks past filled slots at either end. For example, with
              // nodes [A,B,C], finding C first moves end to 1. Slots filled in the middle stay
              // inside the window.
              if (j == start) {
                start++;
                while ((start <= end) && (indexes[start] >= 0)) start++;
              } else if (j == end) {
                end--;
                while ((start <= end) && (indexes[end] >= 0)) end--;
              }
            }

            // Each model row fills at most one slot per pass.
            break;
          }
        }
      }
    }

    return indexes;
  }

}
