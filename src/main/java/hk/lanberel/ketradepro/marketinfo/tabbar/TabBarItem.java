package hk.lanberel.ketradepro.marketinfo.tabbar;

/**
 * One tab of a TabBar: a title, an icon, or both. An image resource id of 0 means no icon.
 */
public class TabBarItem {
    private String title;
    private int imageResId;

    public TabBarItem(String title) {
        this(title, 0);
    }

    public TabBarItem(int imageResId) {
        this(null, imageResId);
    }

    public TabBarItem(String title, int imageResId) {
        this.title = title;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResId() {
        return imageResId;
    }
}
