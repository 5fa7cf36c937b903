/*
 * Robolectric tests open the main menu and the band, shop and Plufanicos screens, click their
 * views and check the Intents they start, the dialogs they show and the text and image resources
 * they load. Before each test, preparar copies stubs/datos into a fresh temporary folder, starts
 * the local HTTP server on it and has the app fetch contact data. Activities are opened through
 * Pruebas, which builds them with setup and window focus. Pruebas also reads back each started
 * Intent from the activity's shadow.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** El menu principal y las paginas de la banda, la tienda y Plufanicos. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
	/**
	 * Application instance, set again in preparar before every test.
	 */
	private GestorApp app;

	@Before
	public void preparar() throws Exception {
		// Each test gets its own temporary copy of the data folder, so files one test writes there
		// never reach another test.
		Pruebas.servidor();
		app = Pruebas.app();
		// Contact data is requested before any activity is built.
		app.descargarDatosContacto();
	}

	/**
	 * Pruebas.pulsar clicks, then polls the next started Intent up to 200 times, sleeping 20 ms
	 * and advancing the main looper 50 ms each round; it returns null if nothing started in that
	 * time.
	 */
	private static Intent pulsar(Activity activity, int id) throws InterruptedException {
		return Pruebas.pulsar(activity, activity.findViewById(id));
	}

	@Test
	public void cadaEntradaAbreSuPantallaYVuelveAVerse() throws Exception {
		// The controller is kept, not just the activity, so the same instance can be paused and
		// resumed.
		ActivityController<Principal> control = Pruebas.controlar(new Intent(app, Principal.class));
		Principal principal = control.get();
		// ids and pantallas are parallel arrays: index i pairs a menu entry with the activity
		// class it must open, e.g. index 5 pairs tv_tienda with Tienda.
		int[] ids = { R.id.tv_conciertos, R.id.tv_noticias, R.id.tv_galeria, R.id.tv_nosotros, R.id.tv_contacto,
				R.id.tv_tienda };
		Class<?>[] pantallas = { ConciertosInicio.class, Noticias.class, GaleriaInicio.class, Nosotros.class,
				Contacto.class, Tienda.class };
		for (int i = 0; i < ids.length; i++) {
			Intent abierto = pulsar(principal, ids[i]);
			assertEquals(pantallas[i].getName(), abierto.getComponent().getClassName());
			// A clicked entry is hidden, and the pause and resume cycle must show it again before
			// the next entry is tried.
			assertFalse(principal.findViewById(ids[i]).isShown());
			control.pause().resume();
			assertTrue(principal.findViewById(ids[i]).isShown());
		}
		// The Plufanicos entry stays hidden through every open and resume above.
		assertFalse(principal.findViewById(R.id.tv_plufanicos).isShown());
	}

	@Test
	public void losIconosAbrenLasRedesYElCorreoDeLosContactos() throws Exception {
		Principal principal = Pruebas.abrir(Principal.class);
		// pulsar is used so each icon's click may finish its animation before the started Intent
		// is read.
		assertEquals("https://www.facebook.com/groups/100000000000000/",
				pulsar(principal, R.id.img_facebook_ic).getDataString());
		assertEquals("https://twitter.com/ejemplo_banda", pulsar(principal, R.id.img_twitter_ic).getDataString());
		assertEquals("http://www.youtube.com/user/EjemploBanda", pulsar(principal, R.id.img_youtube_ic).getDataString());
		assertEquals("mailto:banda@plutonicos.example", pulsar(principal, R.id.img_correo_ic).getDataString());
	}

	@Test
	public void creditosMuestraSuDialogo() {
		Principal principal = Pruebas.abrir(Principal.class);
		// The options item is fired directly through the shadow, without opening the menu.
		shadowOf(principal).clickMenuItem(R.id.menu_creditos);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(app.getString(R.string.creditos), shadowOf(dialogo).getTitle().toString());
	}

	@Test
	public void explorarLaBaseDeDatosLaAbreEnUnNavegadorSql() {
		Principal principal = Pruebas.abrir(Principal.class);
		// The database path comes from GestorBD.NOMBRE_BD and goes into the Intent data with a
		// "sqlite:" prefix; the query travels as the "sql" extra.
		principal.explorarBaseDatos("SELECT * FROM Conciertos");
		Intent abierto = Pruebas.siguiente(principal);
		assertEquals("sqlite:" + app.getDatabasePath(GestorBD.NOMBRE_BD).getPath(), abierto.getDataString());
		assertEquals("SELECT * FROM Conciertos", abierto.getStringExtra("sql"));
	}

	@Test
	public void elAvisoDeLaTarjetaSdSaleHastaPulsarNoMostrar() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
		// Setting FLAG_EXTERNAL_STORAGE and reinstalling the package makes the app appear
		// installed on external storage.
		info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		shadowOf(pm).installPackage(info);

		Pruebas.abrir(Principal.class);
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_en_sd), shadowOf(aviso).getMessage().toString());
		// A second launch shows a new warning dialog, so the warning repeats until it is
		// dismissed.
		Pruebas.abrir(Principal.class);
		AlertDialog otraVez = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(aviso, otraVez);
		// The negative button stops the warning; pasar(0) runs pending main-looper tasks, and
		// reset clears the last dialog so that null below proves no new one appeared.
		otraVez.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Pruebas.pasar(0);
		ShadowAlertDialog.reset();
		Pruebas.abrir(Principal.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void nosotrosAbreCadaBiografiaConSuTexto() {
		Nosotros nosotros = Pruebas.abrir(Nosotros.class);
		// vistas and textos are parallel, and the index is also the expected EXTRA_BIOGRAFIA
		// value, e.g. img_andrey at index 2 must send 2 and show andrey_tit and andrey_biograf.
		int[] vistas = { R.id.rl_version_terricola, R.id.rl_version_plutonica, R.id.img_andrey, R.id.img_javi,
				R.id.img_litos, R.id.img_pelayo, R.id.img_calorsito, R.id.img_valle };
		int[][] textos = { { R.string.version_terricola_tit, R.string.version_terricola },
				{ R.string.version_plutonica_tit, R.string.version_plutonica }, { R.string.andrey_tit, R.string.andrey_biograf },
				{ R.string.javi_tit, R.string.javi_biograf }, { R.string.litos_tit, R.string.litos_biograf },
				{ R.string.pelayo_tit, R.string.pelayo_biograf }, { R.string.calorsito_tit, R.string.calorsito_biograf },
				{ R.string.valle_tit, R.string.valle_biograf } };
		for (int i = 0; i < vistas.length; i++) {
			nosotros.findViewById(vistas[i]).performClick();
			Intent intent = Pruebas.siguiente(nosotros);
			assertEquals(i, intent.getIntExtra(Util.EXTRA_BIOGRAFIA, -1));
			// abrir(Intent) builds whatever activity class the Intent's component names.
			Biografia biografia = Pruebas.abrir(intent);
			assertEquals(app.getString(textos[i][0]), texto(biografia, R.id.tv_titulo));
			assertEquals(app.getString(textos[i][1]), texto(biografia, R.id.tv_texto));
			biografia.findViewById(R.id.img_atras).performClick();
			assertTrue(biografia.isFinishing());
		}
		nosotros.findViewById(R.id.img_atras).performClick();
		assertTrue(nosotros.isFinishing());
		// Every started Intent was consumed inside the loop, so null here means the back arrow
		// started nothing.
		assertNull(Pruebas.siguiente(nosotros));
	}

	@Test
	public void laTiendaMuestraCadaProductoYEncargarloEscribeALaBanda() {
		Tienda tienda = Pruebas.abrir(Tienda.class);
		tienda.findViewById(R.id.rl_camisetas).performClick();
		ProductoTienda camisetas = Pruebas.abrir(Pruebas.siguiente(tienda));
		assertEquals(app.getString(R.string.producto_camisetas), texto(camisetas, R.id.tv_producto_descripcion));
		assertEquals(R.drawable.camisetas_imagen, imagen(camisetas, R.id.img_foto_producto));
		assertEquals(R.drawable.camisetas_titulo, imagen(camisetas, R.id.img_titulo));

		tienda.findViewById(R.id.rl_maquetas).performClick();
		ProductoTienda maqueta = Pruebas.abrir(Pruebas.siguiente(tienda));
		// Only the end of the model description is checked, which must carry the price.
		assertTrue(texto(maqueta, R.id.tv_producto_descripcion).endsWith("Precio: 5 euros"));
		assertEquals(R.drawable.fondo_caratula_maqueta_peq, imagen(maqueta, R.id.img_foto_producto));
		maqueta.findViewById(R.id.btn_encargar).performClick();
		Intent correo = Pruebas.siguiente(maqueta);
		assertEquals("mailto:banda@plutonicos.example", correo.getDataString());
		assertEquals("Encargo maqueta", correo.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void plufanicosAbreSusCuatroEnlaces() {
		Plufanicos plufanicos = Pruebas.abrir(Plufanicos.class);
		plufanicos.findViewById(R.id.img_siguenos_facebook).performClick();
		assertEquals("http://www.facebook.com/pages/Example-Band/100000000000001",
				Pruebas.siguiente(plufanicos).getDataString());
		plufanicos.findViewById(R.id.img_siguenos_twitter).performClick();
		assertEquals("twitter://user?screen_name=example_band", Pruebas.siguiente(plufanicos).getDataString());
		plufanicos.findViewById(R.id.img_siguenos_youtube).performClick();
		assertEquals("http://www.youtube.com/user/ExampleBandOficial", Pruebas.siguiente(plufanicos).getDataString());
		plufanicos.findViewById(R.id.img_siguenos_musikaze).performClick();
		assertTrue(Pruebas.siguiente(plufanicos).getDataString().startsWith("http://www.musikaze.com/"));

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
		plufanicos.findViewById(R.id.img_siguenos_facebook).performClick();
		assertEquals("fb://profile/100000000000001", Pruebas.siguiente(plufanicos).getDataString());
	}

	private static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int imagen(Activity activity, int id) {
		// The shadow gives the resource id the drawable was created from, so tests compare
		// R.drawable ids rather than bitmaps.
		return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
