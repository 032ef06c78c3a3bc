package siemens.DirXjdiscover.api.nodes.views;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.table.TableSorter;

/**
 * A NodeTableSorter allows to use JTable sorting features with nodes 
 *
 */
class NodeTableSorter extends TableSorter implements NodeListUtilModel
{
   /** Constructs a new NodeTableSorter.
    * @param table  the JTable to sort.
    * @param model  the NodeListUtilModel to get the nodes from.
    */
   public NodeTableSorter(JTable table, TableModel model)
   {
      // The super call has to come first in Java, so the model type is checked afterwards.
      super(table, model);
      if (!(model instanceof NodeListUtilModel)) {
         throw new IllegalArgumentException("model is not an instance of NodeListUtilModel"); // NOI18N
      }
   }

   // NodeListUtilModel interface //
   @Override
   public int getNodeCount()
   {
      return ((NodeListUtilModel) getModel()).getNodeCount();
   }

   @Override
   public Node getNodeAt(int sortedIndex)
   {
      // sortedIndex is a row in sorted order; it is mapped to the row of the underlying model
      // before the node is fetched.
      return ((NodeListUtilModel) getModel()).getNodeAt(convertRowIndexToModel(sortedIndex));
   }

}
