/*
 * Shows the watchlist as a drag-sortable list with live prices. When it appears, it loads the
 * entries (only the selected exchange's entries in securities mode, otherwise the whole list),
 * binds them to the adapter, replays any cached quotes and queues a price registration for each
 * entry. Each streamed price update patches the matching entry and rebinds its row when that row
 * is visible. Edit mode swaps the edit and done buttons and puts the adapter into editing. Done
 * saves the adapter's items through WatchlistManager. Hiding the page drops the price callback and
 * unsubscribes all prices.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.adapter.WatchlistAdapter;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchListFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener, PriceListener, ResponseListener {
	/**
	 * While this is true, onPriceUpdate leaves entries unchanged.
	 */
	protected boolean editMode = false;
	/**
	 * An index into exchanges; getDataAndGroupData resets it to 0 when it runs past the end.
	 */
	protected int selectedExchangeIndex = 0;
	/**
	 * Always the opposite of editMode, and setExchangeIndex does nothing while it is false, so the
	 * exchange cannot change during editing.
	 */
	boolean reorderEnabled = true;
	protected final void setEditMode(boolean editMode) {
		// The flags are assigned before any view lookup, so they still hold if getView() or
		// adapter is null and the exception is caught.
		try {
			this.editMode=editMode;
			if (this.editMode) {
				reorderEnabled=false;
                getView().findViewById(AppResources.IdRes.edit_button).setVisibility(View.INVISIBLE);
                getView().findViewById(AppResources.IdRes.done_button).setVisibility(View.VISIBLE);
            } else {
            	reorderEnabled=true;
                getView().findViewById(AppResources.IdRes.edit_button).setVisibility(View.VISIBLE);
                getView().findViewById(AppResources.IdRes.done_button).setVisibility(View.INVISIBLE);
            }
			adapter.setEditing(editMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
    {

        public void drop(int from, int to)
        {

        	new StringBuilder("Watchlist drag : ").append(from)
					.append(" ").append(to)
					.toString();

        	
        	// Dropping a row onto its own position changes nothing.
        	if (from == to) {
				return;
			}

			// The entry is read before removeItem so the same object can be reinserted at the drop
			// position; the new order is stored only when Done calls saveItems.
			WatchlistEntryModel ent = (WatchlistEntryModel) adapter.getItem(from);
			
			adapter.removeItem(from);
			
			adapter.insertItem(ent, to);
 
        }
    };
  
	/**
	 * The entries currently shown; null before loading, and null in securities mode when the
	 * watchlist has no exchanges.
	 */
	protected ArrayList<WatchlistEntryModel> watchlistEntries = null;
	/**
	 * Holds one position per exchange, from 0 to n-1, rebuilt on every regroup.
	 */
	protected ArrayList<Integer> indexes = null;
	/**
	 * The exchanges present in the watchlist, filled by getDataAndGroupData.
	 */
	protected ArrayList<String> exchanges = null;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			

	    View v = inflater.inflate(
	    		AppResources.LayoutIds.fragment_watchlist, container, false);
        return v;
		
	}
	
	protected WatchlistAdapter adapter = null;
	protected ListView listView = null;
	public WatchlistAdapter createAdapter() {
		return new WatchlistAdapter();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new StringBuilder("onActivityCreated").append(this.getClass().getSimpleName())
				.toString();

		
		setEditMode(false);
		
		try {

			Button refershImageButton= (Button)this.getView().findViewById(AppResources.IdRes.refresh_image_button);	        
			if (refershImageButton != null) {
				// The manual refresh button is shown only with an HKEX snapshot entitlement;
				// otherwise it is removed from the layout with GONE.
				if (TradeSessionManager.getInstance().hasSnapshotEntitlement("HKEX")) {
					refershImageButton.setVisibility(View.VISIBLE);
					refershImageButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							
							new StringBuilder("Watchlist : refreshImageButton")
									.append(this.getClass().getSimpleName())
									.toString();

							
							// Requeues price registrations for all current entries in one batch;
							// before the entries are loaded, the click does nothing.
							if (watchlistEntries != null) {
								ArrayList<RequestMessageBuilder.ProductEntry> entries = new ArrayList<RequestMessageBuilder.ProductEntry>();
								for (int i = 0; i < watchlistEntries.size(); i++) {
									WatchlistEntryModel ent = watchlistEntries.get(i);
									entries.add(new RequestMessageBuilder.ProductEntry(ent.exchange_code, ent.product_code));
									
								}
							
								RequestMessageBuilder.getInstance().queuePriceRegistrations(entries, true);
							}
							
							new StringBuilder("Watchlist : refreshImageButton end")
									.append(this.getClass().getSimpleName())
									.toString();

							
							
						}
					});

				} else {
					refershImageButton.setVisibility(View.GONE);
				}
			}

			(this.getView().findViewById(AppResources.IdRes.edit_button))
	            .setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
				new StringBuilder("Watchlist : ")
						.append(this.getClass().getSimpleName())
						.toString();

				// Edit mode opens only when the list has at least one row.
				if (adapter.getCount() > 0) {
					setEditMode(true);

				}
	        }
	       });

	       (this.getView().findViewById(AppResources.IdRes.done_button))
	           .setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	        	new StringBuilder("Watchlist : ")
						.append(this.getClass().getSimpleName())
						.toString();

				setEditMode(false);
				// Leaving edit mode saves the adapter's current order, including any drags.
				WatchlistManager.getInstance().saveItems(adapter.getDataObject());
	        }
	       });
	       

	       
		} catch (Exception e) {
		}

		listView = (ListView)getView().findViewById(AppResources.IdRes.watchlist_list_view);
		if (listView != null) {
			try {  
				((DragSortListView)listView).setDropListener(dropListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new StringBuilder("onActivityCreated __listView")
					.append(this.getClass().getSimpleName())
					.toString();

			
			// The adapter is kept across calls and created only if none exists yet.
			if (adapter == null) {

				adapter = createAdapter();
				
			}
			
			adapter.setCallback(this);
			
			
		}
	}
	@Override
	public void onStart() {
		super.onStart();
        Bundle extras = getArguments();
	}
	
	public final  void loadWatchlist() {
		try {

			// Securities mode shows one exchange's entries at a time, while other modes take the
			// whole stored list.
			if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
				getDataAndGroupData();
			} else {
				watchlistEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager
						.getInstance().getWatchList().item;

			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public final void subscribeQuotes() {
		// The adapter is attached to the list only once; later calls just hand it the new data and
		// refresh.
		if (listView != null && adapter != null) {
			adapter.setDataObject(watchlistEntries);
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);	
			}
			
			adapter.notifyDataSetChanged();
		}
		if (watchlistEntries != null) {
			// Becomes the streaming callback before the registrations are queued, so their updates
			// reach onPriceUpdate.
			PriceStreamingManager.getInstance().setCallback(this);
			for (int i = 0; i < watchlistEntries.size(); i++) {
				WatchlistEntryModel ent = watchlistEntries.get(i);

				HashMap<Integer, String> prices = PriceStreamingManager.getInstance().getCachedQuote(ent.exchange_code, ent.product_code);
				// A cached quote is applied at once, so the row shows a price before the stream
				// answers.
				if (prices != null) {
					this.onPriceUpdate(prices);	
				} 

				new StringBuilder("\u2248 1 : ").append(this.getClass())
						.append(ent.exchange_code).append(" ")
						.append(ent.product_code)
						.toString();
				
				RequestMessageBuilder.getInstance()
						.queuePriceRegistration(ent.exchange_code,
						ent.product_code, true);
				
				new StringBuilder("keep_alive WatchListFragment_willAppear 2 : ")
						.append(this.getClass()).append(ent.exchange_code)
						.append(" ").append(ent.product_code)
						.toString();

				
			}

		}
	}

	@Override
	public void notifyAllChildWillAppear() {
		

		PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);

		// The order matters: loadWatchlist fills watchlistEntries, which subscribeQuotes then
		// binds and subscribes.
		loadWatchlist();
		subscribeQuotes();
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	@Override
	public final void notifyAllChildWillHidden() {
		PriceStreamingManager.getInstance().setCallback(null);
		// Drops every price subscription, not just the watchlist's.
		RequestMessageBuilder.getInstance().unsubscribeAllPrices();
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public final void setExchangeIndex(int index) {
		
		// This is ignored while editing, because reorderEnabled is false then.
		if (this.reorderEnabled) {
			selectedExchangeIndex = index;
			getDataAndGroupData();

			
			adapter.notifyDataSetChanged();
		}
	}
	
	public void getDataAndGroupData() {
		
		exchanges = WatchlistManager.getInstance().getExchangeInWatchlist();

		indexes = new ArrayList<Integer>();
		
		for (int i = 0; i < exchanges.size(); i++) {
			indexes.add(i);
		}

		new StringBuilder("getDataAndGroupData()")
				.append(exchanges.size())
				.toString();
		
		// With no exchanges the list is cleared; otherwise an out-of-range index falls back to the
		// first exchange, so index 3 with 2 exchanges becomes 0.
		if (exchanges.size() == 0) {

			watchlistEntries = null;
		} else {
			if (selectedExchangeIndex >= exchanges.size()) 
				selectedExchangeIndex = 0;

			
			watchlistEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager
					.getInstance().getWatchListByExchange(exchanges
							.get(selectedExchangeIndex)).item;			
		}
		// adapter must already exist here; it is created in onActivityCreated.
		adapter.setDataObject(watchlistEntries);
		
		String list = TradeHelper.getInstance().getWatchlistEntitlements(watchlistEntries);
		// With no entitlement list, securities mode blanks the footer and other modes show the
		// default watchlist message; otherwise the list is formatted into the entitlement message.
		if (list.equals("")) {
			if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
				((ExtendedActivity) getActivity()).getFooterBarFragment().setText("");
		
			} else {
				((ExtendedActivity) getActivity()).getFooterBarFragment().setText(AppResources.StringIds.watchlist_footer_message);
			
			}
			
		} else {
			String str = String.format(getActivity().getString(AppResources.StringIds.watchlist_entitlement_format), list);		
			((ExtendedActivity) getActivity()).getFooterBarFragment().setText(str);
		}
		
	}
	
	public String getCurrentExchagne() {
		try {
			// Returns null when exchanges is not loaded or the index is out of range, after
			// printing the exception.
			return exchanges.get(selectedExchangeIndex);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	@Override
	public void initViews() {
			
		TextView headerTextView = (TextView) (getView().findViewById(
				AppResources.IdRes.watchlist_header_text_view));
		// The header background is replaced with the bordered theme header colour only when it is
		// currently a plain ColorDrawable; that colour is dark in both themes, under the white text.
		if (headerTextView != null) {
			Drawable background = headerTextView.getBackground();
			if (background instanceof ColorDrawable) {
				int argb = ((ColorDrawable)background).getColor();
				
				int alpha = Color.alpha(argb);
				int red = Color.red(argb);
				int green = Color.green(argb);
				int blue = Color.blue(argb);

				
				new StringBuilder("LoginFragment _headerTextView argb")
						.append(alpha).append(" ").append(red).append(" ")
						.append(green).append(" ").append(blue)
						.toString();

				BorderDrawable drawable = new BorderDrawable();
				drawable.setFillColor(ThemeManager.getInstance().getNavHeaderColor());
				drawable.setEdges(true, true, false, false);
				headerTextView.setBackgroundDrawable(drawable);				
			}
		}
		
	}
	
	
	@Override
	public final void onResponse2(RequestPacket requestPacket,
			XMLApiResponseMessage response2, int type) {
		if (response2 != null) {
			// Portfolio responses are recognised here but nothing is done with them.
			if (response2 instanceof portfolio_response) {
				getActivity();
			}
			
		}
		
	}
	
	@Override
	public final void  onConnectionLost() {
		
	}
	
	@Override
	public void onPriceUpdate(HashMap<Integer, String> prices) {
		// Only the first entry matching this exchange and product code is updated.
		String exchange = prices.get(PriceStreamingManager.KEY_EXCHANGE);
		String productcode =prices.get(PriceStreamingManager.KEY_PRODUCT_CODE);
		
		if (this.watchlistEntries != null) {
			for (int i = 0; i < watchlistEntries.size(); i++) {
				WatchlistEntryModel ent = watchlistEntries.get(i);
				if (ent.isSameProduct(exchange, productcode)) {


                    // While editing, the matching entry is left as it is and the search stops.
                    if (editMode) {
                        break;
                    }
					
					ent.product_name = prices.get(PriceStreamingManager.KEY_DESCRIPTION);
					ent.nominal = prices.get(PriceStreamingManager.KEY_FIELD_01);
					ent.prev_close = prices.get(PriceStreamingManager.KEY_FIELD_03);
					ent.volume = prices.get(PriceStreamingManager.KEY_FIELD_07);
					ent.calcuate();

					// rebind the row only while it is on screen; child views are indexed from the first visible row
					if (this.listView.getFirstVisiblePosition() <= i && this.listView.getLastVisiblePosition() >= i) {
						// For example, with rows 5 to 12 visible and i = 7, getView rebinds child
						// view 2 in place.
						listView.getAdapter().getView(i, listView.getChildAt(i - listView.getFirstVisiblePosition()), listView);
					}
					
					break;
				}
				
			}
			
		}
		
	}
	@Override
	public final boolean handleMessage(int messageCode, int position, Object item) {
		switch (messageCode) {
		case 1: // open the quote page for the selected entry

			// The plain after-login screen has no quote page: its quote is QuotePriceActivity.
			if (!(getActivity() instanceof BeforeLoginMainActivity)) {
				QuotePriceActivity.startQuote(getActivity(), ((WatchlistEntryModel) item).exchange_code, ((WatchlistEntryModel) item).product_code, ((WatchlistEntryModel) item).product_name, "");
				break;
			}
			((BeforeLoginMainActivity) getActivity()).goToPage(ExtendedApplication.getInstance().quotePage);
			// The codes are copied into finals so the delayed runnables can use them.
			final String stockcode = ((WatchlistEntryModel) item).product_code;
			final String exchagne = ((WatchlistEntryModel) item).exchange_code;
			
	    	AndroidUtils.postToMainThreadDelayed(new Runnable() {
	    	    @Override

	    	    public void run() {
	    			AndroidUtils.getGlobalContext().sendBroadcast(	AndroidUtils.createIntentWithExtra
						(
						"CenterTabAction", "TabItemKey",
	   		             MarketInfoEnums.NavPage.Quote
						)	
					);
		    	}
		    }, 150);

	    	
	    	
	    	AndroidUtils.postToMainThreadDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	AndroidUtils.getGlobalContext().sendBroadcast(	
	    	    	   			AndroidUtils.createIntentWithSerializableAndString(
	    	    	   					"AYQuoteReload", 
	    	    	   	    	    		"AYStockCode", stockcode,
	    	    	   	    	    		"AYExchangeCode", exchagne
	    	    	   				)
	    	    		);
	    	    }
	    	}, 300);
	    	
			
			break;
		case 2: // deletion
			WatchlistEntryModel ent = (WatchlistEntryModel) item;
			if (this.watchlistEntries != null) {
				// Removes the entry by list position, so position must index watchlistEntries; the
				// stored watchlist is then updated by exchange and product code.
				watchlistEntries.remove(position);
				
				WatchlistManager.getInstance().removeProduct(ent.exchange_code, ent.product_code);
				
				adapter.notifyDataSetChanged();
				// In securities mode the list is regrouped, because the deletion may have emptied
				// an exchange, and onWatchlistChanged is called.
				if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
					getDataAndGroupData();
					onWatchlistChanged();
				}
				
			}
			break;
		}

				
		// Returns true for every code, including unknown ones.
		return true;
	}
	
	
	/**
	 * An empty hook here, called after each deletion in securities mode.
	 */
	public void onWatchlistChanged() {
		
	}

}
