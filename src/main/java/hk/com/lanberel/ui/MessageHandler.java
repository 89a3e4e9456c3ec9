package hk.com.lanberel.ui;

/**
 * ExtendedFragment and SecWebViewActivity implement this, and both return false.
 */
public interface MessageHandler
{
    public boolean handleMessage(int arg1, int arg2, Object obj);
}
