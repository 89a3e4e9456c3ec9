/*
 * Holds a watchlist of entries, each keyed by exchange code and product code, bound from a
 * "watchlist" XML element, and offers copy, merge, lookup, add and delete over that list. Entries
 * are matched through the entry type's isSameProduct. productExist and productIndex scan in list
 * order. deleteProduct removes at the index productIndex returns, and mergeProduct combines
 * deepCopy with deleteProduct. Several methods catch every Throwable, so a null list gives an
 * empty or unchanged result instead of an exception.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "watchlist", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class WatchlistModel {

	/**
	 * Inline list, so each entry element sits directly under the root with no wrapper element. The
	 * field stays null when no entry is present and until initEmpty runs.
	 */
	@ElementList(inline = true, required = false)
	public List<WatchlistEntryModel> item;

	public void initEmpty() {
		item = new ArrayList<WatchlistEntryModel>();
	}

	/**
	 * Copies entry by entry through each entry's deepCopy. If item is null, the loop throws and
	 * the catch returns the empty copy. If an entry fails to copy, the entries copied so far are
	 * returned.
	 */
	public WatchlistModel deepCopy() {
		WatchlistModel rtn = new WatchlistModel();
		rtn.initEmpty();
		try {
			for (WatchlistEntryModel item : this.item) {
				rtn.item.add(item.deepCopy());
			}
		} catch (Throwable th) {
		}
		return rtn;
	}

	public void validate() {
		if (this.item != null) {
			for (WatchlistEntryModel tmp : this.item) {
				new StringBuilder("---------- WatchlistModel this.item ").append(tmp.exchange_code).append(" ").append(tmp.product_code);
			}
		}
	}

	/**
	 * Returns a copy of this list with each product in the argument removed, then appends all of
	 * the argument's entries, so incoming products replace existing ones and move to the end:
	 * [A,B,C] merged with [B] gives [A,C,B]. The appended entries are the argument's own objects,
	 * not copies. Only the first match of each product is removed. If product.item is null, the
	 * exception is caught and the plain copy is returned.
	 */
	public WatchlistModel mergeProduct(WatchlistModel product) {
		WatchlistModel rtn = this.deepCopy();
		try {
			for (WatchlistEntryModel item : product.item) {
				rtn.deleteProduct(item.exchange_code, item.product_code);
			}
			rtn.item.addAll(product.item);
		} catch (Throwable th) {
		}
		return rtn;
	}

	/**
	 * Distinct exchange codes in first-seen order; entries with HK, US, HK give [HK, US].
	 */
	public ArrayList<String> getExchange() {
		ArrayList<String> rtn = new ArrayList<String>();
		try {
			for (WatchlistEntryModel item : this.item) {
				if (rtn.indexOf(item.exchange_code) == -1) {
					rtn.add(item.exchange_code);
				}
			}
		} catch (Throwable th) {
		}
		return rtn;
	}

	public WatchlistModel filterProductByExchange(String exchange_code) {
		WatchlistModel rtn = new WatchlistModel();
		// A new model has no list yet, so initEmpty runs here.
		if (rtn.item == null)
			rtn.initEmpty();
		try {
			for (WatchlistEntryModel item : this.item) {
				// Entries with a null exchange code never match; matches are added as deep copies.
				if (item.exchange_code != null && item.exchange_code.equals(exchange_code)) {
					rtn.item.add(item.deepCopy());
				}
			}
		} catch (Throwable th) {
		}
		return rtn;
	}

	public boolean productExist(String exchange_code, String product_code) {
		if (this.item != null) {
			Iterator<WatchlistEntryModel> it = this.item.iterator();
			while (it.hasNext()) {
				WatchlistEntryModel cur = it.next();
				if (cur.isSameProduct(exchange_code, product_code)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Zero-based position of the first matching entry, or -1 when there is no match or the list is
	 * null.
	 */
	public int productIndex(String exchange_code, String product_code) {
		if (this.item != null) {
			int i = 0;
			Iterator<WatchlistEntryModel> it = this.item.iterator();
			while (it.hasNext()) {
				WatchlistEntryModel cur = it.next();
				if (cur.isSameProduct(exchange_code, product_code)) {
					return i;
				}
				i++;
			}
		}
		return -1;

	}

	/**
	 * Creates the list on demand and appends only when no entry matches. Returns true only when an
	 * entry was added, so a duplicate gives false.
	 */
	public boolean addProduct(String exchange_code, String product_code) {
		boolean rtn = false;
		try {
			if (this.item == null) {
				this.initEmpty();
			}
			if (!productExist(exchange_code, product_code)) {
				WatchlistEntryModel item = new WatchlistEntryModel();
				item.exchange_code = exchange_code;
				item.product_code = product_code;
				rtn = this.item.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Removes only the first matching entry and returns true only in that case.
	 */
	public boolean deleteProduct(String exchange_code, String product_code) {
		boolean rtn = false;
		try {
			if (this.item != null) {
				int tmp = productIndex(exchange_code, product_code);
				if (tmp != -1) {
					this.item.remove(tmp);
					rtn = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rtn;
	}

}
