/*
 * A mutable holder for one ImageTitleAdapter row, made of a bitmap, a title and a background
 * colour int.
 */
package hk.com.lanberel.ui.adapter;

import android.graphics.Bitmap;

public final class ImageTitleItem {
	Bitmap	image;
	String	title;
	/**
	 * Stays 0 when setBackground is never called.
	 */
	int 	background;

	public ImageTitleItem(Bitmap image, String title) {
		super();
		this.image = image;
		this.title = title;
	}
	
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
	
	public void setBackground(int background) {
		this.background = background;
	}
	
	public int getBackground() {
		return background;
	}
}
