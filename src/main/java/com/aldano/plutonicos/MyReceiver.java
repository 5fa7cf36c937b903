/*
 * Receives broadcasts and acts on the intent's action. A concert alert makes the application post
 * a notification, and a sync action starts SincronizacionService. Boot completion has the
 * application schedule all its alarms again. Any other action does nothing.
 */
package com.aldano.plutonicos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	private final String TAG = "MyReceiver";
    @Override
    public void onReceive(Context contexto, Intent intent) {
    	Log.i(TAG, "Entra en MyReceiver");
    	// The cast needs the application object to be a GestorApp; otherwise it throws
    	// ClassCastException.
    	GestorApp app = ((GestorApp)contexto.getApplicationContext());

        if(intent.getAction().equals(GestorApp.ACTION_AVISO_CONCIERTO)){
        	Log.i(TAG, "Entra en Action: " + intent.getAction());
        	// A missing extra arrives as -1 and is passed on as is.
        	int idConcierto = intent.getIntExtra("idConcierto", -1);
        	Log.i(TAG, "idConcierto a avisar: " + idConcierto);
        	app.lanzarNotificacion(idConcierto);      	
        }
        else if(intent.getAction().equals(GestorApp.ACTION_SINCRONIZAR)){
        	Log.i(TAG, "Entra en Action: " + intent.getAction());
        	contexto.startService(new Intent(contexto.getApplicationContext(), SincronizacionService.class));
        }
        else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
        	app.programarTodasAlarmas();
        }
    }
}
