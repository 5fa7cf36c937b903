/*
 * A base activity that can show toasts and "ATENCION" alert dialogs from any thread. It also
 * listens for app broadcasts that ask for them while the activity is in the foreground. tostada
 * and alerta check whether the caller is on the main looper's thread. If it is, they show at once;
 * otherwise they post the same work through runOnUiThread. receiverEventos is registered in
 * onResume and unregistered in onPause, so these broadcasts reach the activity only between those
 * two calls.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Toast;

public class ActivityBase extends Activity {

	public void tostada(final Context contexto, final String mensaje) {

		// UI widgets must be created and shown on the main thread, so calls from background
		// threads are posted there instead.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
		else
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
	}
	
	
	public void alerta(final Context contexto, final String mensaje) {

		if (Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialogPlutonico alertDialog = new AlertDialogPlutonico(contexto);
			alertDialog.setTitle("ATENCION");
			alertDialog.setMessage(mensaje);
			alertDialog.show();
		}
		else
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialogPlutonico alertDialog = new AlertDialogPlutonico(contexto);
					alertDialog.setTitle("ATENCION");
					alertDialog.setMessage(mensaje);
					alertDialog.show();
				}
			});
	}
	
	
	/**
	 * Public and final so subclasses share one receiver instance; the message text travels in the
	 * intent extras under GestorApp.MENSAJE.
	 */
	public final BroadcastReceiver receiverEventos = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Comprobar acción del intent recibido
			if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_TOSTADA)) {
				String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				tostada(context, mensaje);
				
			} else if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_DIALOG)) {
				String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				alerta(context, mensaje);
			} 
			
			else if (intent.getAction().equals(GestorApp.ACTION_RECARGAR_DATOS)) {
				
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();

		// Asignar filtros a los eventos que queremos recibir.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		intentFilter.addAction(GestorApp.ACTION_RECARGAR_DATOS);
		// Only senders holding PERMISO_EVENTOS are delivered. The null handler makes onReceive run
		// on the main thread.
		registerReceiver(receiverEventos, intentFilter, GestorApp.PERMISO_EVENTOS, null);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// This must stay paired with the registration in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(receiverEventos);
	}
}
