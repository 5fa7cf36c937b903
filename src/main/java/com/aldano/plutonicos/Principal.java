/*
 * Shows the app's main menu and opens a screen, a web page or an email composer for each tapped
 * button or icon, once a short animation on that view has finished. onClick picks the target into
 * the shared field intent, and the animation-end listener reads it to start the activity. onCreate
 * schedules every GestorApp alarm and may warn that the app is installed on the SD card. From
 * onResume to onPause, a receiver turns GestorApp broadcasts into toasts or alert dialogs.
 * onResume also makes the buttons visible again and stops leftover icon animations.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Principal extends Activity implements View.OnClickListener{
	protected static final String TAG = "Principal";

	private Animation anim_botones;
	private Animation anim_ic_redes, anim_ic_redes_2;
	
	private Context contexto;
	private GestorApp gestorApp;
	/**
	 * Target of the latest tap. onClick writes it, the animation-end listeners read it, and
	 * onResume sets it back to null.
	 */
	private Intent intent;
	private TextView tv_conciertos, tv_noticias, tv_galeria, tv_plufanicos, tv_nosotros, tv_contacto, tv_tienda;
	private ImageView img_facebook_ic, img_twitter_ic, img_youtube_ic, img_correo_ic;

	@Override
	protected void onResume() {
		super.onResume();
		// Must run on every resume, because the text-button animation hides the tapped view and
		// the icon path leaves a second animation running.
		listenerBotones();
		// With this cleared, a tap on a view whose id is not in the switch launches nothing,
		// rather than reopening the previous target.
		intent = null;
		IntentFilter filter= new IntentFilter();
		filter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		filter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		// Only senders that hold PERMISO_EVENTOS reach this receiver. It is paired with the
		// unregister in onPause, so it is registered only while the activity is in the foreground.
		registerReceiver(receiverEventos, filter, GestorApp.PERMISO_EVENTOS, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must match the register in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiverEventos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. Requesting a window feature after the content is set
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.principal);
		contexto = this;
		// The cast requires the manifest to declare GestorApp as the application class.
		gestorApp = (GestorApp) getApplicationContext();
		
		tv_conciertos = (TextView) findViewById(R.id.tv_conciertos);
		tv_noticias = (TextView) findViewById(R.id.tv_noticias);
		tv_galeria = (TextView) findViewById(R.id.tv_galeria);
		tv_plufanicos = (TextView) findViewById(R.id.tv_plufanicos);
		tv_contacto = (TextView) findViewById(R.id.tv_contacto);
		tv_nosotros = (TextView) findViewById(R.id.tv_nosotros);
		tv_tienda = (TextView) findViewById(R.id.tv_tienda);
		
		img_facebook_ic = (ImageView) findViewById(R.id.img_facebook_ic);
		img_twitter_ic = (ImageView) findViewById(R.id.img_twitter_ic);
		img_youtube_ic = (ImageView) findViewById(R.id.img_youtube_ic);
		img_correo_ic = (ImageView) findViewById(R.id.img_correo_ic);
		
		anim_botones= AnimationUtils.loadAnimation(this, R.anim.botones);
		anim_ic_redes = AnimationUtils.loadAnimation(this, R.anim.rotar_ic_1);
		anim_ic_redes_2 = AnimationUtils.loadAnimation(this, R.anim.rotar_ic_2);
		
		// Runs on every creation of this activity, including recreation after a configuration
		// change.
		gestorApp.programarTodasAlarmas();

		// Alerta instalacion en tarjeta SD
		if (gestorApp.isAppOnSdCard()){
			// The dialog appears only while the SD-card explanation is still enabled. The negative
			// button disables it through cerrarExplic, and the positive button only closes the
			// dialog.
			if (gestorApp.isExplic(GestorApp.EXPLIC_SD_CARD)){
				AlertDialog.Builder builder =  new AlertDialog.Builder(contexto);
				builder.setIcon(R.drawable.ic_app_blanco);
				builder.setTitle("ATENCION");
				builder.setMessage(R.string.app_en_sd);
				builder.setPositiveButton(R.string.volver, null);
				builder.setNegativeButton(R.string.no_mostrar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gestorApp.cerrarExplic(GestorApp.EXPLIC_SD_CARD);
					}
				});
				builder.show();
			}
		}
	}
	
	@Override
	public void onClick(final View v) {
		
		// An id with no case leaves intent unchanged, which is null after onResume.
		switch(v.getId()){
	    case R.id.tv_conciertos:
	    	intent = new Intent(contexto, ConciertosInicio.class);
	    	break;	    	
		case R.id.tv_noticias:
			intent = new Intent(contexto, Noticias.class);
			break;	    	
	    case R.id.tv_galeria:
	    	intent = new Intent(contexto, GaleriaInicio.class);
	    	break;	    	
	    case R.id.tv_plufanicos:
	    	intent = new Intent(contexto, Plufanicos.class);
	    	break;	    	
	    case R.id.tv_contacto:
	    	intent = new Intent(contexto, Contacto.class);
	    	break;
	    case R.id.tv_nosotros:
	    	intent = new Intent(contexto, Nosotros.class);
	    	break;	    	
	    case R.id.tv_tienda:
	    	intent = new Intent(contexto, Tienda.class);
	    	break;
	    case R.id.img_facebook_ic:
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/100000000000000/"));
	    	
	    	break;	    	
	    case R.id.img_twitter_ic:
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ejemplo_banda"));
	    	break;	    	
	    case R.id.img_youtube_ic:
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/EjemploBanda"));
	    	break;	    	
	    case R.id.img_correo_ic:
	    	// The mail address comes from GestorApp, so this icon and the shop's order button send
	    	// mail to the same recipient.
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + gestorApp.getCorreoPlutonicos() ));
	    	break;
		}
		
		// The cast splits the two kinds of view. Text buttons take the try path. The icons are
		// ImageViews, so the cast throws ClassCastException and control falls to the catch, which
		// plays the rotation animation.
		try {
			final TextView tv = ((TextView) v);
			// All text buttons share one Animation object, so the listener is replaced on every
			// tap to capture the current view.
			anim_botones.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (intent != null){
						startActivity(intent);
				    	overridePendingTransition(R.anim.entrada, 0);
					}
					// The tapped button stays hidden behind the new screen until listenerBotones
					// shows it again on resume.
					v.setVisibility(View.INVISIBLE);
				}
			});
		    tv.startAnimation(anim_botones);
		    
		} catch (Exception e) {
			// After the first rotation ends, the target is launched and a second rotation starts
			// on the icon. listenerBotones clears that animation when the user returns.
			anim_ic_redes.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (intent != null){
						startActivity(intent);
				    	overridePendingTransition(R.anim.entrada, 0);	    	
					}
					v.startAnimation(anim_ic_redes_2);
				}
			});
			v.startAnimation(anim_ic_redes);
		}
	}
	
	
	/**
	 * Sends an ACTION_EDIT intent for a sqlite: URI that points at the GestorBD database file,
	 * with an optional query in the "sql" extra. It needs an installed activity that handles that
	 * intent.
	 */
	public void explorarBaseDatos(String sql){
		// Con este metodo consultaremos a mano los datos de la BBDD del movil.
		String BBDD_path = getDatabasePath(GestorBD.NOMBRE_BD).getPath();
		Log.i(TAG, "Abriendo BBDD: " + BBDD_path);
	    Intent sqlBrowser = new Intent(Intent.ACTION_EDIT);
	    sqlBrowser.setData(Uri.parse("sqlite:" + BBDD_path));
	    if (sql != null){
	        sqlBrowser.putExtra("sql", sql);
	    }
	    startActivity(sqlBrowser);
	}
	
	
	/**
	 * Restores the menu's initial state. Every view gets this activity as its click listener, and
	 * the text buttons get their visibility back.
	 */
	private void listenerBotones()
	{
	    tv_conciertos.setVisibility(View.VISIBLE);
		tv_conciertos.setOnClickListener(this);
	    tv_noticias.setVisibility(View.VISIBLE);
		tv_noticias.setOnClickListener(this);
	    tv_galeria.setVisibility(View.VISIBLE);
		tv_galeria.setOnClickListener(this);
	    // GONE hides this button and removes its space from the layout, yet it still gets a
	    // listener.
	    tv_plufanicos.setVisibility(View.GONE);
		tv_plufanicos.setOnClickListener(this);
	    tv_nosotros.setVisibility(View.VISIBLE);
		tv_nosotros.setOnClickListener(this);
	    tv_contacto.setVisibility(View.VISIBLE);
		tv_contacto.setOnClickListener(this);
	    tv_tienda.setVisibility(View.VISIBLE);
		tv_tienda.setOnClickListener(this);

		// iconos redes sociales
		img_facebook_ic.setOnClickListener(this);
		// clearAnimation stops a rotation left running by the catch path of onClick.
		img_facebook_ic.clearAnimation();
		img_twitter_ic.setOnClickListener(this);
		img_twitter_ic.clearAnimation();
		img_youtube_ic.setOnClickListener(this);
		img_youtube_ic.clearAnimation();
		img_correo_ic.setOnClickListener(this);
		img_correo_ic.clearAnimation();
	}
	

	/**
	 * Shows a progress dialog while GestorApp downloads concerts on a background thread.
	 */
	protected void descargarConciertos() {
		final ProgressDialog progress = new ProgressDialog(contexto);
		progress.setMessage(getString(R.string.nuevos_conciertos));
		progress.show();
		
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				// doInBackground runs on a worker thread, so the download does not block the UI.
				gestorApp.descargarConciertos();
				return null;
			}
			protected void onPostExecute(Void result){
				// onPostExecute runs on the UI thread, where the dialog can be dismissed.
				progress.dismiss();
			}
		}.execute();
	}
	
	
	// Receptor de eventos de texto
	private final BroadcastReceiver receiverEventos = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered with a null scheduler, so onReceive runs on the main thread. Both handled
			// actions read the MENSAJE string extra, and any other action is only logged.
			Log.i(TAG, "Entra en receiverEventos. Action: " + intent.getAction());
			
			if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_TOSTADA)){
				final String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				tostada(mensaje);
			}
			else if  (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_DIALOG)){
				final String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				alerta(mensaje);
			}
			
		}
	};
	
	private void tostada(final String mensaje){
	    // Compares the current thread with the main looper's thread. Off the main thread, the
	    // toast is posted through runOnUiThread.
	    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
	    	Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
	    } else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
	    }
	}
	
	/**
	 * Shows a one-button alert with the given text. It builds the dialog on the UI thread
	 * directly, or through runOnUiThread when called from another thread.
	 */
	public void alerta(final String mensaje){
	    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
	    	AlertDialog.Builder builder =  new AlertDialog.Builder(contexto);
			builder.setTitle("ATENCION");
			builder.setMessage(mensaje);
			builder.setNegativeButton(R.string.volver, null);
			builder.show();
	    } else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder =  new AlertDialog.Builder(contexto);
					builder.setTitle("ATENCION");
					builder.setMessage(mensaje);
					builder.setNegativeButton(R.string.volver, null);
					builder.show();
				}
			});
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.principal, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The credits dialog uses a custom TextView as its content, so the text can be centered,
    	// white and 20sp.
    	if (item.getItemId() == R.id.menu_creditos)
    	{
    		TextView tv = new TextView(contexto);
    		tv.setText(R.string.creditos_texto);
    		tv.setGravity(Gravity.CENTER_HORIZONTAL);
    		tv.setTextColor(Color.WHITE);
    		tv.setTextSize(20);
            // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
            // the credits tappable.
            tv.setAutoLinkMask(Linkify.ALL);
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
    		builder.setTitle(R.string.creditos);
    		builder.setView(tv);
    		builder.setNegativeButton(R.string.volver, null);
    		builder.show();
    	}
		// Returns the superclass result, even for the credits item handled above.
		return super.onOptionsItemSelected(item);
	}
	


}
