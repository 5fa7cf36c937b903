/*
 * Displays a concert poster in a zoomable image view, chosen by a name passed in the intent. If
 * the file already exists in the concerts folder on external storage, it is decoded directly.
 * Otherwise the remote URL and the view are handed to GestorApp, which is also asked to download
 * the image under the same name.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

public class Cartel extends Activity {

	private Context contexto;
	private GestorApp gestorApp;
	private final static String TAG = "Cartel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartel);

		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();

		String nombreCartel = getIntent().getStringExtra(Util.NOMBRE_CARTEL);
		// Without a name there is nothing to show; the return stops onCreate from building a path
		// containing "null".
		if (nombreCartel == null) {
			finish();
			return;
		}

		ImageViewZoom cartel = (ImageViewZoom) findViewById(R.id.imgZoom_cartel);
		View img_atras = findViewById(R.id.img_atras);
		img_atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Si está descargado se usa, sino se descarga
		String rutaLocal = Environment.getExternalStorageDirectory() + GestorApp.CARPETA_CONCIERTOS + nombreCartel;
		// isFile is false both for a missing path and for a directory, and either case falls
		// through to the remote load.
		if (new File(rutaLocal).isFile()) {
			// decodeFile returns null for an unreadable file, which leaves the view without an
			// image.
			Bitmap bm = BitmapFactory.decodeFile(rutaLocal, null);
			cartel.setImageBitmap(bm);

		} else {
			// Intentar cargar el cartel
			String url = "http://www.appmaker.example/plutonicos/Carteles/" + nombreCartel;
			gestorApp.setUrlBitmap(url, cartel);
			gestorApp.descargarImagen(nombreCartel, GestorApp.CONCIERTO_IMAGEN);
		}

	}// Fin onCreate

}
