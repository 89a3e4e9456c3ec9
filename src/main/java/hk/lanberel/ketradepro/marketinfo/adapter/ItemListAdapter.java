package hk.lanberel.ketradepro.marketinfo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for inflated ListView items.
 *
 */
public abstract class ItemListAdapter<E> extends BaseAdapter {
	/** Holds a view and its data item */
	public static final class ViewHolder {
		private View rootView;
		
		/** Child views looked up so far, by view id */
		final private SparseArray<View> views = new SparseArray<View>();
		
		private Object currentItem;
		
		/** The tags */
		final private Map<String, Object> tags = new HashMap<String, Object>();
		
		@SuppressWarnings("unchecked")
		public final <T> T getCurrentItem() {
			return (T) currentItem;
		}
		
		public final View getRootView() {
			return rootView;
		}
		
		public final void setRootView(View rootView) {
			this.rootView = rootView;
		}

		/**
		 * Caches each child lookup by id, so repeated binds skip findViewById. A null result is
		 * stored but reads back as null, so a missing id is looked up again on every call.
		 */
		public final <T extends View> T findView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = rootView.findViewById(id);
				views.put(id, view);
			}
			// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
			// caller, not here.
			return (T) view;
		}

		public final TextView findTextView(int id) {
			return (TextView) findView(id);
		}
		
		public final ImageView findImageView(int id) {
			return (ImageView) findView(id);
		}
	}
	
	/** The list of items */
	private List<E> items;
	
	/** The layout inflater */
	private LayoutInflater inflater;
	
	/**
	 * @param
	 * 			initialItems
	 * 			Initial items
	 */
	public ItemListAdapter(List<E> initialItems) {
		items = initialItems;
	}
	
	/**
	 * Create/inflate the view to use in the adapter.
	 *
	 * @param
	 * 			position
	 * 			The position of the view in the adapter
	 * @param
	 * 			parent
	 * 			The parent view group
	 *
	 * @return the view
	 */
	public abstract View createView(int position, ViewGroup parent);
	
	/**
	 * Initialize the view. Called once when a
	 * view held by a view holder is used for the first time.
	 *
	 * @param
	 * 			position
	 * 			The position of the view in the adapter
	 * @param
	 * 			converView
	 * 			The convertView
	 * @param
	 * 			holder
	 * 			The view holder
	 */
	public void initView(int position, View converView, ViewHolder holder) {

	}

	/**
	 * Bind the data to the inflated item view.
	 * 
	 * @param
	 * 			position
	 * 			The position of the view in the adapter
	 * @param
	 * 			viewHolder
	 * 			The view holder
	 * @param
	 * 			item
	 * 			The data item to bind
	 */
	public abstract void bindView(int position, ViewHolder viewHolder, E item);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView != null) {
			// Expects every recycled view to carry the ViewHolder tag set when it was created
			// below.
			viewHolder = (ViewHolder) convertView.getTag();
		} else { // First time create the view holder
			viewHolder = new ViewHolder();

			// Create the view
			View rootView = createView(position, parent);
			
			viewHolder.setRootView(rootView);

			// Tie the view holder to the view,
			// so when the view is reused later
			// the view holder can be accessed through getTag()
			rootView.setTag(viewHolder);

            // Runs only for newly created views. Setup done here stays in place when the view is
            // later reused for another position.
            initView(position, rootView, viewHolder);
		}

		// Update the view by binding the corresponding data item
		E item = getItem(position);		
		bindView(position, viewHolder, item);
		// Set after bindView, so during bindView getCurrentItem still returns the previous item,
		// or null on first use.
		viewHolder.currentItem = item;
		return viewHolder.getRootView();
	}
	
	/**
	 * Inflate new view.
	 * 
	 * @param resource The resource ID to inflate
	 * @param parent The parent view group
	 * @return The inflated view
	 */
	public final View inflate(int resource, ViewGroup parent) {
		if (inflater == null) {
			// Created once from the first parent's context and reused for every later inflate.
			inflater = LayoutInflater.from(parent.getContext());
		}
		// With a null root the view is not attached; parent only supplies the context.
		return inflater.inflate(resource, null);
	}

	/**
	 * @return
	 * 			The data items
	 */
	public List<E> getItems() {
		return items;
	}

	public final void setItems2(List<E> items) {
		// Stores the given list reference without copying it; notifyDataSetChanged makes the list
		// refresh.
		this.items = items;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem still needs a non-null list.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public E getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across data changes.
		return position;
	}
}
