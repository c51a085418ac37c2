/*
 * A network image view that remembers its image URL and paints a play badge over whatever picture
 * it shows: a translucent dark disc with a white ring and a white triangle. Every constructor
 * installs the load success and error listeners, and setUrl clears the current bitmap only when
 * the URL really changes. The badge size comes from computeRadius, and the triangle is fitted
 * inside that circle on each draw.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.LoggingBase;
import unnamed.ThumbnailErrorListener;
import unnamed.ThumbnailLoadListener;

/**
 * Thumbnail with a play symbol drawn over it.
 *
 */
public class PlayThumbnail extends NetworkListenableImageView {
	/**
	 * Null is allowed and equals only another null in isSameUrl.
	 */
	private String url;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	// center of the circle and vertices of the play triangle
	Point center = new Point(0, 0);
	Point topVertex = new Point(0, 0);
	Point tipPoint = new Point(0, 0);
	Point bottomVertex = new Point(0, 0);
	/**
	 * The points and path are overwritten on every draw rather than created anew.
	 */
	Path trianglePath = new Path();
	
	public static String urlOf(final PlayThumbnail thumbnail) {
		return thumbnail.url;
	}
	
	public PlayThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setupListeners();
	}

	public PlayThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setupListeners();
	}
	
	public PlayThumbnail(Context context) {
		super(context);
		this.setupListeners();
	}
	
	
	private void setupListeners() {
		// error and success listeners of the image load
		this.setErrorListener(new ThumbnailErrorListener(this));
		this.setSuccessListener(new ThumbnailLoadListener(this));
	} // setupListeners
	
	
	public void setUrl(String givenUrl) {
		try {
			if (! isSameUrl(givenUrl)) {
				url = givenUrl;
				// Dropping the bitmap stops the old URL's picture from showing for the new one.
				this.setImageBitmap(null);
			}
		} catch (Throwable ex) {
			this.getLogger().log(Level.SEVERE, "Cannot handle: ", ex);
		}
	} // setUrl
	
	
	private boolean isSameUrl(String givenUrl) {
		boolean same = false;
		if (url == null) {
			same = givenUrl == null;
		} else {
			same = url.equals(givenUrl);
		}
		return same;
	} // isSameUrl
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// draw the background bitmap first
			super.onDraw(canvas);
			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			float radius = this.computeRadius(width, height);
			
			// center of circle:
			center.set(width / 2, height / 2);
			
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL);
			// An alpha of 0x56 over black makes the disc about one third opaque.
			paint.setColor(Color.parseColor("#56000000"));
			// area fill:
			canvas.drawCircle(width / 2, height / 2, radius, paint);
			// circle stroke:
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, radius, paint);
			
			
			// now the play triangle inside the circle
			double halfHeight = radius / 2.0;
			// triangleWidth is the horizontal reach from the center to the circle at height
			// radius/2; the back edge sits 40% of it behind the center and the tip 60% ahead.
			// Radius 20 at (50,50) gives vertices (43,40), (60,50) and (43,60).
			double triangleWidth = Math.sqrt((double) radius * radius - halfHeight * halfHeight);
			double backOffset = 0.4 * triangleWidth;
			topVertex.set(center.x - (int) Math.round(backOffset), center.y - (int) halfHeight);
			tipPoint.set((int) Math.round(triangleWidth * 0.6) + center.x, center.y);
			bottomVertex.set(center.x - (int) Math.round(backOffset), (int) halfHeight + center.y);
			
			trianglePath.reset();
			trianglePath.setFillType(Path.FillType.EVEN_ODD);
			trianglePath.moveTo(topVertex.x, topVertex.y);
			trianglePath.lineTo(tipPoint.x, tipPoint.y);
			trianglePath.lineTo(bottomVertex.x, bottomVertex.y);
			trianglePath.lineTo(topVertex.x, topVertex.y);
			// draw a line from the start point to finish the shape
			trianglePath.close();
			// draw the path and fill it 
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(trianglePath, paint);
			
		} catch (final Throwable e) {
			Logger logger = LoggingBase.getStaticLogger(PlayThumbnail.class);
			logger.log(Level.SEVERE, "problem: ", e);
		}
	} // onDraw
	
	
	/**
	 * calc 40% of half the smaller side, in limits.
	 */
	private float computeRadius(int width, int height) {
		float radius = width / 2;
		if (width > height) {
			radius = height / 2;
		}
		// radius * 0.4, then clamp between 11 and 23 (in density pixels)
		radius *= 0.4;
		int minPixels = 11;
		int maxPixels = 23;
		App app = this.getApp();
		if (app != null) {
			minPixels = app.dpToPx(11);
			maxPixels = app.dpToPx(23);
		}
		// Without an App the bounds are raw pixels: a 200x120 view gives 60 * 0.4 = 24, clamped to
		// 23.
		radius = (float) Math.max(Math.min(radius, maxPixels), minPixels);
		return radius;
	} // computeRadius
	
	@Override
	public String getUrl() {
		return url;
	}
	
	public Logger getLogger() {
		// Named after the runtime class plus ":zalsavan"; its level follows App.getLogLevel().
		Logger logger = Logger.getLogger(this.getClass().getSimpleName() + ":zalsavan");
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
	
	/**
	 * Null without a context; otherwise the application context is cast to App.
	 */
	public App getApp() {
		Context context = this.getContext();
		return context == null ? null : (App) context.getApplicationContext();
	}
	
}
