/*
 * Tab label whose look switches between selected and unselected, and which remembers its position
 * index. Code creates it with the (context, text, position) constructor, which sets a 10dp padding
 * and the unselected style. seleccionar switches between a cyan background with bold black text
 * and a transparent background with normal grey text. The XML constructor sets none of this.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewPestana extends TextView {
	private Context contexto;
	private int posic;
	private boolean seleccionada;

	public TextViewPestana(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only this constructor stores the context that getPixels needs.
	 */
	public TextViewPestana(Context context, String texto, int pos){
		super(context);
		contexto = context;
		posic = pos;
		// The padding is given in dp so it scales with screen density.
		int padding = getPixels(10);
		setPadding(padding, padding, padding, padding);
		setTextSize(20);
		setText(texto);
		setBackgroundColor(Color.TRANSPARENT);
		setTypeface(null, Typeface.NORMAL);
		setTextColor(Color.rgb(150, 150, 150));

	}

	/**
	 * seleccionar(false) restores the same style the constructor applied.
	 */
	public void seleccionar(boolean b){
		seleccionada = b;
		if (seleccionada){
			setBackgroundColor(Color.CYAN);
			setTypeface(null, Typeface.BOLD);
			setTextColor(Color.BLACK);			
		}
		else {
			setBackgroundColor(Color.TRANSPARENT);
			setTypeface(null, Typeface.NORMAL);
			setTextColor(Color.rgb(150, 150, 150));
		}
	}
	
	public int getPosicion(){
		return posic;
	}
	
	// Convierte de dp a pixeles segun la densidad del dispositivo
	   private int getPixels(int dipValue) {
	      Resources r = contexto.getResources();
	      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
	   }
}
