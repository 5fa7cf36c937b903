/*
 * Splash screen that plays two animations and then opens Principal. It moves on when the figure
 * animation has ended and the ACTION_RECARGAR_DATOS broadcast has arrived, in either order. Two
 * flags record whichever event comes first, so the second event triggers the move. Separately, a
 * 4500 ms timer started when the animation begins also moves on, even if no data broadcast came.
 * pasarActivity does nothing while the activity is paused.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Splash extends Activity{
	private final String TAG = "Splash";
	/**
	 * Delay measured from the start of the figure animation, not from onCreate.
	 */
	private final int MILISEG_SPLASH = 4500;
	
	private Context contexto;
	private GestorApp gestorApp;
	private ImageView img_egipcio;
	private Animation anim_egipcio;
	private LinearLayout ll_plutonicos;
	private Animation anim_letras;
	
	/**
	 * espera_acabada is set when the animation ends first, and carga_acabada when the data
	 * broadcast arrives first.
	 */
	private boolean espera_acabada, carga_acabada;
	private boolean pausado; // evita pasar a la siguiente activity mientras esta pausada
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on resume so pasarActivity can proceed again.
		pausado = false;
		IntentFilter filter= new IntentFilter();
		filter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		filter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		filter.addAction(GestorApp.ACTION_RECARGAR_DATOS);
		// Only the reload action is acted on. Dialog and toast broadcasts also reach this receiver
		// but are ignored.
		registerReceiver(receiverEventos, filter, GestorApp.PERMISO_EVENTOS, null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		pausado = true;
		unregisterReceiver(receiverEventos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();
		
		setContentView(R.layout.splash);
		ll_plutonicos = (LinearLayout) findViewById(R.id.ll_plutonicos);
		img_egipcio = (ImageView) findViewById (R.id.img_egipcio_guitarra);
		prepararAnimaciones();
		
		// Starts the data check that later answers with the ACTION_RECARGAR_DATOS broadcast
		// handled below.
		gestorApp.comprobarNuevosDatos();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Animations start only once the window has focus, so they run while visible. Focus coming
		// back later starts them again.
		if (hasFocus){
			comenzarAnimaciones();
		}
	}
	
	// Se usa para no cargar la siguiente Activity hasta que no se hayan recibido los
	// posibles nuevos datos durante el Splash.
	private final BroadcastReceiver receiverEventos = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Entra en receiverEventos. Action: " + intent.getAction());			
			if (intent.getAction().equals(GestorApp.ACTION_RECARGAR_DATOS)){
				// If the animation already ended, move on now; otherwise leave a flag for
				// onAnimationEnd.
				if (espera_acabada){
					pasarActivity();
				}
				else {
					carga_acabada = true;
				}
			}
		}
	};
	
	protected void pasarActivity() {
		// A call made while paused, for example from the timer, is dropped. The activity does not
		// move on until another event calls this again.
		if (pausado){
			return;
		}
		startActivity(new Intent(contexto, Principal.class));
		overridePendingTransition(R.anim.entrada1, R.anim.salida1);
		// finish removes the splash from the back stack, so Back from Principal does not return
		// here.
		finish();
	}
	
	public void comenzarAnimaciones(){
		ll_plutonicos.startLayoutAnimation();
		img_egipcio.startAnimation(anim_egipcio);
	}
	
	public void prepararAnimaciones(){
		anim_letras = AnimationUtils.loadAnimation(this, R.anim.letras_splash);
		// The LayoutAnimationController applies the letter animation to each child of the layout
		// in turn.
		ll_plutonicos.setLayoutAnimation(new LayoutAnimationController(anim_letras));
		anim_egipcio = AnimationUtils.loadAnimation(this, R.anim.egipcio_splash);
		anim_egipcio.setAnimationListener(new Animation.AnimationListener() {
			@Override
			//Comienza el tiempo de espera mientras se ejecuta la animacion del egipcio
			public void onAnimationStart(Animation animation) {
				// At 4500 ms after the animation starts, pasarActivity runs whatever the flags
				// say. The data broadcast therefore cannot hold the splash open past that point.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pasarActivity();
					}
				}, MILISEG_SPLASH);
			}
			@Override
			// Se ha terminado de ejecutar la animacion del egipcio
			public void onAnimationEnd(Animation animation) {
				if (carga_acabada){
					pasarActivity();
				}
				else {
					espera_acabada = true;
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
