package com.pelvotia.gamelib;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that fills the whole box it is given instead of keeping the video's aspect ratio.
 */
public class BlamVideoView extends VideoView {

	/**
	 * Each dimension takes the size its spec allows, or 0 when the spec is unspecified, so the
	 * video stretches to the box.
	 */
	public BlamVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
