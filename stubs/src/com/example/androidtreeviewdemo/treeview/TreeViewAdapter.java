// Stand-in for the tree-view demo classes (not a published artifact): the tree's adapter.
package com.example.androidtreeviewdemo.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the tree-view demo adapter (see TreeNode). It shows the nodes of the "shown" list,
 * indented by level, with a marker on nodes that open; "all" holds every node, so opening a node
 * can insert its children below it.
 */
public class TreeViewAdapter extends BaseAdapter {
    final ArrayList<TreeNode> shown;
    final ArrayList<TreeNode> all;
    private final LayoutInflater inflater;

    public TreeViewAdapter(ArrayList<TreeNode> shown, ArrayList<TreeNode> all, LayoutInflater inflater) {
        this.shown = shown;
        this.all = all;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(inflater.getContext());
        TreeNode node = shown.get(position);
        float density = row.getResources().getDisplayMetrics().density;
        row.setPadding((int) ((12 + 20 * node.getLevel()) * density), (int) (10 * density), 0, (int) (10 * density));
        String marker = node.isHasChildren() ? (node.isExpanded() ? "\u25BC " : "\u25B6 ") : "";
        row.setText(marker + node.getContentText());
        return row;
    }

    /** Opens or closes a node: opening inserts its children after it, closing removes its whole branch. */
    void toggle(int position) {
        TreeNode node = shown.get(position);
        if (!node.isHasChildren()) {
            return;
        }
        if (node.isExpanded()) {
            node.setExpanded(false);
            int i = position + 1;
            while (i < shown.size() && shown.get(i).getLevel() > node.getLevel()) {
                shown.get(i).setExpanded(false);
                shown.remove(i);
            }
        } else {
            node.setExpanded(true);
            int at = position + 1;
            for (TreeNode child : all) {
                if (child.getParendId() == node.getId()) {
                    shown.add(at++, child);
                }
            }
        }
        notifyDataSetChanged();
    }
}
