/*
 * TextView for XML layouts with a font loaded from the assets, white 30sp text centered, and no
 * extra font padding.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TextViewAbduction extends TextView{
	public TextViewAbduction(Context context, AttributeSet attrs){
		super(context, attrs);
		// The font is loaded from assets each time a view is constructed.
		Typeface fuente = Typeface.createFromAsset(context.getAssets(), "Abduction2002.ttf");
		setTypeface(fuente);
		setIncludeFontPadding(false);
		setTextColor(Color.WHITE);
		setTextSize(30);
		setGravity(Gravity.CENTER);
	}
}
