/*
 * TextView for XML layouts that sets a font loaded from the assets at construction.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEuphemia extends TextView{
	public TextViewEuphemia(Context context, AttributeSet attrs){
		super(context, attrs);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "Euphemia.ttf");
		setTypeface(font);
	}

}
