package siemens.DirXjdiscover.api.nodes;

/**
 * An event which indicates that the children nodes of a node have been reordered.
 */
public class NodeReorderEvent extends NodeEvent {

	/**
	 * Constant to identify reorder event type.
	 */
	public static final int NODE_CHILDREN_REORDERED = 400;

	/**
	 * An array described how children have changed.
	 */
	private int[] newIndices;

	/**
	 * First index with different content.
	 */
	private int firstIndex = -1;

	/**
	 * Last index with different content.
	 */
	private int lastIndex = -1;

	/**
	 * Creates a new event.
	 *
	 * @param node the node the children of which have been reordered
	 * @param newIndices an array of values specifying new indices for the previous children of the
	 * given node; for every i: 0 <= i < newIndices.length, the i-th child has been moved to
	 * {@code newIndices[i]}
	 */
	public NodeReorderEvent(Node node, int[] newIndices) {
		super(node, NODE_CHILDREN_REORDERED);
		this.newIndices = newIndices;
	}

	/**
	 * Gets new index for a given old one.
	 *
	 * @param index a valid index into the previous array of children of the parent node
	 * @return the new index of the i-th child after reordering
	 */
	public int newIndexOf(int index) {
		// No bounds check is made; an index outside the previous children throws
		// ArrayIndexOutOfBoundsException.
		return newIndices[index];
	}

	/**
	 * Gets the original array describing the permutation of children.
	 *
	 * @return an array of values specifying new indices for the previous children of the parent
	 * node; for every i: 0 <= i < newIndices.length, the i-th child has been moved to newIndices[i]
	 */
	public int[] getPermutation() {
		// Returns the array passed to the constructor, not a copy, so changing it changes this
		// event.
		return newIndices;
	}

	/**
	 * Gets the size of array describing the permutation of children.
	 *
	 * @return the number of children involved in the reorder
	 */
	public int getPermutationSize() {
		return newIndices.length;
	}

	/**
	 * Index of the first child which has changed its index.
	 */
	public int getFirstIndex() {
		// -1 means not yet computed; after the first call the result is cached.
		if (firstIndex < 0) {
			firstIndex = computeFirst();
		}
		return firstIndex;
	}

	/**
	 * Index of the last child which has changed its index.
	 */
	public int getLastIndex() {
		if (lastIndex < 0) {
			lastIndex = computeLast();
		}
		return lastIndex;
	}

	/**
	 * Computes first child which has changed its position.
	 */
	private int computeFirst() {
		for (int i = 0; i < newIndices.length; i++) {
			if (i != newIndices[i]) {
				return i;
			}
		}
		// An unchanged order such as {0,1,2} reports 0 here and length-1 as last, the whole range.
		// For {0,2,1} first is 1 and last is 2.
		return 0;
	}

	/**
	 * Computes last among children which have changed its position.
	 */
	private int computeLast() {
		for (int i = newIndices.length - 1; i >= 0; i--) {
			if (i != newIndices[i]) {
				return i;
			}
		}
		// For an empty permutation this is -1, so getLastIndex recomputes it on every call.
		return newIndices.length - 1;
	}

}
