/*
 * A Roboto text view that draws a circle, filled or outlined, behind its text. The color is a
 * resource id read from the gec_color attribute or given to setCircleColor, and it is resolved on
 * every draw; drawing errors are logged and that frame is skipped.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalsavan.gtv.App;
import com.zalsavan.roboto.RobotoTextView;

import java.util.logging.Level;

import unnamed.ColorIds;
import unnamed.LoggingBase;
import com.zalsavan.gtv.R;

public class GecCircleView extends RobotoTextView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int circleType = 0; // 0 == solid, 1 == open
	public int circleColor = ColorIds.red;
	
	
	public GecCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public GecCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}
	
	/**
	 * No attributes are read here, so the color stays at the red default.
	 */
	public GecCircleView(Context context) {
		super(context);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		if (! this.isInEditMode()) {
			TypedArray att = context.obtainStyledAttributes(attrs, R.styleable.GecCircleView);
			if (att != null) {
				this.circleColor = att.getResourceId(R.styleable.GecCircleView_gec_color, ColorIds.red);
				att.recycle();
			}
		}
	} // applyAttributes
	
	
	public void setCircleType(int type) {
		this.circleType = type;
	}
	
	public void setCircleColor(int color) {
		this.circleColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Integer halves of the smaller side: a 45x30 view gives 15.
			float radius = width / 2;
			if (width > height) {
				radius = height / 2;
			}

			if (this.isInEditMode()) {
				paint.setColor(Color.parseColor("#e42f28"));
			} else {
				Resources res = getResources();
				if (res != null) {
					// circleColor is a resource id, so it is resolved to a color here.
					paint.setColor(res.getColor(this.circleColor));
				}
			}
			paint.setAntiAlias(true);
			paint.setStrokeWidth(0f);

			switch (this.circleType) {
				case 0:
					paint.setStyle(Paint.Style.FILL);
					break;
				case 1:
					paint.setStyle(Paint.Style.STROKE);
					float strokeWidth = 3f;  // default, will work unless there is a problem
					try {
						Context context = null;
						context = this.getContext();
						if (context != null) {
							App app = (App) context.getApplicationContext();
							if (app != null) {
								// 2dp through App; stays 3 pixels if there is no App or this
								// throws.
								strokeWidth = app.dpToPx(2);
							}
						}
					} catch (Throwable ex) {
						LoggingBase.getStaticLogger(GecCircleView.class).log(Level.SEVERE, "problem with gec stroke width: ", ex);
					}
					paint.setStrokeWidth(strokeWidth);
					// The stroke is centered on the path, so shrinking by half its width keeps the
					// outline inside the view: radius 15 with a 4px stroke becomes 13.
					radius -= paint.getStrokeWidth() / 2;
					break;
				default:
					break;
			} // switch on type
			
			canvas.drawCircle(width / 2, height / 2, radius, paint);
			// Text is drawn after the circle, so it sits on top.
			super.onDraw(canvas);
		} catch (Throwable e) {
			LoggingBase.getStaticLogger(GecCircleView.class).log(Level.SEVERE, "problem: ", e);
		}
	} // onDraw
	
}
