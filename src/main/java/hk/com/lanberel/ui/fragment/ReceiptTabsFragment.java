/*
 * Hosts two child fragments in one container and switches between them with two tab buttons: a
 * deposit screen, either BankDepositFragment or DepositFragment depending on hvReceipt, and a
 * WithdrawalFragment. onCreateView sets up the buttons and builds fresh children.
 * onActivityCreated either adopts the children the FragmentManager already holds under fixed tags
 * or adds the new ones, then onConnectionLost hides both and shows the one in selectedTab. The
 * selected tab survives recreation through the saved instance state.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.com.lanberel.resources.R;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.ExtendedFragment;

public final class ReceiptTabsFragment extends ExtendedFragment {

    // tab constants.
    public static final class Tab {
        public static final int FIRST           = 1;
        public static final int SECOND          = 2;

        /**
         * Tab is final, so this protected constructor only lets code in the same package create
         * one.
         */
        protected Tab(){}

        // list of values.
        private static final int[] VALUES = new int[] {
                FIRST,
                SECOND
        };

        // return cloned list of values
        public static int[] values(){
            // Returns a copy, so callers cannot change VALUES.
            return VALUES.clone();
        }
    }

    // tab views.
    private Button firstTabButton;
    private Button secondTabButton;

    // tab contents
    private Fragment firstFragment;
    private Fragment secondFragment;

    // states
    private int selectedTab = Tab.FIRST;
    private static final String SELECTED_TAB_KEY = "selected_tab";
    private static final String FIRST_FRAGMENT_TAG = "receipt_tabs_first";
    private static final String SECOND_FRAGMENT_TAG = "receipt_tabs_second";
    /**
     * Read only in onCreateView, so sethvReceipt must be called before the view is created to
     * choose the deposit fragment.
     */
    Boolean hvReceipt = true;

    private Drawable defaultBackground;

    public void sethvReceipt(Boolean hv)
    {
        hvReceipt = hv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate an empty view that contains the specific fragment.
        // when the tab changes, the fragment changes but the empty view remains.
        View view = inflater.inflate(R.layout.fragment_receipt_tabs, container, false);

        // setup tabs
        firstTabButton = (Button) view.findViewById(R.id.first_tab_button);
        secondTabButton = (Button) view.findViewById(R.id.second_tab_button);

        if (firstTabButton != null) {
            firstTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = Tab.FIRST;
                    ReceiptTabsFragment.this.onConnectionLost(); /* refreshes the tab display */
                }
            });
        }

        if (secondTabButton != null) {
            // View.findViewById returns the view itself when its id matches, so the listener goes
            // on secondTabButton.
            secondTabButton.findViewById(R.id.second_tab_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = Tab.SECOND;
                    ReceiptTabsFragment.this.onConnectionLost(); /* refreshes the tab display */
                }
            });
        }

        // create fragments
        if (hvReceipt) {
            firstFragment = new BankDepositFragment();
        }else{
            firstFragment = new DepositFragment();
        }

        // These fresh children are replaced in onActivityCreated when the FragmentManager already
        // holds tagged ones.
        secondFragment = new WithdrawalFragment();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current value when the key is absent.
            selectedTab = savedInstanceState.getInt(SELECTED_TAB_KEY, selectedTab);
        }
        new StringBuilder("onActivityCreated").append(this.getClass().getSimpleName());
        getActivity();

        // Copied before onConnectionLost recolors the buttons, so it holds the layout's original
        // background.
        defaultBackground = firstTabButton.getBackground().getConstantState().newDrawable();

        // add fragment into fragment manager
        final FragmentManager fm = getFragmentManager();
        Fragment restoredFirst = fm.findFragmentByTag(FIRST_FRAGMENT_TAG);
        Fragment restoredSecond = fm.findFragmentByTag(SECOND_FRAGMENT_TAG);
        // After recreation the manager already holds both tagged children. Reusing them keeps
        // their state and avoids adding a second pair to the container.
        if (restoredFirst != null && restoredSecond != null) {
            firstFragment = restoredFirst;
            secondFragment = restoredSecond;
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.tab_container, firstFragment, FIRST_FRAGMENT_TAG);
            ft.add(R.id.tab_container, secondFragment, SECOND_FRAGMENT_TAG);
            ft.commit();
        }

        // show the selected tab
        onConnectionLost();
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        getArguments();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void notifyAllChildWillAppear() {

    }

    @Override
    public void notifyAllChildWillHidden() {
        // Sets both to null when the child screens are hidden.
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    @Override
    public boolean handleMessage(int what, int arg1, Object obj) {
        // Does nothing and reports every message handled.
        return true;
    }

    /**
     * Shows the fragment of the selected tab and highlights its button.
     */
    private void onConnectionLost() {
        // reset selected background
        firstTabButton.setBackgroundColor(getResources().getColor(R.color.tab_background));
        secondTabButton.setBackgroundColor(getResources().getColor(R.color.tab_background));

        // reset display
        final FragmentManager fm = getFragmentManager();
        // Both children are hidden and one is shown in the same transaction, so once it commits
        // only the selected one is visible. A selectedTab outside FIRST and SECOND leaves both
        // hidden and both buttons in the base color.
        FragmentTransaction ft = fm.beginTransaction();

        // hide all fragment views
        ft.hide(firstFragment);
        ft.hide(secondFragment);

        // set display
        switch (selectedTab) {
            case Tab.FIRST:
                ft.show(firstFragment);
                firstTabButton.setBackgroundColor(getResources().getColor(R.color.tab_selected_background ));
                break;

            case Tab.SECOND:
                ft.show(secondFragment);

                secondTabButton.setBackgroundColor(getResources().getColor(R.color.tab_selected_background ));
                break;

            default:
                break;
        }

        ft.commit();
    }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Read back under the same key in onActivityCreated.
            outState.putInt(SELECTED_TAB_KEY, selectedTab);
        }

}
