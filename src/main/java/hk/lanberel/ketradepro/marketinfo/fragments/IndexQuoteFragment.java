/*
 * Shows a rotating bar of index quotes in a ViewFlipper, with one slot per index code and the
 * close and refresh buttons passed on to an ActionListener. onViewCreated builds the code list,
 * tags each inflated slot with its code and prepares one IndexesQuoteRequest. While the fragment
 * is resumed, a Timer posts refreshMarketInfo to the main thread at the configured interval;
 * onPause and setIndexBarDisabled cancel it. refreshMarketInfo uses one of two sources, chosen by
 * isIndexBarOnLanberelPriceServer. One is the wrapper's price subscriptions and cached quotes; the
 * other is the request run through the spice manager. reloadData then fills each slot from the
 * same source.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.network.IndexesQuoteRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * index quote view
 */
public class IndexQuoteFragment extends BaseSpiceFragment
{
  /**
   * Null whenever no periodic refresh is scheduled; onResume creates a timer only while this is
   * null.
   */
  Timer refreshTimer;
  private ActionListener actionListener;
  private ViewFlipper flipper;
  /**
   * Filled only by successful request results on the non-price-server path; reloadData searches it
   * by stock code.
   */
  private ArrayList<Quote> quotes = new ArrayList<Quote>();
  private IndexesQuoteRequest quoteRequest;
  /**
   * Kept after the first inflate, so later onCreateView calls return the same view.
   */
  private View rootView = null;
  /**
   * While true, onResume schedules no timer; only setIndexBarDisabled changes it.
   */
  private boolean indexBarDisabled=false;

  /**
   * Tells the host about button taps; onRefresh fires after this fragment has already started its
   * own refresh.
   */
  public interface ActionListener
  {
    void onClose();
    void onRefresh();
  }

  public ActionListener getActionListener()
  {
    return actionListener;
  }

  public void setActionListener(ActionListener listener)
  {
    this.actionListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_index_quote, container, false);
    }
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // close
    view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (actionListener != null)
        {
          actionListener.onClose();
        }
      }
    });

    //refresh
    view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        refreshMarketInfo();
        if (actionListener != null)
        {
          actionListener.onRefresh();
        }

      }
    });

    // Default codes, used when the wrapper's price server does not serve the index bar.
    String[] indexList = { "HSI", "HSCEI" };

    if (WrapperHolder.getWrapperInstance().isIndexBarOnLanberelPriceServer())
    {
      // A comma-separated id list such as "A,B" yields two slots, one per id.
      indexList = WrapperHolder.getWrapperInstance().getIndexBarProductIds().split(",");
      if (indexList.length == 1) // a single index is shown twice
      {
        // For example, "HSI" becomes "HSI,HSI" and splits into two equal entries, so the flipper
        // has two slots to alternate between.
        indexList = (indexList[0] + "," + indexList[0]).split(",");
      }
    }

    // Built once and reused by every refreshMarketInfo on the request path; its codes are the same
    // list that tags the slots, so reloadData can match returned quote codes to slot tags.
    quoteRequest = new IndexesQuoteRequest();
    new StringBuilder("---------indexrt status isHKIndexesRealTime : ").append(AppSettings.getInstance().isHKIndexesRealTime());
    quoteRequest.setRealTime(AppSettings.getInstance().isHKIndexesRealTime());
    quoteRequest.setIndexType(MarketInfoEnums.MarketRegion.HK);
    quoteRequest.setStockCodes(Arrays.asList(indexList));

    flipper = (ViewFlipper) view.findViewById(R.id.index_flipper);

    flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));
    flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up));

    LayoutInflater li = getActivity().getLayoutInflater();

    // hide the close button in offline mode
    View fragmentClose = view.findViewById(R.id.btn_close);
    if (AppSettings.getInstance().offlineMode)
    {
    	fragmentClose.setVisibility(View.GONE);
    }

    // Each slot's tag is its index code, and reloadData reads it back to choose the quote;
    // duplicate codes give duplicate slots.
    flipper.removeAllViews();
    for (int i = 0, len = indexList.length; i < len; i++)
    {
      String index = indexList[i];
      View root = li.inflate(R.layout.index_quote_item, null);
      root.setTag(index);
      flipper.addView(root);
    }

    // Draws whatever data is already held; the first fetch comes from the timer started in
    // onResume or from the refresh button.
    reloadData();
    flipper.startFlipping();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (indexBarDisabled == false)
    {
      new StringBuilder("setIndexBarDisabled 11111 : ").append(indexBarDisabled).append(" ").append(AppSettings.getInstance().getIndexbarQuoteRequestInterval()).append(" ").append(WrapperHolder.getWrapperInstance().isIndexBarOnLanberelPriceServer());

      // very large intervals disable the periodic refresh
      if (refreshTimer == null && AppSettings.getInstance().getIndexbarQuoteRequestInterval() < 1.0E7f)
      {

          // The first run has delay 0, so a fetch starts at once on resume. The null check keeps a
          // second onResume without an onPause from adding another timer. Timer.schedule throws on
          // a zero or negative period.
          refreshTimer = new Timer();
          refreshTimer.schedule(new TimerTask()
          {
              @Override
              public void run()
              {
                  // TimerTask runs on the Timer's own thread, while the refresh touches views and
                  // the spice manager, so it is posted to the main looper.
                  AndroidUtils.postToMainThread(new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          IndexQuoteFragment.this.refreshMarketInfo();
                      }
                  });
              }
          }, 0, AppSettings.getInstance().getIndexbarQuoteRequestInterval());

      }
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // No refreshes run while paused; the next onResume creates a fresh timer because stopTimer
    // nulls the field.
    stopTimer();
  }

  public void setIndexBarDisabled(boolean indexBarDisabled)
  {
    // Passing false only clears the flag: the timer restarts on the next onResume, and the
    // flipper's visibility is not changed here.
    this.indexBarDisabled = indexBarDisabled;
    if (indexBarDisabled == true)
    {
      stopTimer();
      flipper.setVisibility(View.INVISIBLE);
    }
  }

  private void stopTimer()
  {
     if (refreshTimer!=null)
      {
        // A cancelled Timer cannot be rescheduled, so the field is nulled to let onResume build a
        // new one.
        refreshTimer.cancel();
        refreshTimer = null;
      }
  }


    @Override
    public void refreshMarketInfo(){
          if (WrapperHolder.getWrapperInstance().isIndexBarOnLanberelPriceServer())
          {
            // The ids are read again from the wrapper here rather than taken from the slot list
            // built in onViewCreated.
            String indexes = WrapperHolder.getWrapperInstance().getIndexBarProductIds();
            String[] ss = indexes.split(",");

            // With forced real time, each id is subscribed one by one; otherwise the whole array
            // goes to queuePriceRegistrations in one call.
            if (WrapperHolder.getWrapperInstance().isIndexBarForcedToRealTime())
            {
              for (int i = 0; i < ss.length; i++)
              {
                WrapperHolder.getWrapperInstance().requestPriceSubscription(ss[i]);
              }
            }
            else
            {
              WrapperHolder.getWrapperInstance().queuePriceRegistrations(ss);
            }
            // Redraws at once from whatever getCachedQuote returns now; this call does not wait
            // for the subscriptions.
            reloadData();
          }
          else
          {
            // Asynchronous. The listener is used as shown, so a failure leaves quotes and every
            // slot as they were.
            getSpiceManager().execute(quoteRequest, new RequestListener()
            {
              @Override
              public void onRequestFailure(SpiceException speiceException)
              {
              }

              @Override
              public void onRequestSuccess(Object result)
              {
                IndexesQuote indexesQuote = (IndexesQuote) result;

                // A null result also keeps the previously shown values.
                if (indexesQuote != null)
                {
                  // The whole list is replaced rather than merged, so any index missing from this
                  // result drops out and its slot is blanked on redraw.
                  quotes.clear();
                  quotes.addAll(indexesQuote);
                  reloadData();
                }
              }
            });
          }


    }


  @Override
  public void reloadData()
  {
    new StringBuilder("setIndexBarDisabled 1 : reloadData ").append(AppSettings.getInstance().getIndexbarQuoteRequestInterval());

    if (WrapperHolder.getWrapperInstance().isIndexBarOnLanberelPriceServer())
    {
      // Any exception, such as a non-numeric price, is logged and leaves only the current slot
      // cleared; the loop goes on with the next slot.
        for (int i = 0; i < flipper.getChildCount(); i++)
        {
        try
        {

          // access indexView
          View indexView = flipper.getChildAt(i);

          // indexcode that has been set in onViewCreated()
          TextView indexCodeText = (TextView) indexView.findViewById(R.id.index_code);

          // index price text
          TextView indexPriceText = (TextView) indexView.findViewById(R.id.index_price);

          // index change text
          TextView indexChangeText = (TextView) indexView.findViewById(R.id.index_change);

          // clear existing
          indexCodeText.setText("");
          indexPriceText.setText("");
          indexChangeText.setText("");

          // get indexcode of current index view
          String indexCode = (String) indexView.getTag();

          // if no indexcode or empty string, treat as empty slot
          if (!InputValidator.isEmpty(indexCode))
          {
            // Each slot is already blanked above, so a missing cached quote just leaves it empty.
            HashMap<Integer, String> swIndex = WrapperHolder.getWrapperInstance().getCachedQuote(indexCode);

            if (swIndex == null)
            {
              continue;
            }

            String indexName = WrapperHolder.getWrapperInstance().getQuoteName(swIndex);

            String nominalText = WrapperHolder.getWrapperInstance().getQuoteNominal(swIndex);

            String previousCloseText = WrapperHolder.getWrapperInstance().getQuotePreviousClose(swIndex);
            String sideBid = WrapperHolder.getWrapperInstance().getQuoteBid(swIndex);
            String sideAsk = WrapperHolder.getWrapperInstance().getQuoteAsk(swIndex);

            // parseDouble throws on null or non-numeric text, which is caught and logged for this
            // slot only.
            double nominal = Double.parseDouble(nominalText);

            double bprice = Double.parseDouble(previousCloseText);

            // Example: nominal 20100 and previous close 20000 give diff 100 and change 0.5, shown
            // as "+100.00(+0.50%)" in the rise color; %+ always prints the sign.
            if (nominal > 0 && bprice > 0)
            {
              indexCodeText.setText(indexName);
              double diff = nominal - bprice;
              double change = (diff / bprice) * 100;

              indexPriceText.setText(FormatUtils.formatTwoDecimalsOrBlank(nominal));
              if (sideBid != null)
              {
                sideBid.equals("");
              }

              indexChangeText.setText(String.format("%+.2f(%+.2f%%)  ", diff, change));
              int color = ColorPalette.getInstance().riseFallColor(diff);

              indexPriceText.setTextColor(color);
              indexChangeText.setTextColor(color);
              // Skips the blanking at the end of the loop body; the bid/ask branch does the same.
              continue;
            }
            else if (sideAsk != null && sideBid != null)
            {
                // Reached when either price is zero or negative but both bid and ask strings
                // exist. Ask goes in the price line and bid in the change line, both colored with
                // riseFallColor(1.0).
                indexCodeText.setText(indexName);
                int colorBid = ColorPalette.getInstance().riseFallColor(1.0);

                // getActivity() is null once the fragment is detached. The resulting exception is
                // absorbed by the catch.
                String baseInfoString = String.format("%s %s", getActivity().getString(R.string.ask_label), sideAsk.toString());
                String marketStatusString = String.format("%s %s", getActivity().getString(R.string.bid_label), sideBid.toString());
                indexPriceText.setText(baseInfoString);
                indexChangeText.setText(marketStatusString);
                indexPriceText.setTextColor(colorBid);
                indexChangeText.setTextColor(colorBid);
                continue;
            }
          }
          // nothing is shown
          indexCodeText.setText("");
          // Reached when the slot's code is empty, or when neither the price nor the bid/ask case
          // applied.
          indexPriceText.setText("");
          indexChangeText.setText("");

        }
        catch(Throwable thr)
        {
          Log.w("IndexQuoteFragment", "Failed to show index slot", thr);
        }
        } // end for

      // Keeps the request-path loop below from also running over the same slots.
      return;
    }
    else
    {
      for (int i = 0; i < flipper.getChildCount(); i++)
      {

        // access indexView
        View indexView = flipper.getChildAt(i);

        // indexcode that has been set in onViewCreated()
        TextView indexCodeText = (TextView) indexView.findViewById(R.id.index_code);

        // index price text
        TextView indexPriceText = (TextView) indexView.findViewById(R.id.index_price);

        // index change text
        TextView indexChangeText = (TextView) indexView.findViewById(R.id.index_change);

        // get indexcode of current index view
        String indexCode = (String) indexView.getTag();

        // if no indexcode or empty string, treat as empty slot
        if (!InputValidator.isEmpty(indexCode))
        {

          // find the quote with name = indexcode in qoute list
          Quote quote = null;

          // Linear, case-insensitive search in which the first match wins, so two slots with the
          // same code both get the same quote.
          for (Quote _quote : quotes)
          {
            // check quote name
            if (_quote.getStock().getCode().equalsIgnoreCase(indexCode))
            {
              quote = _quote;
              break;
            }
          }

          if (quote == null)
          {
              indexCodeText.setText("");
              indexPriceText.setText("");
              indexChangeText.setText("");
          }
          else
          {
              new StringBuilder("setIndexBarDisabled 1 : reloadData ").append(quote.getStock().getCode());
              indexCodeText.setText(quote.getStock().getCode());
              // Unlike the price-server path, change and changePer are taken from the quote as
              // given, not computed from close.
              if (quote.nominal > 0 && quote.close > 0)
              {
                  new StringBuilder("setIndexBarDisabled 1 : reloadData ").append(quote.change);

                  indexPriceText.setText(FormatUtils.formatTwoDecimalsOrBlank(quote.nominal));
                  indexChangeText.setText(String.format("%+.2f(%+.2f%%)", quote.change, quote.changePer));

                  // set color
                  int color = ColorPalette.getInstance().riseFallColor(quote.change);

                  indexPriceText.setTextColor(color);
                  indexChangeText.setTextColor(color);
              }
              else
              {
                  // The code stays shown while price and change are blanked when either value is
                  // not positive.
                  indexPriceText.setText("");
                  indexChangeText.setText("");
              }
          }

        }
        else
        {
          // empty slot
          indexCodeText.setText("");
          indexPriceText.setText("");
          indexChangeText.setText("");
        }
      }
    }
  }

}
