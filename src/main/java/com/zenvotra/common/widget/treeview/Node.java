package com.zenvotra.common.widget.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the tree shown by TreeListViewAdapter. It keeps its links (parent, children), its
 * expand state, the icon for that state and the bean it was built from (getDataBean).
 */
public class Node {

	private String id;
	private String pId;
	private String label;
	private boolean isExpand = false;
	private boolean isLeaf;
	private int icon;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private Object dataBean;
	/**
	 * Check state of the node's box, keyed by node id; starts unchecked.
	 */
	private Map<String, Boolean> checkBoxMap = new HashMap<String, Boolean>();

	public Node(String id, String pId, String label) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.checkBoxMap.put(id, false);
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getLabel() {
		return label;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public Object getDataBean() {
		return dataBean;
	}

	public void setDataBean(Object dataBean) {
		this.dataBean = dataBean;
	}

	public Map<String, Boolean> getCheckBoxMap() {
		return checkBoxMap;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * A node is a leaf when the entry it was built from was marked as leaf (TreeEntity.setLeaf).
	 */
	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean leaf) {
		isLeaf = leaf;
	}

	/**
	 * Depth in the tree: 0 for a root.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * Collapsing a node also collapses all nodes below it.
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
		TreeHelper.setNodeIcon(this);
	}

	/**
	 * True when every ancestor is expanded, i.e. the node is visible.
	 */
	public boolean isParentExpand() {
		if (parent == null) {
			return false;
		}
		return parent.isExpand() && (parent.isRoot() || parent.isParentExpand());
	}
}
