/*
 * Presents a screen where two version panels and six images each open the Biografia activity,
 * passing under Util.EXTRA_BIOGRAFIA a Biografia constant that selects what it shows, while the
 * back image closes the screen. Every tap goes through this activity's single onClick, which is
 * registered for each of those views in onCreate and tells them apart by view id.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Nosotros extends Activity implements View.OnClickListener{
	
	private GestorApp gestorApp;
	private Context contexto;
	private final String TAG = "Nosotros";
	
	private Button btn_cerrar;
	private ImageView 	img_atras, 
						img_javi, 					img_litos,
						img_andrey, 				img_pelayo,
						img_calorsito, 				img_valle;
	
	private RelativeLayout rl_explic,
	
	rl_version_terricola, rl_version_plutonica;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nosotros);
		contexto = this;
		// The cast works only if the manifest declares GestorApp as the application class;
		// otherwise it throws ClassCastException at startup.
		gestorApp = (GestorApp)getApplicationContext();
		
		img_atras = (ImageView)findViewById(R.id.img_atras);
		
		rl_version_terricola = (RelativeLayout)findViewById(R.id.rl_version_terricola);
		rl_version_plutonica = (RelativeLayout)findViewById(R.id.rl_version_plutonica);
		
		img_javi = (ImageView)findViewById(R.id.img_javi);
		img_litos = (ImageView)findViewById(R.id.img_litos);
		img_andrey = (ImageView)findViewById(R.id.img_andrey);
		img_pelayo = (ImageView)findViewById(R.id.img_pelayo);
		img_calorsito = (ImageView)findViewById(R.id.img_calorsito);
		img_valle = (ImageView)findViewById(R.id.img_valle);
		
		// All listeners are this activity, so adding a clickable view means both registering it
		// here and adding a case to onClick; rl_explic and btn_cerrar are looked up but get no
		// listener.
		img_atras.setOnClickListener(this);
		rl_version_terricola.setOnClickListener(this);
		rl_version_plutonica.setOnClickListener(this);
		
		img_javi.setOnClickListener(this);
		img_litos.setOnClickListener(this);
		img_andrey.setOnClickListener(this);
		img_pelayo.setOnClickListener(this);
		img_calorsito.setOnClickListener(this);
		img_valle.setOnClickListener(this);
		
		rl_explic = (RelativeLayout)findViewById(R.id.rl_explic);
		
		btn_cerrar = (Button)findViewById(R.id.btn_cerrar);
	}
	
	@Override
	public void onClick(View v) {
		// The intent is built before the switch so each case only adds its extra; the back case
		// returns before startActivity, so its intent is never used.
		Intent i = new Intent(contexto, Biografia.class);
		
		switch (v.getId()) {
		case R.id.img_atras:
			finish();
			return;

		// The two version panels send the two versions, and each image its member's biography.
		case R.id.rl_version_terricola:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_TERRICOLA);
			break;
		case R.id.rl_version_plutonica:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_PLUTONICA);
			break;
		case R.id.img_javi:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_JAVI);
			break;
		case R.id.img_litos:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_LITOS);
			break;
		case R.id.img_andrey:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_ANDREY);
			break;
		case R.id.img_pelayo:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_PELAYO);
			break;
		case R.id.img_calorsito:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_CALORSITO);
			break;
		case R.id.img_valle:
			i.putExtra(Util.EXTRA_BIOGRAFIA, Biografia.VERSION_VALLE);
			break;

		default:
			break;
		}
		// Reached by every case except the back image; a view id not listed reaches here through
		// default with no extra set.
		startActivity(i);
	}
	
	
	
	
	private void tostada(String mensaje){
		Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Dialogs must be built on the UI thread, so a caller on another thread has the work posted
	 * through runOnUiThread; only that posted branch sets the ATENCION title.
	 */
	public void alerta(final String mensaje){
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto);		
			alertDialogBuilder.setMessage(mensaje);
			// A null listener means tapping the volver button just dismisses the dialog.
			alertDialogBuilder.setNegativeButton(R.string.volver, null);
			alertDialogBuilder.show();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto);
					alertDialogBuilder.setTitle("ATENCION");
					alertDialogBuilder.setMessage(mensaje);
					alertDialogBuilder.setNegativeButton(R.string.volver, null);
		
					alertDialogBuilder.show();
				}
			});
		}
	}
}
