package com.galtero.ui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Base of the page layers: each maps page coordinates to the screen with its Scaler.
 */
public abstract class LayerView extends ViewGroup {

	/**
	 * Null means the mapping must be rebuilt from the current size.
	 */
	protected Scaler scaler;

	public LayerView(Context context) {
		super(context);
	}

	public LayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Tells the page layout that the page's screen mapping changed, so that the links layer lays
	 * its overlays out again.
	 */
	protected void callScalerChange(Scaler scaler) {
		ViewParent parent = getParent();
		// Only a PageViewLayout parent has a links layer. Under any other parent the change is
		// ignored.
		if (parent instanceof PageViewLayout) {
			LinksLayerViewgroup links = ((PageViewLayout) parent).getLinksLayer();
			// Uses the links layer's own current size, as its onLayout does.
			links.layoutLinks(links.getWidth(), links.getHeight());
		}
	}
}
