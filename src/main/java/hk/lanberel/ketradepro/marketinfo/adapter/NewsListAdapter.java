/*
 * Lists news items as rows showing title and date, with an optional trailing footer row that has
 * no news item behind it. setData updates the footer flag before passing the new list to the
 * parent. getItemViewType, getCount and getItem all account for that extra last slot.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import java.util.List;

public final class NewsListAdapter extends ItemListAdapter<News> {

    private boolean showFooter;

    public NewsListAdapter(List<News> news, boolean showFooter) {
        super(news);

        this.showFooter = showFooter;
    }

    public void setData(List<News> news, boolean showFooter) {
        this.showFooter = showFooter;

        super.setItems2(news);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // The last row is a footer when showFooter is set.
    @Override
    public int getItemViewType(int position) {
        // With 4 news items and a footer, getCount is 5 and position 4 is the footer.
        return showFooter && position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public int getCount() {
        return super.getCount() + (showFooter ? 1 : 0);
    }

    public News getNewsItem(int position) {
        // Returns null for the footer position; getItem goes through this method.
        return getItemViewType(position) == 1 ? null : super.getItem(position);
    }

    @Override
    public News getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        return getItemViewType(position) == 1 ? inflate(AppResources.LayoutIds.list_footer, parent) : inflate(AppResources.LayoutIds.news_row, parent);
    }

    @Override
    public void bindView(int position, ViewHolder holder, News news) {
        if (getItemViewType(position) != 1) {
            // Stripes run the other way from the tab list rows: odd rows take accentColor and even
            // rows headerColor, and the footer is left uncolored.
            if (position % 2 == 1) {
                holder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
            } else {
                holder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
            }
            Resources res = AndroidUtils.getGlobalContext().getResources();
            // The title color is set from the color resource on every bind.
            holder.findTextView(AppResources.ViewIds.news_title).setTextColor(res.getColor(AppResources.ColorIds.news_title_text));
            holder.findTextView(AppResources.ViewIds.news_title).setText(news.getTitle());
            holder.findTextView(AppResources.ViewIds.news_date).setText(news.getDate());
        }
    }

}
