/*
 * Shows one hazard as a card with a title that can carry a leading drawable, a collapsible body
 * text, an expand or collapse arrow and a loading spinner. Callers drive every state through the
 * setters. For sharing, the card gives its body text when it has any and otherwise its title.
 */
package renrovia.noaaweather.view;

import views.NamedView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.widget.TextViewCompat;

import renrovia.noaaweather.R;

public class HazardView extends NamedView {
	TextView titleView;
	TextView contentView;
	ProgressBar progressBar;
	ImageView iconView;

	public HazardView(Context context, AttributeSet attrs) {
		// The two-argument form, used when inflating from XML, falls back to the card view style
		// attribute.
		this(context, attrs, R.attr.cardViewStyle);
	}

	public HazardView(Context context, AttributeSet attrs, int defaultStyleAttr) {
		super(context, attrs, defaultStyleAttr);
		initViews();
	}

	private void initViews() {
		// Inflating with this view as root attaches the layout's children directly, which the
		// findViewById calls below need.
		LayoutInflater.from(getContext()).inflate(R.layout.view_hazard, this);
		titleView = findViewById(R.id.text_hazard_title);
		progressBar = findViewById(R.id.progress);
		contentView = findViewById(R.id.hazard_content);
		iconView = findViewById(R.id.icon);
	}

	public boolean isContentVisible() {
		return contentView.getVisibility() == VISIBLE;
	}

	public String getContentText() {
		return contentView.getText() == null ? null : contentView.getText().toString();
	}

	@Override
	public String getShareContent() {
		// An empty or null body, for instance before the text has loaded, falls back to the title.
		if (!TextUtils.isEmpty(getContentText())) {
			return getContentText();
		} else {
			return titleView.getText().toString();
		}
	}

	public void setContentText(CharSequence text) {
		contentView.setText(text);
	}

	public void setIsContentVisible(boolean isVisible) {
		if (isVisible) {
			iconView.setImageResource(R.drawable.ic_expand_less_white_24dp);
			contentView.setVisibility(VISIBLE);
		} else {
			iconView.setImageResource(R.drawable.ic_expand_more_white_24dp);
			contentView.setVisibility(GONE);
		}
	}

	public void setIsLoading(boolean isLoading) {
		// Each call announces "loading" or "refresh complete" to accessibility services, even if
		// the spinner state did not change.
		announceForAccessibility(getResources().getString(isLoading ? R.string.loading : R.string.refresh_complete));
		progressBar.setVisibility(isLoading ? VISIBLE : GONE);
	}

	public void setTheme(int theme) {
		// Only theme 0 changes the background, to the dark color; any other value leaves it as is.
		if (theme == 0) {
			setBackgroundColor(getContext().getResources().getColor(R.color.backgroundDark));
		}
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitleDrawable(@DrawableRes int drawableRes) {
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleView, drawableRes, 0, 0, 0);
	}
}
