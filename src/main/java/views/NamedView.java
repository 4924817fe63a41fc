package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A forecast card that carries the name of the place it belongs to and can give its content as
 * text for sharing.
 */
public abstract class NamedView extends CardView {
    private String name;

    public NamedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setContentDescription(name);
    }

    /** The card's content as plain text. */
    public abstract String getShareContent();
}
