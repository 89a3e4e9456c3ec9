/*
 * Provides an ExpandableListView that only accepts an AnimatedExpandableListAdapter. setAdapter
 * enforces that type and gives the adapter a back-reference to the view. The nested adapter
 * reserves one child view type beyond the ones its subclass reports. Subclasses therefore declare
 * their real type count and real children, while the base count methods stay fixed.
 */
package hk.com.lanberel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();

    private AnimatedExpandableListAdapter adapter;

    public static abstract class AnimatedExpandableListAdapter extends
                                                               BaseExpandableListAdapter  {


        /**
         * Back-reference set by setAdapter; stays null until the adapter is passed to an
         * AnimatedExpandableListView.
         */
        private AnimatedExpandableListView listView;
        private SparseArray<Object> cache = new SparseArray<Object>();

        /**
         * @return the number of child view types the adapter needs
         */
        public int getRealChildTypeCount() {
            return 1;
        }

        // one extra view type on top of the real ones
        public final int getChildTypeCount() {
            // Final, so the reserved extra type is always added; with the default of one real type
            // this returns 2.
            return getRealChildTypeCount() + 1;
        }

        /**
         * Returns the view of a real child row.
         */
        public abstract View getRealChildView();

        /**
         * Returns the number of real children.
         */
        public abstract int getRealChildrenCount();
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * super.setAdapter runs before the type check, so an adapter of another type is already
     * installed on the view when the ClassCastException is thrown. A null adapter fails the
     * instanceof test, and adapter.toString() then throws a NullPointerException instead.
     */
    @Override public void setAdapter(ExpandableListAdapter adapter){
        super.setAdapter(adapter);
        if(adapter instanceof AnimatedExpandableListAdapter){
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            this.adapter.listView = this;
        }else{
            throw new ClassCastException(adapter.toString()
                                         + " must implement AnimatedExpandableListAdapter");
        }
    }

}
