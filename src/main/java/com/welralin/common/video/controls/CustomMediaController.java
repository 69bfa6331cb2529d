package com.welralin.common.video.controls;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

public class CustomMediaController extends MediaController {
	private FrameLayout anchorView;
	private int sdk;
	public CustomMediaController(Context context) {
		super(context);
	}
	public CustomMediaController(Context context, FrameLayout anchor, int sdk) {
		super(context);
		anchorView = anchor;
		this.sdk = sdk;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Below API 19, the anchor gets a bottom margin equal to the controller's new height. This
		// needs the three-argument constructor and an anchor inside a RelativeLayout; without an
		// anchor nothing is moved.
		if(sdk<19 && anchorView != null){
			RelativeLayout.LayoutParams paramsAnchor = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
			paramsAnchor.setMargins(0, 0, 0, h);
			anchorView.setLayoutParams(paramsAnchor);
			anchorView.requestLayout();
		}
	}
}
