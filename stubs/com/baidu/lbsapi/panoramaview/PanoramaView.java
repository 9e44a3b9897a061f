// Stand-in for the panorama SDK's view (not served here): shows the position it is given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PanoramaView extends TextView {
	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanorama(double longitude, double latitude) {
		setText("全景：" + latitude + "," + longitude);
	}
}
