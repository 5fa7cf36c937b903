/*
 * Store screen Activity. onCreate inflates the layout and routes the back image and two product
 * rows to onClick. That method either finishes the activity or starts ProductoTienda with the
 * Util.NOMBRE_PRODUCTO extra set to "maqueta" or "camisetas". tostada and alerta show a long toast
 * or an alert dialog on the main thread. Called from any other thread, they post the same work
 * through runOnUiThread.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Tienda extends Activity implements View.OnClickListener {
	private final String TAG = "Tienda";
	private Context contexto;
	private GestorApp gestorApp;
	private ImageView img_atras;
	
	private RelativeLayout rl_maquetas;
	private RelativeLayout rl_camisetas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tienda);
		contexto = this;
		// The cast requires the manifest's application class to be GestorApp; otherwise it throws
		// ClassCastException here.
		gestorApp = (GestorApp) getApplicationContext();
		
		this.img_atras = (ImageView) this.findViewById(R.id.img_atras);
		this.rl_maquetas = (RelativeLayout) this.findViewById(R.id.rl_maquetas);
		this.rl_camisetas = (RelativeLayout) this.findViewById(R.id.rl_camisetas);
		
		this.img_atras.setOnClickListener(this);	
		this.rl_maquetas.setOnClickListener(this);	
		this.rl_camisetas.setOnClickListener(this);	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The extra string is the only thing that tells ProductoTienda which product to show.
		case R.id.rl_maquetas:
			Intent maquetas = new Intent(contexto, ProductoTienda.class);
			maquetas.putExtra(Util.NOMBRE_PRODUCTO, "maqueta");
			startActivity(maquetas);
			break;
			
		case R.id.rl_camisetas:
			Intent camisetas = new Intent(contexto, ProductoTienda.class);
			camisetas.putExtra(Util.NOMBRE_PRODUCTO, "camisetas");
			startActivity(camisetas);
			break;

		case R.id.img_atras:
			// Last case, so no break is needed; finishing returns to the previous screen.
			finish();
		}
	}
	
	private void tostada(final String mensaje) {
        // Toasts must be created on the UI thread. This compares the current thread to the main
        // looper's thread to decide whether to post.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
	
	/**
	 * Same thread check as tostada, but shows a dialog whose single negative button closes it.
	 * That button has a null listener, so it only dismisses.
	 */
	public void alerta(final String mensaje){
    	if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
    		AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
    		dialogo.setTitle("ATENCION");
    		dialogo.setMessage(mensaje);
    		dialogo.setNegativeButton(R.string.volver, null);
    		dialogo.show();
    	}else{
    		this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
		    		dialogo.setTitle("ATENCION");
		    		dialogo.setMessage(mensaje);
		    		dialogo.setNegativeButton(R.string.volver, null);
		    		dialogo.show();
				}
    		});
    	}
    }
}
