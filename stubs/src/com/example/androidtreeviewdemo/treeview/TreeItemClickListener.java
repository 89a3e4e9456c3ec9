// Stand-in for the tree-view demo classes (not a published artifact): opens or closes a node.
package com.example.androidtreeviewdemo.treeview;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for the tree-view demo click listener (see TreeNode): a tap opens or closes the node.
 */
public class TreeItemClickListener implements AdapterView.OnItemClickListener {
    private final TreeViewAdapter adapter;

    public TreeItemClickListener(TreeViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggle(position);
    }
}
