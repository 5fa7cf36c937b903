/*
 * Robolectric test of the real launch path. It points the helper Pruebas at the stubs/datos data,
 * opens the activity the launcher intent names, waits for the splash to start its next activity,
 * and opens that one. It then renders the main screen with native graphics into
 * target/principal.png, prints that path and the visible menu entries, and asserts both the
 * activity class and the exact order of the entries.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * El arranque, como lo hace Android, con el servidor sustituto sobre stubs/datos: el intent del
 * lanzador, la Splash y, cuando esta lo pasa, el menu principal, del que se guarda una imagen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

	@Test
	public void elLanzadorLlevaAlMenuPrincipal() throws Exception {
		Pruebas.usar(new File("stubs/datos"));
		GestorApp app = Pruebas.app();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Pruebas.abrir(lanzador);
		Intent[] siguiente = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found; a local variable
		// cannot be assigned from inside a lambda.
		Pruebas.esperar(() -> (siguiente[0] = Pruebas.siguiente(splash)) != null);
		assertNotNull("la Splash no pasa al menu", siguiente[0]);
		Activity principal = Pruebas.abrir(siguiente[0]);

		View pantalla = principal.getWindow().getDecorView();
		// Drawing needs a laid-out decor view; a width or height of zero would make createBitmap
		// throw IllegalArgumentException.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		File fichero = new File("target/principal.png").getAbsoluteFile();
		try (FileOutputStream salida = new FileOutputStream(fichero)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		List<String> entradas = new ArrayList<>();
		for (int id : new int[] { R.id.tv_conciertos, R.id.tv_noticias, R.id.tv_galeria, R.id.tv_plufanicos,
				R.id.tv_nosotros, R.id.tv_contacto, R.id.tv_tienda }) {
			TextView tv = principal.findViewById(id);
			// Only shown entries are collected, so the expected list, which lacks the
			// tv_plufanicos text, checks which entry the menu hides as well as the order of the
			// rest.
			if (tv.isShown())
				entradas.add(tv.getText().toString());
		}
		System.out.println("Pantalla: " + fichero + "\nMenu: " + entradas);
		assertEquals(Principal.class, principal.getClass());
		assertEquals(Arrays.asList("Conciertos", "Noticias", "Galería", "Nosotros", "Contacto", "Tienda"), entradas);
	}
}
