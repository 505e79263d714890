/*
 * Tree list adapter with checkboxes that keeps parent and child check states consistent and
 * records which leaf nodes are checked. Checking a node pushes the state down to every descendant
 * and adds or removes leaves in a shared map. It then walks back up, so each ancestor is checked
 * only when all its children are. After each ancestor update it rechecks every non-leaf node and
 * reports the result to the subclass through selectedAllData. Subclasses render group and leaf
 * rows separately.
 */
package com.zenvotra.veducloud.adapter;

import android.widget.AbsListView;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.widget.treeview.Node;
import com.zenvotra.common.widget.treeview.adapter.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 树形结构适配器，实现选择全部和反选,只选择叶子节点的选择项(带复选框)
 */
public abstract class TreeListViewCommonAdapter extends TreeListViewAdapter {
    //保存所有被选择的叶子结点
    ConcurrentHashMap<String, Node> mCheckedDatas = new ConcurrentHashMap<>();

    public TreeListViewCommonAdapter(AbsListView mTree, int[] drawableIds) {
        super(mTree, drawableIds);
    }

    @Override
    public int getDefaultExpandLevel() {
        return 1;
    }

    /**
     * Rows have two view types: 0 for a group (non-leaf) node and 1 for a leaf.
     */
    @Override
    public int adapterItemViewType(int position) {
        Node node = getItem(position);
        return node.isLeaf() ? 1 : 0;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, Node item, boolean isScrolling) {
        // The type is derived from the holder's position, not from item, so the holder's position
        // must match the row being filled.
        int type = adapterItemViewType(mHolder.getPosition());
        if (type == 0) {
            refreshGroup(mHolder, item);
        } else {
            refreshChild(mHolder, item);
        }
    }

    /**
     * 父容器刷新
     */
    public abstract void refreshGroup(ViewHolder holder, Node item);

    /**
     * 叶子节点刷新
     */
    public abstract void refreshChild(ViewHolder holder, Node item);

    /**
     * 设置节点及其所有子节点的选择状态
     */
    public void setChecked(Node node, boolean isChecked) {
        //设置点击
        node.getCheckBoxMap().put(node.getId(), isChecked);
        //非叶子节点
        if (!node.isLeaf()) {
            // Recursion pushes the same state to every descendant, so only leaves ever reach the
            // map below.
            List<Node> childrens = node.getChildren();
            for (Node children : childrens) {
                setChecked(children, isChecked);
            }
        } else {//叶子结点
            if (isChecked) {
                // The map is keyed by node id, so checking a leaf twice keeps one entry and
                // unchecking a missing leaf has no effect.
                mCheckedDatas.put(node.getId(), node);
            } else {
                mCheckedDatas.remove(node.getId());
            }
        }
        // Ancestors are updated after this node's subtree, so their all-children test sees the new
        // states. In the recursive calls, each child also triggers this upward pass and a list
        // refresh.
        setParentChecked(node);
        notifyDataSetChanged();

    }

    /**
     * 设置父节点选择状态
     */
    private void setParentChecked(Node node) {
        Node parent = node.getParent();
        if (parent != null) {
            List<Node> childrens = parent.getChildren();
            boolean isAllChecked = true;
            for (Node children : childrens) {
                // Reads each sibling's own entry in its checkbox map, keyed by that sibling's id;
                // the first unchecked sibling ends the scan.
                if (!children.getCheckBoxMap().get(children.getId())) {
                    isAllChecked = false;
                    break;
                }
            }
            parent.getCheckBoxMap().put(parent.getId(), isAllChecked);
            setParentChecked(parent);
            // Runs at each ancestor level on the way up; the last call, made at the root, sees the
            // fully updated tree.
            checkAllParentChecked();
        }
    }

    /**
     * 检测所有父节点是否都被选择，如果都以选择，更新“选择全部”复选框状态
     */
    private void checkAllParentChecked() {
        boolean isAllChecked = true;
        // Only non-leaf nodes are tested, so with no group nodes at all the result is true.
        for (Node node : getAllData()) {
            if (!node.isLeaf()) {//非叶子节点
                if (!node.getCheckBoxMap().get(node.getId())) {
                    isAllChecked = false;
                    break;
                }
            }
        }
        selectedAllData(isAllChecked);
    }

    public abstract void selectedAllData(boolean isAllChecked);

    /**
     * 获取所有被选择的叶子节点
     */
    public List<Node> getCheckedDatas() {
        List<Node> mList = new ArrayList<>();
        Iterator<Node> iter = mCheckedDatas.values().iterator();
        while (iter.hasNext()) {
            mList.add(iter.next());
        }
        // The list follows the reverse of the map's iteration order, which is not the order in
        // which leaves were checked.
        Collections.reverse(mList);
        return mList;
    }

}
