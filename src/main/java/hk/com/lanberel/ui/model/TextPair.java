/*
 * Mutable pair of two strings, both null until assigned.
 */
package hk.com.lanberel.ui.model;

public final class TextPair {
	public String first = null;
	public String second = null;

	public TextPair() {
	}
}
