/*
 * Started service that runs GestorApp.comprobarNuevosDatos once, each time the service is created.
 * It keeps no state of its own.
 */
package com.aldano.plutonicos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SincronizacionService extends Service {
	private static final String TAG = "SincronizacionService";
	private Context contexto;
	private GestorApp gestorApp;


	@Override
	public void onCreate() {
		super.onCreate();
		contexto = this;
        gestorApp = (GestorApp) getApplicationContext();
        
        gestorApp.comprobarNuevosDatos();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "Service Destroy");
		super.onDestroy();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
}
