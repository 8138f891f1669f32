/*
 * A horizontal LinearLayout holding a TextView with the fixed text "Prova", followed by an
 * ImageView showing the arrow drawable, both sized to wrap their content.
 */
package com.bravivo.android.idioms.custom.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivo.android.idioms.R;

public class ButtonLeftImageBad extends LinearLayout {

	TextView textView;
	ImageView imageView;

	private void initialize() {
		super.setOrientation( LinearLayout.HORIZONTAL );
		textView = new TextView( getContext() );
		imageView = new ImageView( getContext() );

		int lHeight = LayoutParams.WRAP_CONTENT;
		int lWidth = LayoutParams.WRAP_CONTENT;
		
		// The order of the addView calls puts the text to the left of the image.
		addView(textView, new LinearLayout.LayoutParams(lWidth,lHeight));
		addView(imageView, new LinearLayout.LayoutParams(lWidth,lHeight));
		
		textView.setText("Prova");
		
		Drawable arrow = getResources().getDrawable(R.drawable.arrow);
		imageView.setImageDrawable(arrow);
	}

	/**
	 * This constructor does not call initialize, so textView and imageView stay null and no
	 * children are added.
	 */
	public ButtonLeftImageBad(Context context) {
		super(context);
	}

	public ButtonLeftImageBad(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initialize();
	}
}
