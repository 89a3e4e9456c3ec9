/*
 * Serves as the base for fragments that keep a list of child fragment ids and pass appear and hide
 * notifications down that tree. The ids are looked up through this fragment's own FragmentManager.
 * onResume notifies the children recursively when this fragment is added and not hidden, and
 * onPause sends the hide notification under the same condition. hideChildFragments and
 * showChildFragments add a hide or show for each child to a transaction the caller supplies. Views
 * come from the layout id a subclass returns, and initViews runs once the host activity has been
 * created.
 */
package hk.com.lanberel.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;

public abstract class ExtendedFragment extends Fragment implements
FragmentCallbacks.FragmentListener, MessageHandler
{
    /**
     * Starts as an empty array, so the child loops do nothing until setChildFragmentIDs is called;
     * the array passed in is stored by reference.
     */
    private int[] childFragmentIds;
    
    /**
     * Stays null until setCallback is called.
     */
    protected FragmentCallback callback;
    
    public ExtendedFragment() {
        super();
        childFragmentIds=new int[0];
    }

    public abstract void initViews();

    /**
     * 0 means onCreateView inflates nothing, and the subclass builds its own view.
     */
    public int getLayoutResourceId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getLayoutResourceId() != 0) {
            return inflater.inflate(getLayoutResourceId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public int[] getChildFragmentIDs() {
        return childFragmentIds;
    }

    public void setChildFragmentIDs(int[] ids) {
        this.childFragmentIds=ids;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
        
        super.onCreate(savedInstanceState);
        

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so both this fragment's view and the activity's views exist
        // when initViews looks them up.
        initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        new StringBuilder("ExtendedFragment_status_onResume  ").append(isAdded()).append(" ").append(isHidden())
                .append(" ").append(isVisible()).append(" ").append(getClass());
        
        if (!isAdded()||isHidden()) {
            return;
        }

        notifyAllChildWillAppear();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        new StringBuilder("pauseresume willHidden extendedFragment : ").append(getClass().toString());
        new StringBuilder("ExtendedFragment_status_onPause  ").append(isAdded()).append(" ").append(isHidden())
                .append(" ").append(isVisible()).append(" ").append(getClass());
        
        // Uses the same condition as onResume, so hide notifications only go out from a fragment
        // that is added and shown.
        if (isAdded() && !isHidden()) {
            notifyAllChildWillHidden();
        }
        
        new StringBuilder("ExtendedFragment onPause ").append(getClass().getSimpleName());

    }

    @SuppressLint ("NewApi")
    private void onConnectionLost() {
        FragmentManager mgr = this.getFragmentManager();
        int[] ids = getChildFragmentIds();

        for (int i = 0;i < ids.length;i++)
        {
            try
            {
                ((ExtendedFragment) mgr.findFragmentById(ids[i])).notifyAllChildWillHidden();
                
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Commits a show or hide with fade animations; commit is asynchronous, so the change takes
     * effect when the manager runs its pending transactions.
     */
    public void setVisibleAnimated(boolean visible) {
        FragmentManager fm = getFragmentManager();

        if (visible) {
            fm.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out).show(this).commit();
        } else {
            fm.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out).hide(this).commit();

        }

    }

    /**
     * Same as setVisibleAnimated, without the animation.
     */
    public void setVisible(boolean visible) {

        FragmentManager fm = getFragmentManager();

        if (visible) {
            fm.beginTransaction().show(this).commit();
        } else {

            fm.beginTransaction().hide(this).commit();
        }

    }
    
    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Default handler that handles no message; subclasses override it and return true for the
     * messages they handle.
     */
    public boolean handleMessage(int what, int arg1, Object obj)
    {
        return false;
    }
    
    /**
     * Recursive: each child checks its own added and hidden state before passing the call on, so a
     * hidden child ends the walk down its branch. A failure for one id is caught, and the loop
     * moves on to the next id.
     */
    public void notifyAllChildWillAppear() {
        
        if (this.isAdded() && !this.isHidden()) {
            FragmentManager mgr = this.getFragmentManager();
            int[] ids = getChildFragmentIds();
            for (int i = 0;i < ids.length;i++)
            {
                try
                {
                    new StringBuilder("ex_notifyAllChildWillAppear : ").append(i).append(ids[i]);
                    new StringBuilder("ex_notifyAllChildWillAppear : ").append(i).append(" ")
                            .append(((ExtendedFragment) mgr.findFragmentById(ids[i])).getClass());
                    ((ExtendedFragment) mgr.findFragmentById(ids[i])).notifyAllChildWillAppear();
                    
                } catch (Throwable e) {// child fragment missing or not an ExtendedFragment
  
                }
            }
        }
    }

    /**
     * Unlike notifyAllChildWillAppear, this reaches the children without checking isAdded or
     * isHidden first.
     */
    public void notifyAllChildWillHidden() {
        new StringBuilder("notifyAllChildWillHidden : ").append(this.isHidden());
        
        onConnectionLost();
    }
    
    public int[] getChildFragmentIds() {
        
        return this.childFragmentIds;
    }

    /**
     * Returns false when a lookup or hide throws, for example when a child is not an
     * ExtendedFragment. Hides added before the failure stay in the transaction, and the caller
     * must still commit it.
     */
    public final boolean hideChildFragments ( FragmentTransaction ftransaction) {
        try {
            FragmentManager mgr = this.getFragmentManager();
            int[] ids = getChildFragmentIds();
            for (int i = 0; i < ids.length; i++) {
                
                ftransaction.hide(((ExtendedFragment) mgr.findFragmentById(ids[i])));
                

            }
            return true;
        } catch (Throwable e) {
            new StringBuilder("showAllChildFragment failed : ").append(e.getMessage());
            e.printStackTrace();
            
            return false;
        }

    }

    /**
     * Same contract as hideChildFragments, but adding show operations.
     */
    public final boolean showChildFragments ( FragmentTransaction ftransaction) {
        try {
            FragmentManager mgr = this.getFragmentManager();
            int[] ids = getChildFragmentIds();
            for (int i = 0; i < ids.length; i++) {
                ftransaction.show(((ExtendedFragment) mgr.findFragmentById(ids[i])));
            }
            return true;
        } catch (Throwable e) {
            new StringBuilder("showAllChildFragment failed : ").append(e.getMessage());
            e.printStackTrace();
            
            return false;
        }
        
        
    }
}
