/*
 * Shows one of eight biography texts, chosen by an int extra, with the title and body taken from
 * string resources. A back image finishes the activity. Helpers for a toast and an "ATENCION"
 * dialog are also present.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class Biografia extends Activity {

	/**
	 * These values, 0 to 7, are what the EXTRA_BIOGRAFIA extra is matched against in onCreate.
	 */
	public static final int VERSION_TERRICOLA = 0;
	public static final int VERSION_PLUTONICA = 1;
	public static final int VERSION_ANDREY = 2;
	public static final int VERSION_JAVI = 3;
	public static final int VERSION_LITOS = 4;
	public static final int VERSION_PELAYO = 5;
	public static final int VERSION_CALORSITO = 6;
	public static final int VERSION_VALLE = 7;
	
	private Context contexto;
	@SuppressWarnings("unused")
	private GestorApp gestorApp;
	private final String TAG = "Biografia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biografia);

		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();

		// The layout must declare these views as TextViewEuphemia, or the casts throw
		// ClassCastException.
		TextViewEuphemia tv_titulo = (TextViewEuphemia) findViewById(R.id.tv_titulo);
		TextViewEuphemia tv_texto = (TextViewEuphemia) findViewById(R.id.tv_texto);
		
		// A missing extra defaults to VERSION_TERRICOLA (0). Any value outside 0 to 7 reaches
		// default and leaves both views with their layout text.
		switch (getIntent().getIntExtra(Util.EXTRA_BIOGRAFIA, VERSION_TERRICOLA)) {
		case VERSION_TERRICOLA:
			tv_titulo.setText(R.string.version_terricola_tit);
			tv_texto.setText(R.string.version_terricola);
			break;
		case VERSION_PLUTONICA:
			tv_titulo.setText(R.string.version_plutonica_tit);
			tv_texto.setText(R.string.version_plutonica);
			break;
		case VERSION_ANDREY:
			tv_titulo.setText(R.string.andrey_tit);
			tv_texto.setText(R.string.andrey_biograf);
			break;
		case VERSION_JAVI:
			tv_titulo.setText(R.string.javi_tit);
			tv_texto.setText(R.string.javi_biograf);
			break;
		case VERSION_LITOS:
			tv_titulo.setText(R.string.litos_tit);
			tv_texto.setText(R.string.litos_biograf);
			break;
		case VERSION_PELAYO:
			tv_titulo.setText(R.string.pelayo_tit);
			tv_texto.setText(R.string.pelayo_biograf);
			break;
		case VERSION_CALORSITO:
			tv_titulo.setText(R.string.calorsito_tit);
			tv_texto.setText(R.string.calorsito_biograf);
			break;
		case VERSION_VALLE:
			tv_titulo.setText(R.string.valle_tit);
			tv_texto.setText(R.string.valle_biograf);
			break;
		default:
			break;
		}
		
		
		findViewById(R.id.img_atras).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
	 * such as the main thread. The toast shows after the current message finishes.
	 */
	private void tostada(final String mensaje) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Unlike Album, this builds a platform AlertDialog. Its "volver" button has a null listener,
	 * which just dismisses the dialog.
	 */
	public void alerta(final String mensaje) {

		if (Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(contexto);
			dialogo1.setTitle("ATENCION");
			dialogo1.setMessage(mensaje);
			dialogo1.setNegativeButton(R.string.volver, null);
			dialogo1.show();
		}
		else
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(contexto);
					dialogo1.setTitle("ATENCION");
					dialogo1.setMessage(mensaje);
					dialogo1.setNegativeButton(R.string.volver, null);
					dialogo1.show();
				}
			});
	}

}
