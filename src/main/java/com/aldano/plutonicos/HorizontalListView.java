package com.aldano.plutonicos;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lista horizontal: muestra una al lado de otra las vistas de su adaptador, y las vuelve a pedir
 * cada vez que el adaptador avisa de un cambio.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout fila;
	private ListAdapter adapter;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fila = new LinearLayout(context);
		fila.setOrientation(LinearLayout.HORIZONTAL);
		addView(fila);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				rellenar();
			}
		});
		rellenar();
	}

	private void rellenar() {
		fila.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			fila.addView(adapter.getView(i, null, fila));
	}
}
