package com.zenvotra.common.widget.treeview;

import com.zenvotra.common.R;
import com.zenvotra.common.widget.treeview.annotation.TreeNodeId;
import com.zenvotra.common.widget.treeview.annotation.TreeNodeLabel;
import com.zenvotra.common.widget.treeview.annotation.TreeNodePid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a flat list of TreeEntity into linked Nodes in display order (each node followed by its
 * subtree) and filters the nodes that are visible under the current expand states.
 */
public class TreeHelper {

	/**
	 * Nodes of all entries, depth first in the order the entries came. Nodes above
	 * defaultExpandLevel start expanded (level 1 expands the roots).
	 */
	public static List<Node> getSortedNodes(List<TreeEntity> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node> result = new ArrayList<Node>();
		List<Node> nodes = convertData2Node(datas);
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	/**
	 * The nodes to show: roots, and nodes whose ancestors are all expanded.
	 */
	public static List<Node> filterVisibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private static List<Node> convertData2Node(List<TreeEntity> datas) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		Map<String, Node> nodesById = new HashMap<String, Node>();
		for (TreeEntity entity : datas) {
			String id = null;
			String pid = null;
			String label = null;
			for (Field field : TreeEntity.class.getDeclaredFields()) {
				if (field.getAnnotation(TreeNodeId.class) != null) {
					field.setAccessible(true);
					id = (String) field.get(entity);
				} else if (field.getAnnotation(TreeNodePid.class) != null) {
					field.setAccessible(true);
					pid = (String) field.get(entity);
				} else if (field.getAnnotation(TreeNodeLabel.class) != null) {
					field.setAccessible(true);
					label = (String) field.get(entity);
				}
			}
			Node node = new Node(id, pid, label);
			node.setLeaf(entity.isLeaf());
			node.setDataBean(entity);
			nodes.add(node);
			nodesById.put(id, node);
		}
		// link every node to its parent; a pid that matches no id makes a root
		for (Node node : nodes) {
			Node parent = nodesById.get(node.getpId());
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		for (Node node : nodes) {
			setNodeIcon(node);
		}
		return nodes;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	/**
	 * Inner nodes get the expanded or collapsed arrow, leaves no icon.
	 */
	public static void setNodeIcon(Node node) {
		if (!node.isLeaf()) {
			node.setIcon(node.isExpand() ? R.drawable.tree_node_expanded : R.drawable.tree_node_collapsed);
		} else {
			node.setIcon(0);
		}
	}
}
