/*
 * Renders each CodeName as a single text row reading "code - name". The codeNameItem layout is
 * inflated only when no recycled view is supplied, and 0 is passed as the resource id because
 * getView builds its own rows.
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

public final class CodeNameAdapter extends ArrayAdapter<CodeName> {

    public CodeNameAdapter(Context context, ArrayList<CodeName> items) {
        super(context, 0, items);
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        CodeName item = getItem(position);
        // A recycled row is reused as is; only its label text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.codeNameItem,
                    parent, false);
        }
        TextView label = (TextView) convertView.findViewById(AppResources.ViewIds.codeNameLabel);
        // A code of "00001" and a name of "ABC" show as "00001 - ABC".
        label.setText(item.code + " - " + item.name);

        return convertView;
    }
}
