/*
 * Tests the news screens. Downloading news stores each item and its image under external storage.
 * Noticias lists the stored items and reloads on ACTION_RECARGAR_DATOS. NoticiaInfo opens the item
 * named by its "id" extra and finishes when that id is not stored. Unreadable or partial server
 * data leaves the stored news in place.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Noticias, con las del servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {
	private File datos;
	private GestorApp app;

	@Before
	public void preparar() throws Exception {
		datos = Pruebas.servidor();
		app = Pruebas.app();
	}

	/**
	 * Builds a fresh row from the adapter rather than reading the list's children, so it works
	 * even when the list has not laid out any rows.
	 */
	private static View fila(Noticias noticias, int posicion) {
		ListView list = noticias.findViewById(R.id.list);
		return list.getAdapter().getView(posicion, null, list);
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	@Test
	public void laListaMuestraLasNoticiasYUnaFilaAbreSuNoticia() {
		app.descargarNoticias();
		File carpeta = new File(Environment.getExternalStorageDirectory(), GestorApp.CARPETA_NOTICIAS);
		assertTrue(new File(carpeta, "noticia1.png").length() > 0);
		assertTrue(new File(carpeta, "noticia2.png").length() > 0);

		Noticias noticias = Pruebas.abrir(Noticias.class);
		assertFalse(noticias.findViewById(R.id.tv_empty_list).isShown());
		assertEquals(2, ((ListView) noticias.findViewById(R.id.list)).getAdapter().getCount());
		View primera = fila(noticias, 0);
		assertEquals("Gira de verano", texto(primera, R.id.tv_titular));
		// The month name depends on the locale, so only the day and the year are fixed.
		assertTrue(texto(primera, R.id.tv_fecha_noticia).matches("Fecha noticia: 20 \\S+ 2026"));
		assertNotNull(((ImageView) primera.findViewById(R.id.img_noticia)).getDrawable());

		primera.performClick();
		Intent intent = Pruebas.siguiente(noticias);
		// The first row carries id 2, so the list is not ordered by ascending id.
		assertEquals(2, intent.getIntExtra("id", -1));
		NoticiaInfo info = Pruebas.abrir(intent);
		assertEquals("Gira de verano", texto(info.getWindow().getDecorView(), R.id.tv_titular_infoNoticia));
		assertEquals("Anunciamos las primeras fechas de la gira de verano.",
				texto(info.getWindow().getDecorView(), R.id.tv_texto_infoNoticia));
		assertNotNull(((ImageView) info.findViewById(R.id.img_infoNoticia)).getDrawable());
		info.findViewById(R.id.img_atras).performClick();
		assertTrue(info.isFinishing());

		// Una noticia que ya no esta guardada no abre nada
		assertTrue(Pruebas.abrir(new Intent(app, NoticiaInfo.class).putExtra("id", 99)).isFinishing());
	}

	@Test
	public void sinNoticiasSaleLaVistaVaciaYRecargarMuestraLasNuevas() {
		Noticias noticias = Pruebas.abrir(Noticias.class);
		assertTrue(noticias.findViewById(R.id.tv_empty_list).isShown());
		assertEquals(0, ((ListView) noticias.findViewById(R.id.list)).getAdapter().getCount());

		app.descargarNoticias();
		// The reload broadcast is sent by hand here; pasar(0) delivers it, and the open screen
		// rereads storage.
		app.sendBroadcast(new Intent(GestorApp.ACTION_RECARGAR_DATOS));
		Pruebas.pasar(0);
		assertEquals(2, ((ListView) noticias.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Gira de verano", texto(fila(noticias, 0), R.id.tv_titular));
		assertFalse(noticias.findViewById(R.id.tv_empty_list).isShown());
	}

	/**
	 * Searches the view tree depth-first for a shown TextView whose text matches exactly, since
	 * the dialog's layout is not reached by id.
	 */
	private static boolean seVe(View vista, String texto) {
		if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().toString().equals(texto))
			return true;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				if (seVe(((ViewGroup) vista).getChildAt(i), texto)) return true;
		return false;
	}

	@Test
	public void unAvisoMuestraSuMensajeBajoElTitulo() {
		Pruebas.abrir(Noticias.class);
		// A dialog request carrying MENSAJE is shown with the title "ATENCION" above the given
		// text.
		app.sendBroadcast(new Intent(GestorApp.ACTION_MOSTRAR_DIALOG).putExtra(GestorApp.MENSAJE, "Concierto aplazado"));
		Pruebas.pasar(0);
		View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(seVe(dialogo, "ATENCION"));
		assertTrue(seVe(dialogo, "Concierto aplazado"));
	}

	@Test
	public void noticiasIlegiblesNoBorranLasGuardadasYLasImagenesDeFueraSeSaltan() throws Exception {
		// Both an HTML error page and null decode to null instead of an empty list.
		assertNull(new GestorJSON().decodeNoticias("<html>error</html>"));
		assertNull(new GestorJSON().decodeNoticias(null));
		app.descargarNoticias();
		// An entry with no date leaves the two stored items untouched after the download.
		Pruebas.escribir(datos, "noticias.json", "[{\"id\": 3, \"titular\": \"sin fecha\"}]");
		app.descargarNoticias();
		assertEquals(2, app.leerNoticias().size());

		// An image path containing ".." is skipped: the news item is still stored and listed first
		// as id 4, but no file is written outside the news folder.
		Pruebas.escribir(datos, "noticias.json", "[{\"id\": 4, \"fecha_noticia\": \"2026-12-01\", "
				+ "\"imagen_noticia\": \"../../fuera.png\"}]");
		app.descargarNoticias();
		assertEquals(4, app.leerNoticias().get(0).getId());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fuera.png").exists());
	}
}
