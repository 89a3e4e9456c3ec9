/*
 * Receives a message as a code, an int and an object, and returns whether it was handled.
 */
package hk.com.lanberel.ui;

public interface MessageHandler
{
    public boolean handleMessage(int what, int arg1, Object obj);
}
