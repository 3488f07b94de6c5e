/*
 * Binds a string, an optional color resource and an optional pixel text size to a TextView looked
 * up through the cell's view holder. Constructors and setters only store values, and updateView
 * applies them on each refresh, logging instead of throwing when the view is missing or is not a
 * TextView.
 */
package pl.wp.android.tools.components.elements;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.R;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

public class CellElementText extends ACellElement {
	private String mText;
	private int mTextColorId;
	private float mTextSizePx;

	public CellElementText(int element_resource_id, String text) {
		super(element_resource_id);
		mText = text;
	}

	public CellElementText(String text) {
		this(R.id.cell_text, text);
	}

	public CellElementText(int element_resource_id, String text, boolean visible) {
		super(element_resource_id);
		this.mText = text;
		// Visibility is kept by the base class; a GONE element leaves the TextView's text
		// untouched in updateView.
		this.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public CellElementText(int element_resource_id, String text, boolean visible, int textColorId) {
		this(element_resource_id, text, visible);
		this.mTextColorId = textColorId;
	}

	public ACellElement setTextColor(int textColorId) {
		this.mTextColorId = textColorId;
		return this;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public ACellElement setTextSize(float textSizePx) {
		this.mTextSizePx = textSizePx;
		return this;
	}

	@Override
	protected View updateView(View root_view, AXdViewHolder view_holder, IRefreshable refreshable) {
		try {
			TextView text_view = (TextView)getViewFromViewHolder(root_view, view_holder, mElementId);
			if (text_view == null) {
				Log.e(TAG, "Missing element! TextView expected for element R.id.=" + Integer.toHexString(mElementId));
			} else {
				// Zero, the field default, means unset, so the layout's own color or size stays;
				// color and size are applied even when hidden, while text is written only when
				// visible and non-null.
				if (mTextColorId > 0)
					text_view.setTextColor(root_view.getResources().getColor(mTextColorId));
				if (mTextSizePx > 0)
					text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
				if (getVisibility() == View.VISIBLE && mText != null)
					text_view.setText(mText);
			}
			// Returns null when the lookup found no view, the same result as the failed cast
			// below.
			return text_view;
		} catch (ClassCastException e) {
			Log.e(TAG, "Invalid element type! TextView expected for element R.id.=" + Integer.toHexString(mElementId));
			return null;
		}
	}

}
