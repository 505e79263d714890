package com.zenvotra.common.widget.treeview;

import com.zenvotra.common.widget.treeview.annotation.TreeNodeId;
import com.zenvotra.common.widget.treeview.annotation.TreeNodeLabel;
import com.zenvotra.common.widget.treeview.annotation.TreeNodePid;

/**
 * One entry of a tree as handed to TreeListViewAdapter.setTreeEntity: its id, its parent's id, the
 * text shown and the bean behind it. Entries whose parent id matches no entry are roots.
 * TreeHelper reads id, pid and label through their annotations.
 */
public class TreeEntity<T> {

	@TreeNodeId
	private String id;
	@TreeNodePid
	private String pid;
	@TreeNodeLabel
	private String label;

	private boolean isLeaf;
	private T realData;

	public TreeEntity(String id, String pid, String label, T realData) {
		this.id = id;
		this.pid = pid;
		this.label = label;
		this.realData = realData;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getLabel() {
		return label;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean leaf) {
		isLeaf = leaf;
	}

	public T getRealData() {
		return realData;
	}
}
