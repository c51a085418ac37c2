/*
 * Fills the view with a green triangle pointing right: the left edge runs the full height and the
 * tip sits at the middle of the right edge. The points, paint and path are fields that onDraw
 * resets and reuses on each draw.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a triangle.
 *
 */
public class PlayTriangleView extends View {

	public PlayTriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PlayTriangleView(Context context) {
		super(context);
	}
	
	
	Point topLeft = new Point(0, 0);
	Point tip = new Point(0, 0);
	Point bottomLeft = new Point(0, 0);
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		
		topLeft.set(0, 0);
		// A 40x30 view gives (0,0), (40,15), (0,30); odd heights round the tip down.
		tip.set(width, height / 2);
		bottomLeft.set(0, height);
		
		paint.setStrokeWidth(2);
		paint.setColor(Color.GREEN);
		// The 2px stroke reaches 1px past the path, so at the view bounds that part is clipped.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		
		path.reset();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(tip.x, tip.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		// draw a line from the start point to finish the shape
		path.lineTo(topLeft.x, topLeft.y);
		path.close();
		// draw the path and fill it 
		canvas.drawPath(path, paint);
	} // onDraw

}
