/*
 * Renders each TripleColumnItem as a row of three TextViews, filled from first, second and third,
 * using the tripleColumnItem layout.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;

import java.util.ArrayList;

public final class TripleColumnAdapter extends ArrayAdapter<TripleColumnItem> {

    public TripleColumnAdapter(Context context, ArrayList<TripleColumnItem> items) {
        super(context, 0, items);
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        TripleColumnItem item = getItem(position);
        // Recycled rows are reused; the three texts are always overwritten, so no value from an
        // earlier row is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.tripleColumnItem, parent,
                    false);
        }
        TextView firstLabel = (TextView) convertView.findViewById(AppResources.ViewIds.firstColumn);
        TextView secondLabel = (TextView) convertView.findViewById(AppResources.ViewIds.secondColumn);
        TextView thirdLabel = (TextView) convertView.findViewById(AppResources.ViewIds.thirdColumn);
        // Column order follows the item fields: first, second, third.
        firstLabel.setText(item.first);
        secondLabel.setText(item.second);
        thirdLabel.setText(item.third);

        return convertView;
    }
}
