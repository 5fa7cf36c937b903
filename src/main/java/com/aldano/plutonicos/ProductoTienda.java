/*
 * Shows one shop product, chosen by the name in the Util.NOMBRE_PRODUCTO extra, and lets the user
 * order it by email. onCreate fills the description, the email subject, the email body and two
 * images for "camisetas" or "maqueta". The order button then opens a mailto composer to the
 * GestorApp address, with that subject and body as extras. The back image closes the activity.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ProductoTienda extends Activity implements View.OnClickListener{
	private final String TAG = "ProductoTienda";
	private GestorApp gestorApp;
	private Context contexto;
	private ImageView img_atras;
	private TextView tv_producto_descripcion;
	private ImageView img_foto_producto, img_titulo;
	private Button btn_encargar;
	
	/**
	 * Filled in onCreate from the product name and read in onClick when the order email is built.
	 */
	String descripcion;
	String asunto_email;
	String texto_email;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.producto_tienda);
		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();
		
		img_atras = (ImageView) findViewById(R.id.img_atras);
		tv_producto_descripcion = (TextView) findViewById(R.id.tv_producto_descripcion);
		img_foto_producto = (ImageView) findViewById(R.id.img_foto_producto);
		btn_encargar = (Button) findViewById(R.id.btn_encargar);
		img_titulo = (ImageView) findViewById(R.id.img_titulo);
		
		img_atras.setOnClickListener(this);
		btn_encargar.setOnClickListener(this);
		
		Intent intent = getIntent();
		// The launching intent must carry this extra. The name is compared with equals, so the
		// match is exact and case-sensitive.
		String nombre_producto = intent.getStringExtra(Util.NOMBRE_PRODUCTO);
		
		if (nombre_producto.equals("camisetas")){
			// Only this product's description comes from a string resource. The subject and body
			// are fixed text.
			descripcion = getString(R.string.producto_camisetas);
			asunto_email = "Encargo camisetas";
			texto_email = "(no olvides indicar cantidad y talla). En breve nos pondremos en contacto contigo ¡Gracias!";
			img_titulo.setImageResource(R.drawable.camisetas_titulo);
			img_foto_producto.setImageResource(R.drawable.camisetas_imagen);
		}
		else if (nombre_producto.equals("maqueta")){
			// The track list and price are fixed in code, so changing them means editing this
			// string.
			descripcion = "Contiene:\n"
					+ "-Cuento las horas\n"
					+ "-Cancion para Shamira\n"
					+ "-Caminar descalzos\n"
					+ "-Algunos peces están contentos\n"
					+ "-Instrucciones para aprender a volar\n"
					+ "-Poetas sin voz\n"
					+ "\n"
					+ "Precio: 5 euros";
			asunto_email = "Encargo maqueta";
			texto_email = "(no olvides indicar cantidad). En breve nos pondremos en contacto contigo ¡Gracias!";
			img_titulo.setImageResource(R.drawable.maqueta_titulo);
			img_foto_producto.setImageResource(R.drawable.fondo_caratula_maqueta_peq);
			
		}
		// Runs after both branches, so the text view always gets whatever the matching branch set.
		tv_producto_descripcion.setText(descripcion);
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.btn_encargar:
			// Subject and body go in as EXTRA_SUBJECT and EXTRA_TEXT. The recipient is only in the
			// mailto URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + gestorApp.getCorreoPlutonicos() ));
			intent.putExtra(Intent.EXTRA_SUBJECT, asunto_email);
			intent.putExtra(Intent.EXTRA_TEXT, texto_email);
			startActivity(intent);				
			break;
			
		case R.id.img_atras:
			// finish returns to the previous activity in the back stack.
			finish();			
			break;
		}
	}
	
	private void tostada(String mensaje){
    	Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows a one-button alert. From a non-UI thread, the dialog is built inside runOnUiThread.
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
}
