/*
 * Keeps a ranking table live from the price stream. When user settings, license type and list
 * contents allow it, it subscribes to prices for each shown stock, or for both the H and A legs of
 * each A/H pair. It then polls the price manager's cache on the main thread, copying prices into
 * the rows and refreshing the adapter. onResume2 starts this and onPause2 stops it; the visible
 * flag ends the polling loop and keeps onPause from stopping twice. reloadData subscribes again so
 * the feed follows the newly loaded list.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestMessageBuilder.ProductEntry;
import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class StreamingTableStockFragment extends MarketTableStockFragment {

	/**
	 * True while streaming should run; scheduleStreamingUpdate stops posting new runs once it is
	 * false.
	 */
	private boolean visible = true;
	/**
	 * RMB-to-HKD rate used for A/H premiums; -1 marks it as not yet derived, and any value outside
	 * 0 to 100 is derived again during registration.
	 */
	private double rmbToHkdRate = -1;
	
	/**
	 * A new fragment with empty arguments; StockTypeFragmentFactory creates the ranking tabs
	 * through this.
	 */
	public static StreamingTableStockFragment newInstance() {
		StreamingTableStockFragment fragment = new StreamingTableStockFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onResume() {
		// Streaming restarts only through onResume2, not here.
		super.onResume();
	}
	

	@Override
	public final void onPause() {
		super.onPause();
		
		// When visible is already false, onPause2 has run, so it is not repeated.
		if(visible)
			onPause2();
	}

	@Override
	public final void onResume2() {
		super.onResume2();
		
		try
		{
			visible = true;
			registerRealtimeStreaming();
		}
		catch(Throwable ex)
		{
			
		}
	}

	@Override
	public final void onPause2() {
		super.onPause2();
		
		try
		{
			unregisterRealtimeStreaming();
			visible = false;
		}
		catch(Throwable ex)
		{
			
		}
	}

	/**
	 * Returns false when DZHSSOEnabled is false, the license type is not 1, or an industry code is
	 * set. Otherwise it returns true only if the list in use is non-empty: the A/H shares for the
	 * AHShares type, the quotes for any other type. Example: all settings allow streaming but the
	 * quotes list is empty, so the result is false.
	 */
	private boolean updateHeaderLabels() {
		boolean flag = true;

		if (!(TradeSessionManager.getInstance().getUserSetting().DZHSSOEnabled())
				|| AppSettings.getInstance().getLicenseType() != 1
				|| getIndustryCode() != null)
			flag = false;
		else if (getStockType() == MarketInfoEnums.RankingList.AHShares) {
			if (getAhShares() == null || getAhShares().size() <= 0)
				return false;
		} else if (getQuotes() == null || getQuotes().size() <= 0)
			return false;
		return flag;
	}

	private boolean hasAhStreamingQuotes() {
		boolean flag = true;
		if (!updateHeaderLabels() || getStockType() != MarketInfoEnums.RankingList.AHShares
				|| getAhShares() == null || getAhShares().size() <= 0)
			flag = false;
		return flag;
	}

	private boolean hasStockStreamingQuotes() {
		boolean flag = true;
		// This is tested before hasAhStreamingQuotes wherever both are used, so a non-empty quotes
		// list takes the plain-stock path even for the AHShares type.
		if (!updateHeaderLabels() || getQuotes() == null || getQuotes().size() <= 0)
			flag = false;
		return flag;
	}

	private void scheduleStreamingUpdate()
	{
		if(visible)
		{
			// Each run posts the next one with a delay argument of 2000, forming a loop that lasts
			// while visible is true. A run already posted still executes once after visible turns
			// false, but it posts no successor.
			ExtendedApplication.getInstance().postOnMainThread(2000, new Runnable()
	        {
	            public void run()
	            {
	                // k counts the rows updated from the cache, so the adapter is refreshed only
	                // when something changed.
	                int k = 0;

	                if(hasStockStreamingQuotes())
	                {
	                    StocksQuote quotes = getQuotes();
	                    for(int j = 0; j < quotes.size(); j++)
	                    {
	                        Quote item = quotes.get(j);
	                        // Plain stocks are always looked up on HKEX by code; rows with no
	                        // cached prices are left as they are.
	                        HashMap<Integer, String> dict = PriceStreamingManager.getInstance().getCachedQuote("HKEX", item.getStock().getCode());
	                        if(item != null && dict != null)
	                        {
	                            updateQuoteFromPriceDict(item, dict);
	                            k++;
	                        }
	                    }
	                }
	                else if(hasAhStreamingQuotes())
	                {
	                    AHShares ahShares = getAhShares();
	                    AHStock ahStock = null;
	                    for(int i = 0; i < ahShares.size(); i++)
	                    {
	                        ahStock = ahShares.get(i);
	                        // Rows with a zero A-share price were not subscribed during
	                        // registration, so they are skipped here too.
	                        if (ahStock.aNominal == 0.0)
	                            continue;

	                        HashMap<Integer, String> dictAPrice = PriceStreamingManager.getInstance().getCachedQuote(TradeHelper.getInstance().exchangeOfCode(ahStock.getaCode()), ahStock.getaCode());

	                        HashMap<Integer, String> dictHPrice = PriceStreamingManager.getInstance().getCachedQuote("HKEX", ahStock.gethCode());
	                        // A row updates only when both legs have cached prices; the rate is
	                        // set first so the premium uses it.
	                        if(ahStock != null && dictAPrice != null && dictHPrice != null)
	                        {
	                            ahStock.setRateRMBToHKD(rmbToHkdRate);
	                            ahStock.updateQuoteFromPriceDictLiteWithHPrice(dictHPrice,dictAPrice);
	                            updateAhStockFromPriceDict(ahStock, dictHPrice,dictAPrice);
	                            k++;
	                        }
	                    }

	                }
	                if(k > 0)
	                {
	                	refreshAdapter();
	                }

	                scheduleStreamingUpdate();
	            }

	        });
		}
	}
	
	private void registerRealtimeStreaming() {
		try {

		if (updateHeaderLabels()) {
			
			// Existing subscriptions and the price callback are cleared before the new list is
			// registered.
			unregisterRealtimeStreaming();
			
			ArrayList<ProductEntry> productPairs = new ArrayList<ProductEntry>();

			if (this.hasStockStreamingQuotes())
			{
				StocksQuote quotes = this.getQuotes();
				for (int i = 0; i < quotes.size(); i++)
				{
					String stockCode = quotes.get(i).getStock().getCode();
					String ex = "HKEX";
					ProductEntry productPair = new ProductEntry(ex, stockCode);

					productPairs.add(productPair);
				}
			}
			else if (this.hasAhStreamingQuotes())
			{
				AHShares ahShares = this.getAhShares();

				for(int i = 0; i < ahShares.size(); i++)
				{
					AHStock ahStock = ahShares.get(i);
					if(ahStock.aNominal == 0.0)
					{
						continue;
					}
					// Each counted A/H row adds two entries: the H code on HKEX, then the A code
					// on the exchange derived from it. Example: three rows, one with a zero A
					// price, give four entries.
					String stockCode = ahStock.gethCode();
					String ex = "HKEX";
					ProductEntry productPair = new ProductEntry(ex, stockCode);

					productPairs.add(productPair);

					ex = TradeHelper.getInstance().exchangeOfCode(ahStock.getaCode());
					stockCode = ahStock.getaCode();
					productPair = new ProductEntry(ex, stockCode);

					productPairs.add(productPair);

		    		// A rate still at -1 or above 100 is replaced by one derived from this row, so
		    		// the first row that gives a value from 0 to 100 sets it for the rest.
		    		if(rmbToHkdRate < 0.0 || rmbToHkdRate > 100.0)
						rmbToHkdRate = ahStock.deriveRMBToHKD();

				}
    		}
			
			if (productPairs.size() > 0) {
				// Turns off product-code changes from the price feed, queues all entries in one
				// call and starts polling; with no entries, nothing is registered.
				PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);
				RequestMessageBuilder.getInstance().queuePriceRegistrations(productPairs, false);

				scheduleStreamingUpdate();
			}
			
		}
		}
		catch(Throwable ex)
		{
			
		}
	}

	private void unregisterRealtimeStreaming() {
		try {
		// Unsubscribes only when the same conditions as registration hold; when they fail, nothing
		// is unsubscribed.
		if (updateHeaderLabels()) {
			
			PriceStreamingManager.getInstance().setCallback(null);
			RequestMessageBuilder.getInstance().unsubscribeAllPrices();
		}
		}
		catch(Throwable ex)
		{
			
		}
	}
	
	@Override
	public final void reloadData() 
	{
		 super.reloadData();
		 // Registers again after super reloads, so subscriptions follow the new list.
		 registerRealtimeStreaming();
	}
	
	/**
	 * Copies streaming fields into a quote (01 nominal, 04 open, 05 high, 06 low, 07 volume, 08
	 * turnover), then recalculates; an exception silently stops the remaining steps.
	 */
	public static void updateQuoteFromPriceDict(Quote quote, HashMap<Integer, String> dict) {
		try {
			quote.nominal = AppUtil.parseDoubleSafe(dict.get(PriceStreamingManager.KEY_FIELD_01));
			quote.open = AppUtil.parseDoubleSafe(dict.get(PriceStreamingManager.KEY_FIELD_04));
			quote.high = AppUtil.parseDoubleSafe(dict.get(PriceStreamingManager.KEY_FIELD_05));
			quote.low = AppUtil.parseDoubleSafe(dict.get(PriceStreamingManager.KEY_FIELD_06));
			
			quote.setVolume(dict.get(PriceStreamingManager.KEY_FIELD_07));
			quote.setTurnover(dict.get(PriceStreamingManager.KEY_FIELD_08));
			
			quote.calculate();
		}
		catch(Throwable ex)
		{
			
		}
	}
	

	public final void updateAhStockFromPriceDict(AHStock ahStock, HashMap<Integer, String> dictHPrice,HashMap<Integer, String> dictAPrice) {
		try {
			ahStock.hNominal = AppUtil.parseDoubleSafe(dictHPrice.get(PriceStreamingManager.KEY_FIELD_01));
			ahStock.aNominal = AppUtil.parseDoubleSafe(dictAPrice.get(PriceStreamingManager.KEY_FIELD_01));
			
			double prevClosePrice_H = AppUtil.parseDoubleSafe(dictHPrice.get(PriceStreamingManager.KEY_FIELD_03));
			double prevClosePrice_A = AppUtil.parseDoubleSafe(dictAPrice.get(PriceStreamingManager.KEY_FIELD_03));

			// The change percentages use field 03 as the previous close. Example: an H nominal of
			// 11 against a previous close of 10 gives 10.
			ahStock.hChangePer = ((ahStock.hNominal - prevClosePrice_H) / prevClosePrice_H) * 100;
    		ahStock.aChangePer = ((ahStock.aNominal - prevClosePrice_A) / prevClosePrice_A) * 100;
    		
	    	// The A price is converted to HKD before the premium is taken. Example: A at 10 with
	    	// rate 1.1 gives 11, and H at 12 then gives (12 - 11) / 11 * 100, about 9.09.
	    	double newAvalue = (ahStock.aNominal * rmbToHkdRate);
	    		
			ahStock.premium = ((ahStock.hNominal - newAvalue) / newAvalue) * 100;
		}
		catch(Throwable ex)
		{
			
		}
	}
}
