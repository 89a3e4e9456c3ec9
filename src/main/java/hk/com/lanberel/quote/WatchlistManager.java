/*
 * Keeps one watchlist, chosen by the static listId, as Simple XML text in SharedPreferences. Each
 * read or change loads the stored list afresh, changes the model and writes it back with a
 * synchronous commit, so nothing is cached between calls. Missing or unreadable stored text
 * becomes an empty list, and adding a product reports its outcome through a dialog.
 */
package hk.com.lanberel.quote;

import android.app.Activity;
import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.resources.ResourceIds.StringIds;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistModel;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.core.Persister;

public final class WatchlistManager
{
	/**
	 * Evaluated once when the class loads, so the application context must already be available
	 * then.
	 */
	public static String keyPrefix = ExtendedApplication.getAppContext().getPackageName() + ".watchlist_";
	/**
	 * Static and shared by all operations; changing it switches the stored list that later calls
	 * read and write.
	 */
	public static String listId = "1";
	
	public Persister serializer;
	
	/**
	 * Upper bound on stored items, checked by addProduct; the default is 20.
	 */
	private int maxCount = 20;
	
	private static final WatchlistManager instance;
	
	public final void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	static
	{
		instance = new WatchlistManager();
	}

	private WatchlistManager()
	{
		serializer = new Persister();
		
	}

	public static WatchlistManager getInstance()
	{
		return instance;
	}

	
	/**
	 * The key is the prefix, the list id and the application's suffix; with list id "1" it is
	 * keyPrefix + "1" + watchlistKeySuffix.
	 */
	private static String buildKey(String listId)
	{
		return keyPrefix+listId+ExtendedApplication.getInstance().watchlistKeySuffix;
	}
	
	public final WatchlistModel getWatchList() {
		
		String key = buildKey(listId);
		
		WatchlistModel watchlist = loadWatchList(key);
		
		return watchlist;
	}

	/**
	 * Sorts the returned list in place, in natural String order.
	 */
	public final ArrayList<String>  getExchangeInWatchlist()
	{
		ArrayList<String> result =  getWatchList().getExchange();
		Collections.sort(result);
		return  result;		
	}
	
	/**
	 * Any failure while loading or filtering yields an empty initialised model instead of an
	 * exception.
	 */
	public final WatchlistModel getWatchListByExchange(String exchangeCode)
	{
		WatchlistModel filtered;
		try
		{
			filtered = getWatchList().filterProductByExchange(exchangeCode);
		}
		catch (Throwable t) {
			new WatchlistModel();
			filtered = new WatchlistModel();
			filtered.initEmpty();
		}
		
		return filtered;
	}
	
	/**
	 * No stored text gives an empty model. Text that fails to parse is printed and also gives an
	 * empty model, which the next save writes over the bad entry.
	 */
	private WatchlistModel loadWatchList(String key) {
		WatchlistModel watchlist = null;
		try {
			String watchlistXml = AppResources.getInstance().getDefaultSharedPreferences().getString(key, null);
			if (watchlistXml == null) {
				watchlist = new WatchlistModel();
				watchlist.initEmpty();
			}
			else {
				watchlist = serializer.read(WatchlistModel.class, watchlistXml);
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
			watchlist = new WatchlistModel();
			watchlist.initEmpty();
		}
		
		return watchlist;
	}
	
	/**
	 * Returns true only when the model accepts the product, the count stays within maxCount and
	 * the commit succeeds. For example, with maxCount 20, a stored list of 20 grows to 21 here,
	 * the limit notice appears, nothing is written and false is returned.
	 */
	public final boolean addProduct(String exchangeCode, String productCode) {
		String key = buildKey(listId);
		
		boolean retval = false;
		
		new StringBuilder().append("----addToWatchlist : ").append(exchangeCode).append(" ").append(productCode);
		
		WatchlistModel watchlist = loadWatchList(key);
		
		if (watchlist.addProduct(exchangeCode, productCode) == false) {
			new StringBuilder().append("----addToWatchlist : failed ").append(exchangeCode).append(" ").append(productCode).append(" ").append(key);
			Activity ctx = ExtendedApplication.getCurrentActivity();
			String message = String.format(ExtendedApplication.getAppContext().getString(StringIds.watchlist_add_failed), productCode);
			UiUtils.getInstance().showMessageDialog(ctx, message);
			
		}
		else {
			
			// The product is already in the list at this point. Going past maxCount shows a
			// notice and nothing is saved, so the stored list keeps at most maxCount items.
			if (watchlist.item.size() > this.maxCount) {
				//maximum
				Activity ctx = ExtendedApplication.getCurrentActivity();
				String message = String.format(ExtendedApplication.getAppContext().getString(StringIds.watchlist_max_count_reached), this.maxCount);
				UiUtils.getInstance().showMessageDialog(ctx, message);
			}
			else if (saveToPreferences(watchlist, key)) {
				Activity ctx = ExtendedApplication.getCurrentActivity();
				String message = String.format(ExtendedApplication.getAppContext().getString(StringIds.watchlist_add_success), productCode);
				UiUtils.getInstance().showMessageDialog(ctx, message);
				retval = true;
			}
			else {
				new StringBuilder().append("----addToWatchlist : failed 1 ").append(exchangeCode).append(" ").append(productCode).append(" ").append(key);
				Activity ctx = ExtendedApplication.getCurrentActivity();
				String message = String.format(ExtendedApplication.getAppContext().getString(StringIds.watchlist_add_failed), productCode);
				UiUtils.getInstance().showMessageDialog(ctx, message);
			}
		}
		
		return retval;
	}

	
/**
 * Writes back only when the model reports a deletion; a product not in the list returns false
 * without touching preferences.
 */
public final boolean removeProduct(String exchangeCode, String productCode)
	{
		boolean blnDeleted = false;

		
		String key = buildKey(listId);
		WatchlistModel watchlist = loadWatchList(key);
		
		if (watchlist.deleteProduct(exchangeCode, productCode)) {
			blnDeleted = saveToPreferences(watchlist, key);
		}
		
		return blnDeleted;
	}
	
	/**
	 * Equal item counts mean the new list replaces the stored one outright; otherwise the result
	 * of the stored list's mergeProduct is saved. For example, 5 stored and 3 new items are
	 * merged, while 5 and 5 are replaced. If anything before saving throws, the new list is saved
	 * alone.
	 */
	private boolean saveMergedWatchList(WatchlistModel newWatchList) {
		
		boolean success = true;
		try {
			WatchlistModel existingWatchList = getWatchList();
			WatchlistModel combinedWatchList = null;
			
			if (existingWatchList.item.size() == newWatchList.item.size())
			{
				combinedWatchList = newWatchList;
			}
			else
			{
				combinedWatchList = existingWatchList.mergeProduct(newWatchList);
			}
			
			success = saveToPreferences(combinedWatchList, buildKey(listId));
		} catch (Throwable t) {
			t.printStackTrace();
			success = saveToPreferences(newWatchList, buildKey(listId));
		}
		
		return success;
	}
	
	/**
	 * Wraps the items in a new model, without calling initEmpty, and saves it through the merge
	 * rules.
	 */
	public final boolean saveItems(ArrayList<WatchlistEntryModel> items)
	{
		WatchlistModel wl = new WatchlistModel();
		wl.item = items;
		return this.saveMergedWatchList(wl);
	}
	
	/**
	 * Serialises the model to XML, stores it as UTF-8 text under the key, and returns the result
	 * of the synchronous commit. An exception while writing returns false before anything is
	 * committed.
	 */
	private boolean saveToPreferences(WatchlistModel watchlist, String key)
	{
		boolean blnSaved = false;
		
		try
		{
			SharedPreferences.Editor editor = AppResources.getInstance().getDefaultSharedPreferences().edit();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.write(watchlist, os);
			editor.putString(key, os.toString("UTF-8"));
			os.close();
			
			blnSaved = editor.commit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return blnSaved;
	}
	
	/**
	 * Deletes every listed product, ignoring any that are not present, then saves once. A null
	 * response or null product list counts as success with nothing written; an exception returns
	 * false.
	 */
	public final boolean removeProducts(product_lite_response productlist) {
		boolean blnDeleted = false;

		try {
			WatchlistModel newWl = getWatchList();
			
			if (productlist != null && productlist.products != null) {
				for (int i = 0; i <  productlist.products.size(); i++) {
					product_lite_response_product p = productlist.products.get(i);

					newWl.deleteProduct(p.exchange_code, p.product_code);
				}
	
				blnDeleted = saveToPreferences(newWl, buildKey(listId));
			}
			else {
				blnDeleted = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return blnDeleted;

	}
	

}
