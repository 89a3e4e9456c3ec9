/*
 * Holds the product group list from a reply and answers lookups on it through two maps keyed as
 * exchange:group and built lazily. getProductGroup and getLocalizedProductGroupName use the
 * exact-case map. isProductTradableForExchange uses the lower-case map, where a group code of
 * (all) admits every product on that exchange. Each map is built once on first use from pg as it
 * stands then, so later changes to pg do not reach it.
 */
package hk.com.lanberel.xml.model;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class pg_list_response extends XMLApiResponseMessage {
	@ElementList(inline = true, required = false)
	public List<pg_list_response_pg> pg = null;
	/**
	 * Keyed by exact case. Null codes are not skipped, and String.format writes them into the key
	 * as the text null.
	 */
	private HashMap<String, pg_list_response_pg> productGroupMap = null;
	// kept apart from productGroupMap so case-sensitive and lower-case keys never mix
	private transient HashMap<String, pg_list_response_pg> lowerCaseProductGroupMap = null;

	@Override
	public void validate() {
		if (this.pg != null) {
			String text = "XMLApiResponseMessage_pg_list_response " + this.getClass().toString() + " : "
					+ String.valueOf(this.pg.size());
		}
	}

	/**
	 * Example: exchange ABC and group EQ give the key ABC:EQ.
	 */
	private String formatExchangeProductGroupCode(String exchangeCode, String productGroupCode) {
		return String.format("%s:%s", exchangeCode, productGroupCode);
	}

	/**
	 * While pg is null the map stays null, so the get in getProductGroup throws and the exception
	 * is swallowed.
	 */
	private void generateResponseMapIfNotExist() {
		if (productGroupMap == null && pg != null) {
			productGroupMap = new HashMap<String, pg_list_response_pg>();
			for (pg_list_response_pg productGroup : pg) {
				String key = formatExchangeProductGroupCode(productGroup.exchange_code, productGroup.pg_code);
				productGroupMap.put(key, productGroup);
			}
		}
	}

	/**
	 * The map is assigned before it is filled. An entry with a null code is skipped, since no
	 * lookup can match it.
	 */
	private void generateLowerCaseResponseMapIfNotExist() {
		if (lowerCaseProductGroupMap == null && pg != null) {
			lowerCaseProductGroupMap = new HashMap<String, pg_list_response_pg>();
			for (pg_list_response_pg productGroup : pg) {
				if (productGroup.exchange_code == null || productGroup.pg_code == null) {
					continue;
				}
				String key = formatExchangeProductGroupCode(productGroup.exchange_code.toLowerCase(),
						productGroup.pg_code.toLowerCase());
				lowerCaseProductGroupMap.put(key, productGroup);
			}
		}
	}

	public static boolean isDefaultProductTradableForExchange(String exchangeCode, String productGroupCode) {
		return true;
	}

	/**
	 * Example: exchange ABC with group EQ checks abc:(all) and abc:eq. An empty list allows
	 * nothing. A null argument or a null pg throws inside the try, and the method then falls back
	 * to the static default, which returns true.
	 */
	public boolean isProductTradableForExchange(String exchangeCode, String productGroupCode) {
		try {
			generateLowerCaseResponseMapIfNotExist();
			String allProductKey = formatExchangeProductGroupCode(exchangeCode.toLowerCase(), "(all)");
			String productKey = formatExchangeProductGroupCode(exchangeCode.toLowerCase(),
					productGroupCode.toLowerCase());
			return lowerCaseProductGroupMap.containsKey(allProductKey) || lowerCaseProductGroupMap.containsKey(productKey);
		} catch (Throwable e) {
			return isDefaultProductTradableForExchange(exchangeCode, productGroupCode);
		}
	}

	/**
	 * lang 1, 2 and 3 choose eng_name, big5_name and gb_name. Any other lang, an unknown group, or
	 * a null or empty name returns the raw productGroupCode.
	 */
	public String getLocalizedProductGroupName(String exchangeCode, String productGroupCode, int lang) {
		String localizedProductGroupName;
		try {
			pg_list_response_pg productGroup = getProductGroup(exchangeCode, productGroupCode);
			localizedProductGroupName = null;

			switch (lang) {
				case 1: {
					localizedProductGroupName = productGroup.eng_name;
					break;
				}
				case 2: {
					localizedProductGroupName = productGroup.big5_name;
					break;
				}
				case 3: {
					localizedProductGroupName = productGroup.gb_name;
					break;
				}
			}
			if (localizedProductGroupName == null || localizedProductGroupName.equals("")) {
				localizedProductGroupName = productGroupCode;
			}
		} catch (Throwable e) {
			localizedProductGroupName = productGroupCode;
		}

		return localizedProductGroupName;
	}

	/**
	 * Returns null when the key is absent or the map could not be built.
	 */
	public pg_list_response_pg getProductGroup(String key) {
		pg_list_response_pg productGroup = null;
		try {
			generateResponseMapIfNotExist();
			productGroup = productGroupMap.get(key);
		} catch (Throwable e) {
		}

		return productGroup;
	}

	public pg_list_response_pg getProductGroup(String exchangeCode, String productGroupCode) {
		return getProductGroup(formatExchangeProductGroupCode(exchangeCode, productGroupCode));
	}
}
