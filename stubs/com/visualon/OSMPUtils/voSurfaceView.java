// A plain stand-in for the VisualOn OSMP player SDK (no decoder or display here): the surface
// view the player draws into, a plain SurfaceView.
package com.visualon.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {

	public voSurfaceView(Context context) {
		super(context);
	}

	public voSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
