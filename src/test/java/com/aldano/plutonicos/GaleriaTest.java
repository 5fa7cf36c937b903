/*
 * Drives the gallery screens: GaleriaInicio with videos, Galeria with the album grid, Album with a
 * photo grid and GalleryActivity as the photo viewer. The tests use Pruebas to poll for background
 * loading, advance the main looper and read the next started intent. The "new" badges are checked
 * across pause and resume, because that is when the screens refresh them. The last test sends
 * touch gestures built by gesto to check that the viewer only turns the page when a zoomed photo
 * is already at its edge.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.plutonicos.GalleryWidget.GalleryViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Videos, albumes, la cuadricula de un album y el visor de fotos, con el servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {
	/**
	 * Prefix of the photo URLs for the "Fiesta_en_Pluton" album; the viewer receives this prefix
	 * followed by each file name, in grid order.
	 */
	private static final String FOTOS = "http://www.appmaker.example/plutonicos/galeria/Fiesta_en_Pluton/";
	private GestorApp app;

	@Before
	public void preparar() throws Exception {
		Pruebas.servidor();
		app = Pruebas.app();
	}

	/**
	 * Clearing the active network is how these tests simulate being offline.
	 */
	private void sinConexion() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	@Test
	public void losVideosMuestranTituloYNuevoHastaVerlos() throws Exception {
		ActivityController<GaleriaInicio> control = Pruebas.controlar(new Intent(app, GaleriaInicio.class));
		GaleriaInicio galeria = control.get();
		ViewGroup videos = (ViewGroup) ((ViewGroup) galeria.findViewById(R.id.hlv_videos)).getChildAt(0);
		// Videos load in the background; the wait ends only once both rows exist and the spinner
		// is hidden.
		Pruebas.esperar(() -> videos.getChildCount() == 2 && !galeria.findViewById(R.id.progress_videos).isShown());
		assertEquals("Cuento las horas (directo)", texto(videos.getChildAt(0), R.id.tv_titulo_video));
		assertEquals("Poetas sin voz", texto(videos.getChildAt(1), R.id.tv_titulo_video));
		assertNotNull(((ImageView) videos.getChildAt(0).findViewById(R.id.img_video)).getDrawable());
		assertTrue(videos.getChildAt(0).findViewById(R.id.tv_nuevo_video).isShown());

		videos.getChildAt(1).performClick();
		assertEquals("vnd.youtube:vid0000002", Pruebas.siguiente(galeria).getDataString());
		// Pause then resume makes the screen reread which videos have been seen, so only the
		// clicked second video loses its badge.
		control.pause().resume();
		assertTrue(videos.getChildAt(0).findViewById(R.id.tv_nuevo_video).isShown());
		assertFalse(videos.getChildAt(1).findViewById(R.id.tv_nuevo_video).isShown());

		galeria.findViewById(R.id.rl_fotos).performClick();
		assertEquals(Galeria.class.getName(), Pruebas.siguiente(galeria).getComponent().getClassName());
		galeria.findViewById(R.id.rl_carteles).performClick();
		assertEquals("Carteles", Pruebas.siguiente(galeria).getStringExtra("NombreAlbum"));
	}

	@Test
	public void sinConexionLaGaleriaYLosAlbumesAvisan() {
		sinConexion();
		Pruebas.abrir(GaleriaInicio.class);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("conexion"));
		Galeria albumes = Pruebas.abrir(Galeria.class);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialogo).getMessage().toString().contains("conexion"));
		// The negative button of the offline dialog finishes the album list; pasar(0) runs the
		// posted work so isFinishing reflects it.
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Pruebas.pasar(0);
		assertTrue(albumes.isFinishing());
	}

	@Test
	public void losAlbumesSeMuestranNuevosHastaAbrirlos() throws Exception {
		ActivityController<Galeria> control = Pruebas.controlar(new Intent(app, Galeria.class));
		Galeria galeria = control.get();
		GridView grid = galeria.findViewById(R.id.gv_albumes);
		Pruebas.esperar(() -> grid.getAdapter().getCount() == 1);
		View album = grid.getAdapter().getView(0, null, grid);
		assertEquals("Fiesta en Pluton", texto(album, R.id.tv_nombreAlbum));
		assertEquals(View.VISIBLE, album.findViewById(R.id.tv_nuevo_album).getVisibility());
		// The extra carries the folder name with underscores, while the grid shows the same name
		// with spaces.
		album.findViewById(R.id.tv_nombreAlbum).performClick();
		assertEquals("Fiesta_en_Pluton", Pruebas.siguiente(galeria).getStringExtra("NombreAlbum"));
		control.pause().resume();
		album = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, album.findViewById(R.id.tv_nuevo_album).getVisibility());
	}

	private static Album abrirAlbum(String nombre) {
		return Pruebas.abrir(new Intent(Pruebas.app(), Album.class).putExtra("NombreAlbum", nombre));
	}

	@Test
	public void elAlbumMuestraSusFotosYUnaAbreElVisor() throws Exception {
		// La tarea de la lista corre aqui: la rejilla no cuenta las fotos hasta que se le entregan en
		// el hilo principal
		ArrayList<Runnable> tareas = new ArrayList<>();
		// AsyncTasks are queued into the list instead of running, so the test decides when the
		// photo list loads.
		ShadowPausedAsyncTask.overrideExecutor(tareas::add);
		Album album = abrirAlbum("Fiesta_en_Pluton");
		// Restores the default executor so that tasks started later, such as the image loads, run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("Fiesta en Pluton", ((TextView) album.findViewById(R.id.tv_album)).getText().toString());
		GridView grid = album.findViewById(R.id.gv_album);
		// Runs the list task on the test thread; its result is handed to the grid later on the
		// main thread, which is why the count just after is still 0.
		tareas.get(0).run();
		assertEquals(0, grid.getAdapter().getCount());
		Pruebas.esperar(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.img_foto)).getDrawable() != null);
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.img_foto)).getDrawable());
		// Clicking position 1 opens the viewer at index 1, with every photo URL of the album in
		// grid order.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent visor = Pruebas.siguiente(album);
		assertArrayEquals(new String[] { FOTOS + "foto1.png", FOTOS + "foto2.png" }, visor.getStringArrayExtra(Util.IMAGES));
		assertEquals(1, visor.getIntExtra(Util.IMAGE_POSITION, -1));

		app.descargarConciertos();
		Album carteles = abrirAlbum("Carteles");
		Pruebas.esperar(() -> ((GridView) carteles.findViewById(R.id.gv_album)).getAdapter().getCount() == 3);
		assertEquals(3, carteles.fotosArr.length);
		assertEquals("file:///" + Environment.getExternalStorageDirectory() + "/Plutonicos/Conciertos/cartel1.png",
				carteles.fotosArr[0]);
	}

	@Test
	public void unAlbumVacioAvisaYSeCierra() throws Exception {
		// An album with no photos shows a toast and finishes itself, so the test waits for
		// finishing rather than for a grid.
		Album album = abrirAlbum("Sin_fotos");
		Pruebas.esperar(album::isFinishing);
		assertTrue(album.isFinishing());
		assertEquals("No hay fotos en este album :(", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laCarpetaDelAlbumSeBorraAlSalirYNadaFueraDeLaGaleria() throws Exception {
		File galeria = new File(Environment.getExternalStorageDirectory(), GestorApp.CARPETA_GALERIA);
		// 0 means stored and -1 rejected. A ".." that climbs out is rejected both in the album
		// name and in the file name.
		assertEquals(Integer.valueOf(0), app.descargarFoto("Fiesta_en_Pluton", "foto1.png"));
		File foto = new File(galeria, "Fiesta_en_Pluton/foto1.png");
		assertTrue(foto.length() > 0);
		assertEquals(Integer.valueOf(-1), app.descargarFoto("../Conciertos", "x.png"));
		assertEquals(Integer.valueOf(-1), app.descargarFoto("Fiesta_en_Pluton", "../../x.png"));

		File conciertos = new File(Environment.getExternalStorageDirectory(), GestorApp.CARPETA_CONCIERTOS);
		File cartel = new File(conciertos, "cartel.png");
		assertTrue(cartel.createNewFile());
		// An album named "../Conciertos" must not let its cleanup on pause reach the sibling
		// Conciertos folder.
		ActivityController<Album> fuera = Pruebas.controlar(
				new Intent(app, Album.class).putExtra("NombreAlbum", "../Conciertos"));
		fuera.pause();
		assertTrue(cartel.exists());

		// Pausing a real album deletes that album's folder but leaves the gallery root in place.
		Pruebas.controlar(new Intent(app, Album.class).putExtra("NombreAlbum", "Fiesta_en_Pluton")).pause();
		assertFalse(foto.getParentFile().exists());
		assertTrue(galeria.isDirectory());
	}

	/** Un gesto de un dedo (o de dos, que se separan) sobre la vista, con sus tiempos */
	private static void gesto(View vista, float[][] dedos, float hastaX, float separar) {
		// Every event shares this downTime, and move events advance 30 ms per step, so a whole
		// gesture spans 340 ms.
		long inicio = SystemClock.uptimeMillis();
		int n = dedos.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = dedos[i][0];
			coords[i].y = dedos[i][1];
			coords[i].pressure = coords[i].size = 1;
		}
		// The first finger goes down alone, with a pointer count of 1.
		vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// With two fingers, the second goes down as pointer index 1, encoded into the action bits.
		if (n == 2)
			vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int paso = 1; paso <= 10; paso++) {
			for (int i = 0; i < n; i++) {
				// Each step moves every finger by a tenth of the first finger's total travel, plus
				// a tenth of the spread, leftward for finger 0 and rightward for the others. For
				// {140},{180} with hastaX 140 and separar 120, step 10 ends at x 20 and x 300: the
				// fingers go from 40 apart to 280 apart, a pinch outwards. For one finger going
				// from 40 to 280, x runs 64, 88 and so on up to 280.
				coords[i].x = dedos[i][0] + (hastaX - dedos[0][0]) * paso / 10 + (i == 0 ? -separar : separar) * paso / 10;
			}
			vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + paso * 30, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second finger is lifted before the final ACTION_UP, the same order as a real
		// two-finger release.
		if (n == 2)
			vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 330, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 340, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void elVisorAbreEnLaFotoPulsadaYPasaDePaginaSoloEnElBordeDeUnaFotoAmpliada() throws Exception {
		Intent intent = new Intent(app, GalleryActivity.class)
				.putExtra(Util.IMAGES, new String[] { FOTOS + "foto1.png", FOTOS + "foto2.png" })
				.putExtra(Util.IMAGE_POSITION, 1);
		GalleryActivity visor = Pruebas.abrir(intent);
		GalleryViewPager pager = visor.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Waits until the page on screen has its image; pagerCanScroll is only checked after that.
		Pruebas.esperar(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
		assertTrue(pager.mCurrentView.pagerCanScroll());

		// A swipe to the right on an unzoomed photo goes back to page 0.
		gesto(pager, new float[][] { { 40, 200 } }, 280, 0);
		Pruebas.pasar(1000);
		assertEquals(0, pager.getCurrentItem());

		Pruebas.esperar(() -> pager.mCurrentView.getDrawable() != null);
		// A pinch outwards zooms the photo, so the pager may no longer scroll and the photo rests
		// at neither edge.
		gesto(pager.mCurrentView, new float[][] { { 140, 200 }, { 180, 200 } }, 140, 120);
		assertFalse(pager.mCurrentView.pagerCanScroll());
		assertFalse(pager.mCurrentView.onLeftSide || pager.mCurrentView.onRightSide);
		// The first swipe to the left only pans the zoomed photo to its right edge and the page
		// stays 0. A second swipe from that edge turns the page to 1.
		gesto(pager, new float[][] { { 280, 200 } }, 40, 0);
		Pruebas.pasar(1000);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(pager.mCurrentView.onRightSide);
		gesto(pager, new float[][] { { 280, 200 } }, 40, 0);
		Pruebas.pasar(1000);
		assertEquals(1, pager.getCurrentItem());
	}
}
