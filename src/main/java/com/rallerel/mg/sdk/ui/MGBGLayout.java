/*
 * A LinearLayout that always measures itself as a square sized from the parent's constraints.
 * Every constructor runs init, which stores the context and the default display's width and
 * height.
 */
package com.rallerel.mg.sdk.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MGBGLayout extends LinearLayout {
	 private WindowManager manager = null;
	   private Context context = null;
	   private float screenWidth;
	   private float screenHeight;

	public MGBGLayout(Context context) {
		super(context);
		init(context);
	}
	

	public MGBGLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public MGBGLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context){
		this.context = context;
	    manager = (WindowManager) context.getApplicationContext().getSystemService("window");
        DisplayMetrics m = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(m);
        screenHeight = manager.getDefaultDisplay().getHeight();
	    screenWidth = manager.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		//父容器传过来的宽度和高度
		int size = 0;
		// An exact positive width wins, then an exact positive height, and otherwise the smaller
		// of the two sizes is used. For example, width AT_MOST 1080 with height AT_MOST 1920 gives
		// a 1080 by 1080 square.
		if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
			size = widthSize;
		} else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
			size = heightSize;
		}else {
			if (widthSize < heightSize) {
				size = widthSize;
			} else {
				size = heightSize;
			}
		}
		// Measure as a square of the chosen size
		int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		// Both dimensions get the same exact spec, so the LinearLayout lays out its children
		// inside a size by size box.
		super.onMeasure(measureSpec, measureSpec);
	}

}
