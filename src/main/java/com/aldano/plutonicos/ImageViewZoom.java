package com.aldano.plutonicos;

import android.content.Context;
import android.util.AttributeSet;

import com.aldano.plutonicos.TouchView.TouchImageView;

/**
 * Imagen ampliable del cartel: la misma vista que las fotos de la galeria.
 */
public class ImageViewZoom extends TouchImageView {

	public ImageViewZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
