package hk.com.lanberel.listener;

/**
 * A page that handles the back key itself. Returns true when it used the key.
 */
public interface BackButtonListener {
    boolean onBackButtonPressed();
}
