/*
 * Shows the products of one chosen exchange as a collapsible tree that a search box can filter.
 * Choosing a spinner entry starts a ProductFetchTask on a background thread. That task either
 * hands back a cached product master through ProductReadyTask, or sends a network request whose
 * reply reaches onResponse2. Both routes end in showProductMaster, which rebuilds the tree, and
 * each filter edit rebuilds from the last stored list. The node lists are created once in
 * onActivityCreated and shared with the TreeViewAdapter, so rebuildTree refills them in place, and
 * tapping a leaf opens its quote screen.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.example.androidtreeviewdemo.treeview.TreeNode;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.ProductMasterCache;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.adapter.AccountSummaryAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.pg_list_response;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.product_master_response_product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own spinner listener, trade response listener and price listener; it only receives
 * trade responses while registerCallbacks has made it the TradeSessionManager callback.
 */
public final class DerivativeSelectFragment extends ExtendedFragment
		implements
        AdapterView.OnItemSelectedListener, FragmentCallbacks.FragmentListener,
        PriceListener, ResponseListener{
	/**
	 * Top-level group nodes. This is the same list object handed to the TreeViewAdapter, so it is
	 * cleared and refilled but never replaced.
	 */
	private ArrayList<TreeNode> groupNodes;
	/**
	 * Every node of the tree, also shared with the adapter. Each new node is inserted at index 0,
	 * so the list runs in reverse order of creation, and its current size supplies new node ids.
	 */
	private ArrayList<TreeNode> flatNodes;
    /**
     * The last product list given to rebuildTree, kept so that filter edits can rebuild without a
     * refetch. It stays null until the first list arrives, and filter edits do nothing before
     * then.
     */
    ArrayList<product_master_response_product> uiCellDataSourceArray;
    /**
     * Spinner entries; onItemSelected reads them by position, so this must be the same list the
     * spinner adapter shows.
     */
    ArrayList<CharSequence> choiceList;

	public final ArrayList<CharSequence> getChoiceList() {
		return choiceList;
	}

	public final void setChoiceList(final ArrayList<CharSequence> choiceList) {
		this.choiceList = choiceList;
	}

	public final ArrayList<product_master_response_product> getUiCellDataSourceArray() {
		return uiCellDataSourceArray;
	}

	public final void setUiCellDataSourceArray(
			final ArrayList<product_master_response_product> uiCellDataSourceArray) {
		this.uiCellDataSourceArray = uiCellDataSourceArray;
	}

	public DerivativeSelectFragment() {
		super();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(AppResources.LayoutIds.fragment_derivative_select, container, false);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity act = getActivity();
        act.findViewById(AppResources.IdRes.tree_list_view);

        final EditText editext1 = (EditText) act
                .findViewById(AppResources.IdRes.filter_edit_text);
        // Only afterTextChanged acts; each finished edit rebuilds the whole tree with the new
        // filter.
        editext1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                new StringBuilder("afterTextChanged : ").append(s.toString());
                // The text is trimmed here before filtering, while getFilterString returns it
                // untrimmed.
                if (getUiCellDataSourceArray() != null) {
                    rebuildTree(getUiCellDataSourceArray(), s.toString().trim());
                }
            }
        });

		final Spinner productPickerSpinner = (Spinner) act
				.findViewById(AppResources.IdRes.exchange_spinner);
		// The spinner lists the exchanges from the session's exchange master.
		final ArrayList<CharSequence> choiceList = TradeSessionManager
				.getInstance().getExchangeMaster().getExchange();
		this.setChoiceList(choiceList);

		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				act,
				AppResources.LayoutIds.spinner_item,
				choiceList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productPickerSpinner.setAdapter(adapter);
		productPickerSpinner.setOnItemSelectedListener(this);
		// An empty exchange list selects nothing, so no fetch starts and the tree stays empty.
		if (choiceList.size() > 0) {
			productPickerSpinner.setSelection(0);
		}

		// rebuildTree depends on these two lists existing, and the adapter below keeps references
		// to exactly these objects.
		this.groupNodes = new ArrayList<TreeNode>();

		this.flatNodes = new ArrayList<TreeNode>();

		final Activity parentActivity = getActivity();
		final ListView currListView = (ListView) parentActivity
				.findViewById(AppResources.IdRes.tree_list_view);

		final LayoutInflater currentLayoutInflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter reads groupNodes and flatNodes directly, which is why rebuildTree only
		// clears and refills them and then notifies this adapter.
		final TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
				this.groupNodes, this.flatNodes, currentLayoutInflater);
		// Handles expand and collapse for rows that have children; it is called from the click
		// handler below, not registered on the list.
		final TreeItemClickListener treeItemClickListener = new TreeItemClickListener(
				treeViewAdapter);
		currListView.setAdapter(treeViewAdapter);
		// A product, a node without children, opens its quote; any other node opens or closes.
		currListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps the visible row position to its node, which keeps working as
				// groups open and close.
				final TreeNode node = (TreeNode) treeViewAdapter.getItem(position);
				if (node.isHasChildren()) {
					treeItemClickListener.onItemClick(parent, view, position, id);
				} else {
					// Passes the node's exchange, its product code, the displayed "code - name"
					// text, and an empty string.
					QuotePriceActivity.startQuote(getActivity(), node.exchangeCode, node.productCode, node.getContentText(), "");
				}
			}
		});
	}

	@Override
	public final void initViews() {
	}

	@Override
	public final void notifyAllChildWillAppear() {
		// Visibility drives registration, so trade responses reach this fragment only while it is
		// shown.
		registerCallbacks();
	}

	@Override
	public final void notifyAllChildWillHidden() {
		unregisterCallbacks();
	}

	@Override
	public final void onStart() {
		super.onStart();
		getArguments();
	}

	public final void registerCallbacks() {
		// Makes this fragment the receiver of trade responses such as the product master reply,
		// with the host activity as UI context. The price stream callback is cleared both here and
		// in unregisterCallbacks.
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		PriceStreamingManager.getInstance().setCallback(null);

	}

	public final void unregisterCallbacks() {
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);

	}

	public final void refresh() {
        //Intentionally empty
	}

	/**
	 * Both controls get a border drawable filled with the theme's control color; the edge flags
	 * differ between the spinner and the filter box.
	 */
	public final void applyTheme() {
		BorderDrawable shadow = new BorderDrawable();
		Spinner spinner = (Spinner) getView().findViewById(
				AppResources.IdRes.exchange_spinner);

		// Only the spinner part is guarded; an exception there is printed and the filter box is
		// still styled.
		try {
			shadow = new BorderDrawable();
			shadow.setFillColor(ThemeManager.getInstance().getControlColor());
			shadow.setEdges(false, true, false, false);
			spinner.setBackgroundDrawable(shadow);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EditText editext1 = (EditText) getView().findViewById(
				AppResources.IdRes.filter_edit_text);
		shadow = new BorderDrawable();
		shadow.setFillColor(ThemeManager.getInstance().getControlColor());
		shadow.setEdges(false, true, true, false);
		editext1.setBackgroundDrawable(shadow);

	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

	}

    /**
     * Common end point of both the cache and the network route; a null response does nothing at
     * all.
     */
    public final void showProductMaster(final product_master_response productMasterResponse, final boolean saveCache) {
        if (productMasterResponse != null) {
            // A missing product list becomes an empty one, so the rebuild clears the tree instead
            // of leaving stale rows.
            if (productMasterResponse.products == null) {
                productMasterResponse.products = new ArrayList<product_master_response_product>();
            }
            // Saves only non-empty network results, keyed by the first product's exchange code;
            // cache hits pass false so they are not saved again.
            if ((productMasterResponse.products.size() > 0) && saveCache) {
                ProductMasterCache.getInstance().saveProductMaster(productMasterResponse, productMasterResponse.products.get(0).exchange_code);
            }

            // The cache save above still happens when the fragment is detached; only the UI work
            // is skipped.
            if (getActivity() == null) {
                return;
            }
            final ArrayList<product_master_response_product> filterProductList = productMasterResponse.products;
            // Reapplies whatever is currently typed in the filter box to the new list.
            rebuildTree(filterProductList, getFilterString());
            final ExtendedActivity extendedActivity = (ExtendedActivity) getActivity();
            // Ends the progress shown in onItemSelected or onResponse2.
            extendedActivity.hideProgress();
        }
    }

    /**
     * Only product master replies are handled; any other response type, and a null one, is
     * ignored.
     */
    @Override
	public final void onResponse2(final RequestPacket requestMessage,
			final XMLApiResponseMessage messageReceviedForRequest,
			final int responseResult) {
        new StringBuilder("compressionSupported DerivativeSelectFragment1 ---------------- messageReceviedForRequest : ").append(messageReceviedForRequest);

		if (messageReceviedForRequest != null){
			if (messageReceviedForRequest instanceof product_master_response) {
                final product_master_response response = (product_master_response) messageReceviedForRequest;
                response.validate();

                // Progress is shown here and hidden by showProductMaster after the rebuild.
                final ExtendedActivity extendedActivity = (ExtendedActivity) getActivity();
                extendedActivity.showProgress();

                // The tree and views must be changed on the main thread, so the display runs there
                // after a 200 ms delay, saving to the cache on the way.
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProductMaster(response, true);
                    }
                }, 200L);
			}
		}
	}

    /**
     * Returns the raw, untrimmed text, or "" when the activity or the box cannot be reached,
     * because any exception is swallowed.
     */
    public final String getFilterString() {
        String retStr = "";
        try {
            final Activity act = getActivity();
            final EditText editText1 = (EditText) act.findViewById(AppResources.IdRes.filter_edit_text);
            retStr = editText1.getText().toString();
        } catch (Exception e) {
        }
        return retStr;
    }

	@Override
	public final void onConnectionLost() {

	}

	@Override
	public final void onPriceUpdate(final HashMap<Integer, String> messageReceviedForResponse) {

		// Needs an attached activity, since the list view is looked up through it.
		final Activity act = getActivity();
		final ListView listView1 = (ListView) act.findViewById(AppResources.IdRes.account_summary_list_view);
		final AccountSummaryAdapter adapter = new AccountSummaryAdapter();

		new StringBuilder("---------------- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_EXCHANGE)).append(" ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_CODE)).append(" ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_DESCRIPTION));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_TIMESTAMP));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_01));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_03));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_04));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_07));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_05));
		new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_06));

		// The product lists in fields 18 and 19 are parsed only when present.
		final String field18 = messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_18);
		final String field19 = messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_19);
		if (field18 != null){
			new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_18));
			PriceStreamingManager.parseProducts(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_18));
		}
		if (field19 != null){
			new StringBuilder("-- messageReceviedForResponse : ").append(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_19));
			PriceStreamingManager.parseProducts(messageReceviedForResponse.get(PriceStreamingManager.KEY_FIELD_19));
		}

		// Each update installs a freshly made AccountSummaryAdapter on the account summary list.
		listView1.setAdapter(adapter);
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos,
                               final long id) {
        // Restyles the displayed selection (child 0): color 0 gives a transparent background, and
        // the text takes the spinner_text color.
        try {
            ((TextView) parent.getChildAt(0))
                    .setBackgroundColor(0);
            ((TextView) parent.getChildAt(0))
                    .setTextColor(ExtendedApplication.getAppContext()
                            .getResources()
                            .getColor(AppResources.ColorIds.spinner_text));
            // pos indexes choiceList, the same list the spinner adapter shows.
            final String currItem = getChoiceList().get(pos).toString();

            final ExtendedActivity extendedActivity = (ExtendedActivity) getActivity();
            extendedActivity.showProgress();
            // The fetch runs on its own thread so that a cache load does not block the UI thread.
            final ProductFetchTask task = new ProductFetchTask(this, currItem);
            new Thread(task).start();
        } catch (Exception ex) {
            // Any failure, such as a missing child view or a detached activity, is printed and no
            // fetch starts.
            ex.printStackTrace();
        }
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> arg0) {
        //Intentionally empty
	}

	/**
	 * Rebuilds the whole tree from productList, keeping only products that are tradable and match
	 * the filter. Tree shapes by level: subtype "S" gives group(0) > subtype(1) > product(2). OPT
	 * gives group(0) > type(1) > month(2) > subtype(3) > product(4). FUT gives group(0) > type(1)
	 * > month(2) > product(3). Any other product (a security) gives group(0) > product(1). A null
	 * list leaves the current tree as it is.
	 */
	private void rebuildTree(final ArrayList<product_master_response_product> productList, final String filter) {
        if (productList == null) return;

        // Storing the list lets later filter edits rebuild from it; the lists are cleared in place
        // because the adapter holds them.
        this.uiCellDataSourceArray = productList;
        this.groupNodes.clear();
        this.flatNodes.clear();

        // Finds existing nodes within this rebuild. Keys are "group", "group_S", "group_TYPE",
        // "group_TYPE_month" and "group_TYPE_month_subtype", built from raw codes without the
        // exchange.
        final HashMap<String, TreeNode> currNodeMap = new HashMap<String, TreeNode>();

        // With no tradable group list from the session, tradability falls back to the default
        // per-exchange rule.
        final pg_list_response tradableProductGroup = TradeSessionManager.getInstance().getTradableProductGroup();
        final boolean isTradableProductGroupEmpty = tradableProductGroup == null;

        // The language selects the localized group names shown on group rows.
        final int currentAppLangauge = AppLanguage.getInstance()
                .getCurrentAppLangauge();

        for (int i = 0; i < productList.size(); i++) {
            final product_master_response_product currElement = productList.get(i);

            final String exchangeCode = currElement.exchange_code;
            final String productSubType = currElement.product_sub_type;
            final String productGroup = currElement.product_group;
            final String contractMonth = currElement.contract_month;
            final String productName = currElement.name;
            final String productType = currElement.product_type;
            final String productCode = currElement.product_code;

            // A product missing its group, name or exchange is skipped, and so is a future or option
            // missing its subtype or month. A null product code is allowed and formats as "null - name".
            final boolean derivative = "OPT".equals(productType) || "FUT".equals(productType);
            if (productGroup != null && (!derivative || productSubType != null && contractMonth != null)
                    && productName != null && exchangeCode != null) {
                TreeNode subProductGroupNode;
                TreeNode productTypeNode;
                TreeNode contractMonthNode;
                TreeNode subProductTypeNode;
                TreeNode productGroupNode = null;
                TreeNode productNode;

                // The raw group code, used both as the group's map key and in filter matching, so
                // filters match the code and not the localized name.
                final String tmpProductGroup = String.format("%s",
                        productGroup);

                // Display text of a product row, for example code "IDX24C" and name "Index Call"
                // give "IDX24C - Index Call".
                final String tmpProductCodeName = String.format("%s - %s",
                        productCode, productName);

                // Matching Filter
                final boolean currMatchedForFilterStringTop = matchesFilter(filter, tmpProductGroup, tmpProductCodeName);
                // Products that fail the filter or are not tradable add no nodes at all, so a
                // group whose products all fail never appears.
                final boolean currProductTradable = isTradableProductGroupEmpty ?
                        pg_list_response.isDefaultProductTradableForExchange(exchangeCode, productGroup) :
                        tradableProductGroup.isProductTradableForExchange(exchangeCode, productGroup);

                // The group node is made before the branch below is chosen.
                if (currMatchedForFilterStringTop && currProductTradable) {
                    {
                        productGroupNode = null;
                        // Reuses the group node when an earlier product made it; otherwise makes a
                        // level 0 node with parent -1 and id equal to the current flatNodes size.
                        productGroupNode = currNodeMap.get(tmpProductGroup);
                        if (productGroupNode == null) {
                            final String localizedProductGroupName =
                                    TradeSessionManager.getInstance().getProductGroup()
                                            .getLocalizedProductGroupName(exchangeCode, productGroup, currentAppLangauge);
                            productGroupNode = new TreeNode(localizedProductGroupName,
                                    0, flatNodes.size(), -1, true);//parendId = -1
                            // A group node carries the exchange and code of the first product that
                            // created it.
                            productGroupNode.exchangeCode = currElement.exchange_code;
                            productGroupNode.productCode = currElement.product_code;

                            currNodeMap.put(tmpProductGroup, productGroupNode);

                            groupNodes.add(productGroupNode);
                            new StringBuilder("currElement 1 : ").append(productGroupNode.getLevel()).append(" ").append(productGroupNode.getId()).append(" ").append(productGroupNode.getParendId()).append(" ").append(productGroup);

                            flatNodes.add(0, productGroupNode);
                        }
                    }

                    // Level 0 and parent -1 are placeholders that every branch below overwrites.
                    // The id is the size plus 10000: in an empty tree, group id 0 then product id
                    // 1 + 10000 = 10001.
                    productNode = new TreeNode(tmpProductCodeName, 0, flatNodes.size() + 10000, -1, false);//parendId = -1
                    productNode.exchangeCode = currElement.exchange_code;
                    productNode.productCode = currElement.product_code;

                    // Subtype "S" is tested before product type, so a future or option with
                    // subtype "S" also takes this short group > subtype > product path.
                    if ("S".equals(productSubType)) {
                        {
                            productGroupNode = currNodeMap.get(tmpProductGroup);

                            //subTypeNode
                            final String subTypeTreeNodePointID = String.format("%s_%s",
                                    productGroup, productSubType);
                            // One "S" node per group, keyed "group_S" and shared by all its S
                            // products.
                            subProductGroupNode = currNodeMap.get(subTypeTreeNodePointID);
                            if (subProductGroupNode == null) {
                                // The label comes from a resource name built from the lowercased
                                // subtype, e.g. "derivativeselect_product_sub_type_s".
                                final String localizedString = AppLanguage.getInstance().getStringByName(
                                        "derivativeselect_product_sub_type_" + productSubType.toLowerCase());
                                subProductGroupNode = new TreeNode(localizedString,
                                        1, flatNodes.size(), productGroupNode.getId(), true);

                                subProductGroupNode.exchangeCode = currElement.exchange_code;
                                subProductGroupNode.productCode = currElement.product_code;

                                currNodeMap.put(subTypeTreeNodePointID, subProductGroupNode);

                                new StringBuilder("currElement 2 : ").append(subProductGroupNode.getLevel()).append(" ").append(subProductGroupNode.getId()).append(" ").append(subProductGroupNode.getParendId()).append(" ").append(localizedString);
                                flatNodes.add(0, subProductGroupNode);
                            }
                            productNode.setLevel(2);

                            // The product hangs under the subtype node, whether that node was just
                            // made or found in the map.
                            productNode.setParendId(subProductGroupNode.getId());
                        }
                        new StringBuilder("currElement 3 : ").append(productNode.getLevel()).append(" ").append(productNode.getId()).append(" ").append(productNode.getParendId()).append(" ").append(productNode.getContentText());

                        flatNodes.add(0, productNode);
                    } else if ("OPT".equals(productType)) {
                        {
                            // The group node always exists here, because it is made before the
                            // branch is chosen.
                            productGroupNode = currNodeMap.get(tmpProductGroup);

                            //productTypeNode
                            final String productTypeTreeNodePointID = String.format("%s_%s",
                                    productGroup, productType);
                            // One type node per group and type, keyed "group_OPT", at level 1
                            // under the group.
                            productTypeNode = currNodeMap.get(productTypeTreeNodePointID);
                            if (productTypeNode == null) {
                                final String localizedString = AppLanguage.getInstance().getStringByName(
                                        "derivativeselect_product_type_" + productType.toLowerCase());
                                productTypeNode = new TreeNode(localizedString,
                                        1, flatNodes.size(), productGroupNode.getId(), true);

                                productTypeNode.exchangeCode = currElement.exchange_code;
                                productTypeNode.productCode = currElement.product_code;

                                currNodeMap.put(productTypeTreeNodePointID, productTypeNode);

                                new StringBuilder("currElement 2 : ").append(productTypeNode.getLevel()).append(" ").append(productTypeNode.getId()).append(" ").append(productTypeNode.getParendId()).append(" ").append(localizedString);

                                flatNodes.add(0, productTypeNode);

                            }
                        }

                        {
                            // Reread from the map so that the reference is set whether the node
                            // was just made or already existed.
                            productTypeNode = currNodeMap.get(String.format("%s_%s",
                                    productGroup, productType));

                            //contractMonthNode
                            final String contractMonthTreeNodePointID = String
                                    .format("%s_%s_%s", productGroup,
                                            productType, contractMonth);
                            // The month row shows the raw contract month text, with one node per
                            // group, type and month.
                            contractMonthNode = currNodeMap.get(contractMonthTreeNodePointID);
                            if (contractMonthNode == null) {
                                contractMonthNode = new TreeNode(contractMonth,
                                        2, flatNodes.size(), productTypeNode.getId(), true);

                                contractMonthNode.exchangeCode = currElement.exchange_code;
                                contractMonthNode.productCode = currElement.product_code;

                                currNodeMap.put(contractMonthTreeNodePointID, contractMonthNode);

                                new StringBuilder("currElement 2 : ").append(contractMonthNode.getLevel()).append(" ").append(contractMonthNode.getId()).append(" ").append(contractMonthNode.getParendId()).append(" ").append(contractMonth);

                                flatNodes.add(0, contractMonthNode);
                            }
                        }

                        {
                            contractMonthNode = currNodeMap.get(String
                                    .format("%s_%s_%s",
                                            productGroup, productType,
                                            contractMonth));

                            //subTypeNode(2)
                            final String subTypeNodeTreeNodePointID = String
                                    .format("%s_%s_%s_%s",
                                            productGroup, productType,
                                            contractMonth, productSubType);
                            // Options add a subtype level under each month, so the same subtype
                            // code appears once per month.
                            subProductTypeNode = currNodeMap
                                    .get(subTypeNodeTreeNodePointID);
                            if (subProductTypeNode == null) {
                                String localizedString = AppLanguage.getInstance().getStringByName(
                                        "derivativeselect_product_sub_type_"
                                                + productSubType.toLowerCase());
                                subProductTypeNode = new TreeNode(localizedString,
                                        3, flatNodes.size(),
                                        contractMonthNode.getId(), true);
                                subProductTypeNode.exchangeCode = currElement.exchange_code;
                                subProductTypeNode.productCode = currElement.product_code;

                                currNodeMap.put(subTypeNodeTreeNodePointID,
                                        subProductTypeNode);

                                new StringBuilder("currElement 2 : ").append(subProductTypeNode.getLevel()).append(" ").append(subProductTypeNode.getId()).append(" ").append(subProductTypeNode.getParendId()).append(" ").append(localizedString);

                                flatNodes.add(0, subProductTypeNode);
                            }
                            // Option products sit at level 4, under their month's subtype node.
                            productNode.setLevel(4);
                            productNode.setParendId(subProductTypeNode.getId());
                        }

                        new StringBuilder("currElement 3 : ").append(productNode.getLevel()).append(" ").append(productNode.getId()).append(" ").append(productNode.getParendId()).append(" ").append(productNode.getContentText());

                        flatNodes.add(0, productNode);
                    } else if ("FUT".equals(productType)) {
                        //Current product need to link contract for the product
                        {
                            // Same type-node step as for options, keyed "group_FUT".
                            productGroupNode = currNodeMap
                                    .get(tmpProductGroup);

                            //productTypeNode
                            final String productTypeTreeNodePointID = String
                                    .format("%s_%s", productGroup,
                                            productType);
                            productTypeNode = currNodeMap
                                    .get(productTypeTreeNodePointID);
                            if (productTypeNode == null) {
                                final String localizedString = AppLanguage
                                        .getInstance()
                                        .getStringByName(
                                                "derivativeselect_product_type_"
                                                        + productType
                                                        .toLowerCase());
                                productTypeNode = new TreeNode(localizedString,
                                        1, flatNodes.size(), productGroupNode.getId(), true);

                                productTypeNode.exchangeCode = currElement.exchange_code;
                                productTypeNode.productCode = currElement.product_code;

                                currNodeMap.put(productTypeTreeNodePointID, productTypeNode);

                                new StringBuilder("currElement 2 : ").append(productTypeNode.getLevel()).append(" ").append(productTypeNode.getId()).append(" ").append(productTypeNode.getParendId()).append(" ").append(localizedString);

                                flatNodes.add(0, productTypeNode);
                            }
                        }

                        {
                            productTypeNode = currNodeMap
                                    .get(String.format("%s_%s",
                                            productGroup, productType));

                            //contractMonthNode
                            final String contractMonthTreeNodePointID = String
                                    .format("%s_%s_%s", productGroup,
                                            productType, contractMonth);
                            contractMonthNode = currNodeMap
                                    .get(contractMonthTreeNodePointID);

                            // A future's month node is shared by all futures of that group and
                            // month.
                            if (contractMonthNode == null) {
                                contractMonthNode = new TreeNode(contractMonth,
                                        2, flatNodes.size(),
                                        productTypeNode.getId(), true);

                                contractMonthNode.exchangeCode = currElement.exchange_code;
                                contractMonthNode.productCode = currElement.product_code;

                                currNodeMap.put(contractMonthTreeNodePointID,
                                        contractMonthNode);

                                new StringBuilder("currElement 2 : ").append(contractMonthNode.getLevel()).append(" ").append(contractMonthNode.getId()).append(" ").append(contractMonthNode.getParendId()).append(" ").append(contractMonth);
                                flatNodes.add(0, contractMonthNode);
                            }
                        }

                        productNode.setLevel(3);
                        // Futures have no subtype level; the product hangs directly under its
                        // month.
                        productNode.setParendId(contractMonthNode.getId());

                        new StringBuilder("currElement 3 : ").append(productNode.getLevel()).append(" ").append(productNode.getId()).append(" ").append(productNode.getParendId()).append(" ").append(productNode.getContentText());
                        flatNodes.add(0, productNode);
                    } else {
                        // A security has no type, month or subtype level: it hangs under its group.
                        productNode.setLevel(1);
                        // The map lookup always finds the group, because the group node is made
                        // earlier in this same iteration.
                        productNode.setParendId(currNodeMap.get(tmpProductGroup).getId());
                        flatNodes.add(0, productNode);
                    }
                }
            }
        }

        // The list view's adapter is the one built in onActivityCreated over these same lists, so
        // notifying it redraws the rebuilt tree; this requires an attached activity.
        new StringBuilder("updatetree : ").append(groupNodes.size()).append(" ").append(flatNodes.size());
        ((TreeViewAdapter) ((ListView) getActivity().findViewById(AppResources.IdRes.tree_list_view)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Null or empty filters match everything. Otherwise every space-separated word must appear,
     * case-insensitively, in the group code or the "code - name" text: "idx call" matches group
     * "IDX" with "IDX24C - Index Call".
     */
    private static boolean matchesFilter(String filter, String tmpProductGroup, String tmpProductCodeName) {
        if (filter == null)
            return true;
        else if (filter.equals(""))
            return true;

        new StringBuilder("isMatchedForFilterStringTop : ").append(filter).append(":").append(tmpProductGroup).append(":").append(tmpProductCodeName);
        // Splitting on single spaces turns repeated or leading spaces into empty words, and
        // contains("") is true, so those words match everything.
        final String[] filterSet = filter.split(" ");
        for (int j = 0; j < filterSet.length; j++) {
            if (!(tmpProductGroup.toLowerCase().contains(filterSet[j].toLowerCase()))
                    && !(tmpProductCodeName.toLowerCase().contains(filterSet[j].toLowerCase()))) return false;
        }

        return true;
    }

};
