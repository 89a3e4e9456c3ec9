package hk.com.lanberel.ui.activity;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;

/**
 * Cash in/out history screen. Its layout holds the action bar, FundIOListFragment and the footer;
 * the fragment reads the deposit/withdrawal type from this activity's intent.
 */
public class FundIOListActivity extends ExtendedActivity {

    @Override
    public int getLayoutResourceId() {
        return AppResources.LayoutIds.activity_fund_io_list;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean handleMessage(int what, int arg1, Object obj) {
        return false;
    }
}
