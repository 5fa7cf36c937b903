/*
 * Shows an image that is first fitted and centred, then can be pinched between 1x and 4x and
 * dragged. Every move goes through one Matrix: the scale listener and the drag handler post
 * changes to it, and limitar then clamps the translation and sets it as the image matrix. ajustar
 * resets the scale whenever the drawable or the view size changes, but only once both are known.
 * escala is relative to the fitted size, so 1 means fitted.
 */
package com.aldano.plutonicos.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView que se amplia con dos dedos y se desplaza arrastrando. Ajustada a la vista no se
 * puede desplazar, y entonces pagerCanScroll() deja pasar el gesto al pager. onLeftSide y
 * onRightSide indican que la imagen ya toca ese borde de la vista.
 */
public class TouchImageView extends ImageView {
	private static final float ESCALA_MAX = 4f;

	/**
	 * Both start true, the state of an image that is not zoomed; limitar recomputes them after
	 * every change.
	 */
	public boolean onLeftSide = true, onRightSide = true;

	private Matrix matrix;
	private float escala = 1f;
	private float anchoImagen, altoImagen;
	private PointF ultimo = new PointF();
	private ScaleGestureDetector detectorEscala;

	public TouchImageView(Context context) {
		super(context);
		iniciar(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The product is clamped, not the pinch factor: at escala 3.5, a factor of 2 gives
				// 4, and the matrix receives 4/3.5 ≈ 1.14, so escala and the matrix scale stay in
				// step.
				float nueva = Math.max(1f, Math.min(ESCALA_MAX, escala * detector.getScaleFactor()));
				float factor = nueva / escala;
				escala = nueva;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				limitar();
				return true;
			}
		});
	}

	public boolean pagerCanScroll() {
		return escala <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	/** Centra la imagen entera en la vista, sin ampliar */
	private void ajustar() {
		Drawable d = getDrawable();
		// matrix can still be null here because the ImageView constructor with attributes may set
		// a drawable before iniciar runs; a zero view size means no layout yet, and onSizeChanged
		// calls this again once the size is known.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0)
			return;
		// Fit ratio: a 2000x1000 image in a 1000x800 view gives min(0.5, 0.8) = 0.5, so it draws
		// at 1000x500 and is centred vertically.
		float ajuste = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		anchoImagen = d.getIntrinsicWidth() * ajuste;
		altoImagen = d.getIntrinsicHeight() * ajuste;
		escala = 1f;
		matrix.setScale(ajuste, ajuste);
		limitar();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first. A drag step is skipped while a pinch is in
		// progress, but ultimo is still updated, so the first drag after a pinch does not jump.
		detectorEscala.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimo.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!detectorEscala.isInProgress()) {
				matrix.postTranslate(event.getX() - ultimo.x, event.getY() - ultimo.y);
				limitar();
			}
			ultimo.set(event.getX(), event.getY());
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/** Mantiene la imagen dentro de la vista (centrada si cabe) y actualiza los bordes */
	private void limitar() {
		float[] m = new float[9];
		matrix.getValues(m);
		float ancho = anchoImagen * escala, alto = altoImagen * escala;
		// On an axis where the scaled image fits, it is centred. Otherwise the offset is held
		// between the view size minus ancho and 0: with a 1000 view and ancho 2000, an offset of
		// 100 becomes 0 and -1500 becomes -1000.
		float x = ancho <= getWidth() ? (getWidth() - ancho) / 2
				: Math.max(getWidth() - ancho, Math.min(0, m[Matrix.MTRANS_X]));
		float y = alto <= getHeight() ? (getHeight() - alto) / 2
				: Math.max(getHeight() - alto, Math.min(0, m[Matrix.MTRANS_Y]));
		// Only the correction is posted, so the scale already in the matrix is kept.
		matrix.postTranslate(x - m[Matrix.MTRANS_X], y - m[Matrix.MTRANS_Y]);
		// When the image fits, x is a positive margin, so both flags come out true.
		onLeftSide = x >= 0;
		onRightSide = x + ancho <= getWidth();
		setImageMatrix(matrix);
	}
}
