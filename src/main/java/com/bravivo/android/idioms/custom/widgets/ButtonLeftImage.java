/*
 * A Button that draws the arrow drawable over its right-hand part, on top of the normal button
 * rendering, and sizes itself from the width of its text with a fixed 40-pixel height. Each
 * constructor loads the arrow into the image field, and onDraw then places it using the measured
 * size that onMeasure set.
 */
package com.bravivo.android.idioms.custom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.bravivo.android.idioms.R;

/**
 * Button left Image Extends Button and is navigable, it draws an arrow image
 * on its right side
 * 
 */
public class ButtonLeftImage extends Button {

	/**
	 * Arrow drawable loaded by every constructor; onDraw relies on it being non-null.
	 */
	Drawable image;

	public ButtonLeftImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		image = getResources().getDrawable(R.drawable.arrow);
	}

	public ButtonLeftImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A placeholder only where the layout gives no text.
		if (getText().length() == 0) {
			setText("Prova");
		}
		image = getResources().getDrawable(R.drawable.arrow);
	}

	public ButtonLeftImage(Context context) {
		super(context);
		image = getResources().getDrawable(R.drawable.arrow);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing the parent first puts the arrow above the button background and text.
		super.onDraw(canvas);
		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();
		// percentage
		int percY = height / 10 * 1;
		// Integer division runs before multiplying, so with width 200 and height 40: percY = 4,
		// startImageX = 160, and the arrow lands in the rectangle (180, 4, 200, 36).
		int startImageX = width / 10 * 8;
		int startImageY = 0 + percY;
		int stopImageX = width;
		int stopImageY = height - percY;

		Rect imageRect = new Rect(startImageX + 20, startImageY, stopImageX, stopImageY);
		image.setBounds(imageRect);
		image.draw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String textToDisplay = getText().toString();
		// Measured with a freshly created Paint rather than the button's own paint, so a text size
		// set on the button does not change this width.
		float textWidth = mTextPaint.measureText(textToDisplay);
		int w = Math.round(textWidth);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			// With a text width of 50 this gives 150 + 10 = 160.
			w = (w * 3 + ((w / 10) * 2)); // large area for image
			result = w;
		} else {
			// With a text width of 50 this gives 100 + 10 = 110.
			int i = (w * 2 + ((w / 10) * 2)); // large area for image
			result = i;
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Every branch yields 40, whatever the spec mode or size.
		int result = 40;
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 40;
		} else {
			result = 40;
		}
		return (result);
	}
}
