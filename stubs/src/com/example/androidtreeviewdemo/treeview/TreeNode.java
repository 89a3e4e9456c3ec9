// Stand-in for the tree-view demo classes (not a published artifact): one row of the tree.
package com.example.androidtreeviewdemo.treeview;

/**
 * Stand-in for the tree-view demo classes (com.example.androidtreeviewdemo.treeview), which are
 * not a published artifact. One row of the tree: its text, depth, own id, parent id (-1 at the
 * top) and whether it has children; the app adds the product it stands for.
 */
public class TreeNode {
    private final String contentText;
    private int level;
    private final int id;
    private int parendId;
    private final boolean hasChildren;
    private boolean expanded;

    public String exchangeCode;
    public String productCode;

    public TreeNode(String contentText, int level, int id, int parendId, boolean hasChildren) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public int getParendId() {
        return parendId;
    }

    public void setParendId(int parendId) {
        this.parendId = parendId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
