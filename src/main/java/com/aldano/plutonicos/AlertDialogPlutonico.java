/*
 * An AlertDialog whose text sits in a white, 18sp TextView inside a ScrollView, so long messages
 * scroll. setMessage writes to that view, and setVolverButton adds a negative button, labelled
 * from R.string.volver, that dismisses the dialog.
 */
package com.aldano.plutonicos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

public class AlertDialogPlutonico extends AlertDialog {
	
	private Context contexto;
	private TextView tv;
	private ScrollView scroll;
	
	public AlertDialogPlutonico(Context context) {
		super(context);
		contexto = context;
		tv = new TextView(context);
		tv.setTextSize(18f);
		tv.setTextColor(Color.WHITE);
		scroll = new ScrollView(context);
		scroll.addView(tv);
		setView(scroll);
	}

	/**
	 * This overloads setMessage(CharSequence) rather than overriding it, so a String argument
	 * resolves here and fills the scrolling TextView.
	 */
	public void setMessage(String string) {
		tv.setText(string);
	}

	public void setVolverButton() {
		setButton(DialogInterface.BUTTON_NEGATIVE, contexto.getString(R.string.volver), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dismiss();
			}
		});
	}

}
