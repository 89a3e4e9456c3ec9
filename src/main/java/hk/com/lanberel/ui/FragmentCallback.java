package hk.com.lanberel.ui;

/**
 * Callback an ExtendedFragment may be given by its host; the fragments call nothing on it.
 */
public interface FragmentCallback {
}
