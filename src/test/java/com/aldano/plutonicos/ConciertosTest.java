/*
 * Robolectric tests for the concert screens, run against the substitute server's data. Before each
 * test, preparar gets the server folder from Pruebas.servidor and downloads the concerts into the
 * app. The tests cover the pager with its tabs, the map and link intents, poster download and
 * zoom, the empty state and reload broadcasts, alarms saved in GestorBD and scheduled in
 * AlarmManager, the notification an alarm raises, and how dates and outside poster paths are
 * stored. Screens are reached as a user would, through ConciertosInicio, unless a test needs a
 * specific intent.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/** Conciertos, avisos y carteles, con los conciertos del servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class ConciertosTest {
	/**
	 * Milliseconds in an hour and in a day; the alarm checks below expect one hour, one day and
	 * seven days before the concert.
	 */
	private static final long HORA = 3600000L, DIA = 24 * HORA;
	private File datos;
	private GestorApp app;
	private File carteles;

	@Before
	public void preparar() throws Exception {
		datos = Pruebas.servidor();
		app = Pruebas.app();
		// The download runs before any screen opens, so later screens find the concerts already
		// there; tests that rewrite conciertos.json call it again.
		app.descargarConciertos();
		carteles = new File(Environment.getExternalStorageDirectory(), GestorApp.CARPETA_CONCIERTOS);
	}

	private Conciertos abrirDesdeInicio(int entrada) {
		ConciertosInicio inicio = Pruebas.abrir(ConciertosInicio.class);
		inicio.findViewById(entrada).performClick();
		// The click on ConciertosInicio only starts an activity; Pruebas.siguiente takes that
		// intent, and abrir is what actually creates the Conciertos screen.
		return Pruebas.abrir(Pruebas.siguiente(inicio));
	}

	private static ArrayList<String> pestanas(Conciertos conciertos) {
		LinearLayout ll = conciertos.findViewById(R.id.ll_pestanas_conciertos);
		ArrayList<String> textos = new ArrayList<>();
		for (int i = 0; i < ll.getChildCount(); i++)
			textos.add(((TextView) ll.getChildAt(i)).getText().toString());
		return textos;
	}

	/** La pagina del pager que muestra el concierto de ese lugar */
	private static View pagina(Conciertos conciertos, String lugar) {
		ViewPager vp = conciertos.findViewById(R.id.vp_conciertos);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i);
			// Pages are found by the place inside their text, because the order of the pager's
			// child views does not have to match the tab order.
			if (((TextView) v.findViewById(R.id.tv_fecha_concierto)).getText().toString().contains(lugar))
				return v;
		}
		throw new AssertionError("sin pagina de " + lugar);
	}

	@Test
	public void losProximosConciertosMuestranPestanasPaginasMapaYEnlaces() throws Exception {
		Conciertos conciertos = abrirDesdeInicio(R.id.img_proximos_conc);
		// The stub data has two upcoming concerts; the first tab shows the short dd/MM/yy date.
		assertEquals(2, pestanas(conciertos).size());
		assertEquals("20/06/35", pestanas(conciertos).get(0));
		View pagina = pagina(conciertos, "Teatro del Puerto");
		String texto = ((TextView) pagina.findViewById(R.id.tv_fecha_concierto)).getText().toString();
		// The page text joins the long date, the time, the place and the address with blank lines;
		// "miércoles" shows that the Spanish locale is applied.
		assertEquals("miércoles 20 de junio de 2035\n\n22:30\n\nTeatro del Puerto\n\nPaseo del Muelle 4, Gijón", texto);
		assertNotNull(((ImageView) pagina.findViewById(R.id.img_cartel)).getDrawable());

		// A concert with coordinates gives a geo URI that centres and queries them at zoom 16; the
		// San Mateo concert has none, so it uses 0,0 and a text query.
		assertTrue(Pruebas.pulsar(conciertos, pagina.findViewById(R.id.tvImg_mapa)).getDataString()
				.startsWith("geo:43.5453,-5.6619?z=16&q=43.5453,-5.6619"));
		assertTrue(Pruebas.pulsar(conciertos, pagina(conciertos, "San Mateo").findViewById(R.id.tvImg_mapa)).getDataString()
				.startsWith("geo:0,0?z=16&q=Plaza de la Catedral"));

		LinearLayout enlaces = pagina.findViewById(R.id.ll_enlaces);
		assertEquals(3, enlaces.getChildCount());
		// getCreatedFromResId shows that the Facebook type picked facebook_ic; the next two links
		// open a vnd.youtube URI and a plain web address.
		assertEquals(R.drawable.facebook_ic, shadowOf(((ImageView) enlaces.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("https://www.facebook.com/events/200000000000002", Pruebas.pulsar(conciertos, enlaces.getChildAt(0)).getDataString());
		assertEquals("vnd.youtube:vid0000001", Pruebas.pulsar(conciertos, enlaces.getChildAt(1)).getDataString());
		assertEquals("http://www.app-server.example/conciertos/2", Pruebas.pulsar(conciertos, enlaces.getChildAt(2)).getDataString());

		TextView segunda = (TextView) ((LinearLayout) conciertos.findViewById(R.id.ll_pestanas_conciertos)).getChildAt(1);
		segunda.performClick();
		assertEquals(1, ((ViewPager) conciertos.findViewById(R.id.vp_conciertos)).getCurrentItem());
		((ViewPager) conciertos.findViewById(R.id.vp_conciertos)).setCurrentItem(0);
		// After the pager goes back to page 0, the second tab must turn grey again, so tab colours
		// follow the pager and not only tab clicks.
		assertEquals(0xff969696, segunda.getCurrentTextColor());

		pagina.findViewById(R.id.img_cartel).performClick();
		// The poster click passes only the file name, in the NombreCartel extra.
		assertEquals("cartel2.png", Pruebas.siguiente(conciertos).getStringExtra("NombreCartel"));

		// Past concerts are a separate list reached from the other entry; pagina throws an
		// AssertionError if Sala Antigua has no page.
		Conciertos pasados = abrirDesdeInicio(R.id.img_conciertos_superados);
		assertEquals(1, pestanas(pasados).size());
		pagina(pasados, "Sala Antigua");
	}

	@Test
	public void elCartelQueFaltaSeBajaDelServidorYSeGuarda() throws Exception {
		// preparar's download already saved this poster on external storage; deleting it makes the
		// screen fetch it again.
		File cartel = new File(carteles, "cartel2.png");
		assertTrue(cartel.isFile());
		assertTrue(cartel.delete());
		Conciertos conciertos = abrirDesdeInicio(R.id.img_proximos_conc);
		ImageView imagen = pagina(conciertos, "Teatro del Puerto").findViewById(R.id.img_cartel);
		// Waits for both the drawable and a non-empty file, since the image can be shown before
		// the file is fully written or the other way round.
		Pruebas.esperar(() -> imagen.getDrawable() != null && cartel.length() > 0);
		assertNotNull(imagen.getDrawable());
		assertTrue(cartel.length() > 0);

		// Sin la carpeta de la app se crea entera, y una imagen que no se puede bajar no se guarda
		File carpeta = new File(Environment.getExternalStorageDirectory(), GestorApp.CARPETA_PLUTONICOS);
		for (File f : carteles.listFiles())
			assertTrue(f.delete());
		// Removes the whole app folder, Noticias and Galeria included, so descargarImagen must
		// rebuild the folders before it writes.
		assertTrue(carteles.delete() && new File(carpeta, "Noticias").delete() && new File(carpeta, "Galeria").delete()
				&& carpeta.delete());
		new GestorCom(app).descargarImagen("cartel2.png", GestorApp.CONCIERTO_IMAGEN);
		assertTrue(cartel.length() > 0);
		// A url that cannot be downloaded must leave no file behind.
		new GestorCom(app).descargarImagenEnSD("http://www.carteles.example/Carteles/no_existe.png",
				GestorApp.CARPETA_CONCIERTOS, "no_existe.png");
		assertFalse(new File(carteles, "no_existe.png").exists());
	}

	@Test
	public void sinConciertosSaleElMensajeYRecargarMuestraLasPaginasDeLaMismaLista() throws Exception {
		// An empty array decodes to an empty list rather than null, so the screen must show
		// tv_noConciertos instead of the pages.
		Pruebas.escribir(datos, "conciertos.json", "[]");
		app.descargarConciertos();
		Conciertos vacio = abrirDesdeInicio(R.id.img_proximos_conc);
		assertTrue(vacio.findViewById(R.id.tv_noConciertos).isShown());
		assertFalse(vacio.findViewById(R.id.ll_siConciertos).isShown());

		Pruebas.escribir(datos, "conciertos.json", new String(java.nio.file.Files.readAllBytes(
				new File("stubs/datos/conciertos.json").toPath()), "UTF-8"));
		app.descargarConciertos();
		// The screen that is already open must reload from the broadcast alone, with no new
		// activity.
		app.sendBroadcast(new Intent(GestorApp.ACTION_RECARGAR_DATOS));
		Pruebas.pasar(0);
		assertFalse(vacio.findViewById(R.id.tv_noConciertos).isShown());
		assertTrue(vacio.findViewById(R.id.ll_siConciertos).isShown());
		assertEquals(2, pestanas(vacio).size());
		((ViewPager) vacio.findViewById(R.id.vp_conciertos)).setCurrentItem(1);
		LinearLayout ll = vacio.findViewById(R.id.ll_pestanas_conciertos);
		// After moving to page 1, the selected tab is black and the other one grey.
		assertEquals(0xff000000, ((TextView) ll.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xff969696, ((TextView) ll.getChildAt(0)).getCurrentTextColor());

		Conciertos pasados = abrirDesdeInicio(R.id.img_conciertos_superados);
		// A reload on the past screen must keep its own list of one concert, not switch to the
		// upcoming ones.
		app.sendBroadcast(new Intent(GestorApp.ACTION_RECARGAR_DATOS));
		Pruebas.pasar(0);
		assertEquals(1, pestanas(pasados).size());
		pagina(pasados, "Sala Antigua");
	}

	@Test
	public void recargarMientrasLaSincronizacionEscribeNoRompeLaPantalla() throws Throwable {
		// For three seconds a background thread keeps rewriting news and contacts while the main
		// thread keeps sending reload broadcasts, so reloads overlap with writes.
		Conciertos conciertos = abrirDesdeInicio(R.id.img_proximos_conc);
		Throwable[] fallo = new Throwable[1];
		long fin = System.currentTimeMillis() + 3000;
		Thread sincronizacion = new Thread(() -> {
			try {
				while (System.currentTimeMillis() < fin) {
					app.descargarNoticias();
					app.descargarDatosContacto();
				}
			} catch (Throwable e) {
				fallo[0] = e;
			}
		});
		sincronizacion.start();
		while (sincronizacion.isAlive()) {
			app.sendBroadcast(new Intent(GestorApp.ACTION_RECARGAR_DATOS));
			Pruebas.pasar(0);
		}
		// An exception on another thread would not fail the test by itself, so it is rethrown
		// here.
		if (fallo[0] != null) throw fallo[0];
		assertEquals(2, pestanas(conciertos).size());
	}

	@Test
	public void idConciertoAbreEnEseConcierto() {
		Intent intent = new Intent(app, Conciertos.class);
		intent.putExtra("idConcierto", 3);
		Conciertos conciertos = Pruebas.abrir(intent);
		Pruebas.pasar(50);
		// Concert id 3 must open on pager index 1, its page in the stub data.
		assertEquals(1, ((ViewPager) conciertos.findViewById(R.id.vp_conciertos)).getCurrentItem());
	}

	@Test
	public void elCartelSeMuestraAmpliableDesdeElDispositivoODescargadoYSinNombreSeCierra() throws Exception {
		Intent intent = new Intent(app, Cartel.class);
		intent.putExtra("NombreCartel", "cartel3.png");
		Cartel cartel = Pruebas.abrir(intent);
		// cartel3.png is already on the device, so the drawable is set without any download.
		assertNotNull(((ImageViewZoom) cartel.findViewById(R.id.imgZoom_cartel)).getDrawable());

		File fichero = new File(carteles, "cartel1.png");
		// With cartel1.png deleted, Cartel has to download it and save it again before it shows
		// it.
		assertTrue(fichero.delete());
		intent.putExtra("NombreCartel", "cartel1.png");
		ImageViewZoom zoom = Pruebas.<Cartel>abrir(intent).findViewById(R.id.imgZoom_cartel);
		Pruebas.esperar(() -> zoom.getDrawable() != null && fichero.isFile());
		assertNotNull(zoom.getDrawable());
		assertTrue(fichero.isFile());

		// Without a NombreCartel extra the activity finishes at once.
		assertTrue(Pruebas.abrir(new Intent(app, Cartel.class)).isFinishing());
	}

	private static long milis(String fechaHora) {
		return Util.getDate(fechaHora).getTime();
	}

	@Test
	public void avisarGuardaYProgramaCadaCasillaYDesmarcarLaBorra() throws Exception {
		Conciertos conciertos = abrirDesdeInicio(R.id.img_proximos_conc);
		pagina(conciertos, "Teatro del Puerto").findViewById(R.id.tvImg_avisar).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout casillas = (LinearLayout) shadowOf(dialogo).getView();
		// Three boxes, which the saved times below show are one hour, one day and one week before
		// the concert, in that order.
		assertEquals(3, casillas.getChildCount());
		for (int i = 0; i < 3; i++)
			((CheckBox) casillas.getChildAt(i)).setChecked(true);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pruebas.pasar(0);

		long concierto = milis("2035-06-20 22:30");
		ArrayList<Long> guardadas = new ArrayList<>();
		for (AlarmaObj alarma : new GestorBD(app).leerAlarmas())
			guardadas.add(alarma.getMilisAlarma() / 60000 * 60000);
		assertEquals(java.util.Arrays.asList(concierto - HORA, concierto - DIA, concierto - 7 * DIA), guardadas);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each saved alarm must also be scheduled with the concert action, and no other alarm may
		// carry that action.
		assertEquals(new TreeSet<>(guardadas), avisos(am));

		pagina(conciertos, "Teatro del Puerto").findViewById(R.id.tvImg_avisar).performClick();
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		casillas = (LinearLayout) shadowOf(dialogo).getView();
		for (int i = 0; i < 3; i++)
			assertTrue(((CheckBox) casillas.getChildAt(i)).isChecked());
		((CheckBox) casillas.getChildAt(1)).setChecked(false);
		// Reopening showed every box checked; unchecking only the day box must remove just that
		// alarm, from the table and from AlarmManager.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pruebas.pasar(0);
		assertEquals(2, new GestorBD(app).leerAlarmas().size());
		assertEquals(new TreeSet<>(java.util.Arrays.asList(concierto - HORA, concierto - 7 * DIA)), avisos(am));

		pagina(conciertos, "Teatro del Puerto").findViewById(R.id.tvImg_avisar).performClick();
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		casillas = (LinearLayout) shadowOf(dialogo).getView();
		assertFalse(((CheckBox) casillas.getChildAt(1)).isChecked());
		for (int i = 0; i < 3; i++)
			((CheckBox) casillas.getChildAt(i)).setChecked(false);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pruebas.pasar(0);
		// With every box cleared, no rows remain and no concert alarm is scheduled.
		assertTrue(new GestorBD(app).leerAlarmas().isEmpty());
		assertTrue(avisos(am).isEmpty());
	}

	/** Las horas (al minuto) de las alarmas de aviso programadas */
	private static TreeSet<Long> avisos(AlarmManager am) {
		TreeSet<Long> horas = new TreeSet<>();
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (GestorApp.ACTION_AVISO_CONCIERTO.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				horas.add(a.triggerAtTime / 60000 * 60000);
		return horas;
	}

	@Test
	public void avisarUnConciertoPasadoDaElAviso() {
		Conciertos pasados = abrirDesdeInicio(R.id.img_conciertos_superados);
		pagina(pasados, "Sala Antigua").findViewById(R.id.tvImg_avisar).performClick();
		// A past concert gets a message dialog instead of the check boxes.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Ya no necesitas que te avisemos"));
	}

	@Test
	public void elAvisoQueSaltaNotificaYTrasReiniciarSeVuelveAProgramarSinDuplicarse() throws Exception {
		long aviso = milis("2035-06-19 22:30");
		// programarAviso returns 1 when it schedules. A second call with the same last two
		// arguments replaces the first, so one row remains, with the later time. A time already
		// past returns -1 and stores nothing.
		assertEquals(1, app.programarAviso(aviso, 2, 1));
		assertEquals(1, app.programarAviso(aviso + HORA, 2, 1));
		assertEquals(-1, app.programarAviso(System.currentTimeMillis() - HORA, 2, 0));
		assertEquals(1, new GestorBD(app).leerAlarmas().size());
		assertEquals(aviso + HORA, new GestorBD(app).leerAlarmas().get(0).getMilisAlarma());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling every alarm stands for a reboot; BOOT_COMPLETED must schedule again from the
		// table without adding rows.
		shadowOf(am).getScheduledAlarms().forEach(a -> am.cancel(a.operation));
		new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(aviso + HORA, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
		assertEquals(1, new GestorBD(app).leerAlarmas().size());

		Intent alarma = new Intent(app, MyReceiver.class).setAction(GestorApp.ACTION_AVISO_CONCIERTO).putExtra("idConcierto", 2);
		new MyReceiver().onReceive(app, alarma);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the concert id from the alarm intent, and tapping the
		// notification opens Conciertos on that concert.
		Notification notificacion = shadowOf(nm).getNotification(2);
		assertEquals(app.getString(R.string.entrada_notific), notificacion.tickerText.toString());
		assertEquals(app.getString(R.string.entrada_notific),
				notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(Conciertos.class.getName(), abre.getComponent().getClassName());
		assertEquals(2, abre.getIntExtra("idConcierto", -1));

		// El aviso de un concierto que ya no esta en la tabla notifica igual, sin romper
		new MyReceiver().onReceive(app, alarma.putExtra("idConcierto", 99));
		// Id 99 is not among the concerts, yet notification 99 is still posted and still opens
		// with that id.
		assertEquals(99, shadowOf(shadowOf(nm).getNotification(99).contentIntent).getSavedIntent().getIntExtra("idConcierto", -1));
	}

	@Test
	public void fechasYHorasSeGuardanEnLaBaseDeDatosYLosCartelesDeFueraSeSaltan() throws Exception {
		// A concert with only the required fields, plus a poster path that climbs out of the
		// posters folder.
		Pruebas.escribir(datos, "conciertos.json", "[{\"id\": 7, \"fecha_concierto\": \"2035-01-02\", "
				+ "\"hora_concierto\": \"09:05\", \"imagen_cartel\": \"../../fuera.png\"}]");
		app.descargarConciertos();
		ConciertoObj leido = app.leerConciertos(true).get(0);
		assertEquals("2035-01-02", leido.getFechaStr());
		// Read back through leerConciertos, the date and the time keep their exact strings, and
		// the numeric getters parse them.
		assertEquals("09:05", leido.getHoraStr());
		assertEquals(9, leido.getHora());
		assertEquals(5, leido.getMinuto());
		// The ../../ path must not create fuera.png at the storage root.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fuera.png").exists());
	}
}
