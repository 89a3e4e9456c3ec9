/*
 * Shows a layout whose background is a random grey, picked anew on each onCreateView call.
 */
package hk.lanberel.ketradepro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.fragments.BaseFragment;

import java.util.Random;

public final class RandomColorFragment extends BaseFragment {

    public static RandomColorFragment newInstance() {
        RandomColorFragment fragment = new RandomColorFragment();
        // An empty arguments bundle; the fragment reads no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(AppResources.LayoutIds.fragment_random_color, container, false);
        // nextInt(255) yields 0 to 254; using it for red, green and blue gives a grey, e.g. 128
        // gives rgb(128,128,128).
        int randomColor = new Random().nextInt(255);
        view.setBackgroundColor(Color.rgb(randomColor,randomColor,randomColor));

        return view;
    }
}
