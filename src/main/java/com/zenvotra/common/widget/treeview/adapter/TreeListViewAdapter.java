/*
 * Feeds a flat, filtered list of tree nodes to an AbsListView. setTreeEntity turns entities into
 * sorted nodes with TreeHelper, keeps every node in mAllNodes and hands only the visible ones to
 * the base adapter as row data. A row click may flip a non-leaf node's expansion and rebuild the
 * visible rows from mAllNodes, then tells an optional listener. Subclasses fill the row content
 * and choose the default expand level, whether clicks toggle, and the view type when the base
 * class has layouts.
 */
package com.zenvotra.common.widget.treeview.adapter;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.widget.treeview.Node;
import com.zenvotra.common.widget.treeview.TreeEntity;
import com.zenvotra.common.widget.treeview.TreeHelper;

import java.util.List;

public abstract class TreeListViewAdapter extends CommonAdapter<Node> implements
        AdapterView.OnItemClickListener {
    /**
     * Every node, hidden ones included; the visible rows are re-derived from it on each rebuild,
     * and it stays null until setTreeEntity gets past sorting.
     */
    protected List<Node> mAllNodes;
    private OnTreeNodeClickListener mListener;

    /**
     * Both constructors register this adapter as the list's item click listener, which replaces
     * any listener set on the list before.
     */
    public TreeListViewAdapter(AbsListView mTree, int id) {
        super(mTree, id);
        mTree.setOnItemClickListener(this);
    }

    public TreeListViewAdapter(AbsListView mTree, int[] viewTypeResIds) {
        super(mTree, viewTypeResIds);
        mTree.setOnItemClickListener(this);
    }

    public void setTreeEntity(
            List<TreeEntity> datas) {
        // Errors are only logged: a failed sort keeps the old nodes and rows, while a failed
        // filter leaves the new nodes in mAllNodes with the old rows still shown.
        try {
            mAllNodes = TreeHelper.getSortedNodes(
                    datas, getDefaultExpandLevel());
            setData(TreeHelper
                    .filterVisibleNodes(mAllNodes));
        } catch (Exception e) {
            Log.e("TreeListViewAdapter", "Failed to build tree nodes", e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without layoutIds in the base class the base view type is used; otherwise the subclass's
        // adapterItemViewType decides per position.
        return layoutIds == null ? super.getItemViewType(position) : adapterItemViewType(position);
    }

    @Override
    public void convert(ViewHolder mHolder, Node item, boolean isScrolling) {
        fillAdapterData(mHolder, item, isScrolling);
        // The indent is applied after the subclass fills the row, so it overrides any padding set
        // there: level 0 gives 12 px, level 2 gives 36 px.
        int leftPadding = item.getLevel() + 1;
        mHolder.getConvertView().setPadding(leftPadding * 12, 4, 4, 4);
    }

    /**
     * 填充并处理好显示列表的内容，需要自己实现
     */
    public abstract void fillAdapterData(ViewHolder holder, Node node, boolean isScrolling);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (allowExpandOrCollapse()) {
            expandOrCollapse(position);
        }
        if (mListener != null) {
            mListener.onClick(getItem(position), position);
        }
    }

    public abstract int getDefaultExpandLevel();

    private void expandOrCollapse(int position) {
        // Positions index the visible list, so the clicked row's node is read there rather than
        // from mAllNodes.
        Node n = getAllData().get(position);
        if (n != null)// 排除传入参数错误异常
        {
            // Leaves are left unchanged and cause no refresh.
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                getAllData().clear();
                setData(TreeHelper.filterVisibleNodes(mAllNodes));
                notifyDataSetChanged();// 刷新视图
            }
        }
    }

    /**
     * 定义是否可以点击后收缩树
     *
     * @return 返回true如果可以在点击后从结构中收缩或扩展树节点
     */
    public abstract boolean allowExpandOrCollapse();

    public void setOnTreeNodeClickListener(final OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    public abstract int adapterItemViewType(int position);

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }
}
