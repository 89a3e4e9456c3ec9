package hk.com.lanberel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * An ImageButton that shows its content description as a word, sized and drawn as a Button with that
 * word, for a button a screen looks up as an ImageButton but that has no picture (the watchlist's filter, the
 * top bar's portfolio refresh).
 */
public class WordImageButton extends ImageButton {

    private final Button look;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        look = new Button(context);
        look.setText(getContentDescription());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        look.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(look.getMeasuredWidth(), look.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        look.setBackground(null);
        look.layout(0, 0, getWidth(), getHeight());
        look.draw(canvas);
    }
}
