/*
 * Holds one process-wide AppCallbacks instance; it is null until setWrapperInstance runs.
 */
package hk.lanberel.ketradepro;

public final class WrapperHolder {

    private static AppCallbacks wrapper = null;

    public static AppCallbacks getWrapperInstance() {
        return wrapper;
    }

    public static void setWrapperInstance(AppCallbacks wrapperInstance) {
        wrapper = wrapperInstance;
    }
}
