/*
 * Covers GestorApp's background work: the data check started at launch or by the splash, the daily
 * alarm and its receiver-to-service path, the notifications and toasts for new concerts and news,
 * the broadcast messages shown on whichever screen is in front, and the crash handler. preparar
 * registers a receiver that counts ACTION_RECARGAR_DATOS broadcasts. esperarComprobacion uses that
 * count, together with the stored contacts, to know when a check has finished.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** La comprobacion de la Splash, la sincronizacion diaria, el informe de fallos y los mensajes. */
@RunWith(RobolectricTestRunner.class)
public class GestorAppTest {
	private File datos;
	private GestorApp app;
	private NotificationManager nm;
	/**
	 * Incremented on the main looper by the receiver from preparar; reset by a test before it
	 * starts a second check.
	 */
	private int recargas;

	@Before
	public void preparar() throws Exception {
		datos = Pruebas.servidor();
		app = Pruebas.app();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				recargas++;
			}
		}, new IntentFilter(GestorApp.ACTION_RECARGAR_DATOS));
	}

	/** Espera a que acabe la comprobacion, que lo ultimo que guarda son los contactos */
	private void esperarComprobacion() throws InterruptedException {
		// Two reload broadcasts plus two stored contacts mark a finished check.
		Pruebas.esperar(() -> recargas == 2 && app.getContactos() != null && app.getContactos().size() == 2);
		// The short sleeps with looper advances let work still posted after the contacts are saved
		// finish before the assertions run.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			Pruebas.pasar(10);
		}
	}

	@Test
	public void laComprobacionGuardaLosDatosYNotificaLoNuevo() throws Exception {
		// Two calls in a row still end with exactly two reload broadcasts, as asserted below.
		app.comprobarNuevosDatos();
		app.comprobarNuevosDatos();
		esperarComprobacion();
		assertEquals(2, recargas);
		// The three concerts are split across the two lists selected by the boolean flag, so only
		// their sum is fixed.
		assertEquals(3, app.leerConciertos(true).size() + app.leerConciertos(false).size());
		assertEquals(2, app.leerNoticias().size());
		assertEquals("banda@plutonicos.example", app.getCorreoPlutonicos());

		assertEquals(app.getString(R.string.nuevos_conciertos_notif),
				shadowOf(nm).getNotification(GestorApp.CONCIERTO_IMAGEN).tickerText.toString());
		// The news notification is not posted together with the concert one; it only appears after
		// the clock has moved 20 s.
		assertNull(shadowOf(nm).getNotification(GestorApp.NOTICIA_IMAGEN));
		Pruebas.pasar(20000);
		Notification noticias = shadowOf(nm).getNotification(GestorApp.NOTICIA_IMAGEN);
		assertEquals(app.getString(R.string.nuevas_noticias_notif), noticias.tickerText.toString());
		assertEquals("Plutonicos", noticias.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.nuevas_noticias_notif),
				noticias.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Noticias.class.getName(), shadowOf(shadowOf(nm).getNotification(GestorApp.NOTICIA_IMAGEN)
				.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sinNadaNuevoOSinPoderLeerNoSeNotifica() throws Exception {
		// With both downloads done beforehand, the check finds nothing new and must post nothing.
		app.descargarConciertos();
		app.descargarNoticias();
		app.comprobarNuevosDatos();
		esperarComprobacion();
		Pruebas.pasar(20000);
		assertEquals(0, shadowOf(nm).size());

		// With both server files gone and the stored concerts emptied, the check cannot read
		// anything and still must not notify.
		assertTrue(new File(datos, "conciertos.json").delete());
		assertTrue(new File(datos, "noticias.json").delete());
		recargas = 0;
		new GestorBD(app).insertarConciertos(new java.util.ArrayList<ConciertoObj>());
		app.comprobarNuevosDatos();
		esperarComprobacion();
		Pruebas.pasar(20000);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void laSincronizacionDiariaSeProgramaALas20DelDiaSiguienteYComprueba() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm already exists here, so it is scheduled as the app starts, with no call from
		// the test.
		ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(am).getNextScheduledAlarm();
		Intent intent = shadowOf(alarma.operation).getSavedIntent();
		assertEquals(GestorApp.ACTION_SINCRONIZAR, intent.getAction());
		Calendar hora = Calendar.getInstance();
		hora.setTimeInMillis(alarma.triggerAtTime);
		Calendar manana = Calendar.getInstance();
		// The trigger must fall on tomorrow's day of the year, at exactly 20:00.
		manana.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(manana.get(Calendar.DAY_OF_YEAR), hora.get(Calendar.DAY_OF_YEAR));
		assertEquals(20, hora.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, hora.get(Calendar.MINUTE));

		// Delivering the alarm's intent straight to MyReceiver starts SincronizacionService;
		// creating that service runs the same check, which esperarComprobacion waits for.
		new MyReceiver().onReceive(app, intent);
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(SincronizacionService.class.getName(), servicio.getComponent().getClassName());
		Robolectric.buildService(SincronizacionService.class, servicio).create();
		esperarComprobacion();
		assertEquals(2, app.leerNoticias().size());
	}

	@Test
	public void laSplashQueSeDejaYSeVuelveAVerPasaAlMenu() throws Exception {
		ActivityController<Splash> control = Robolectric.buildActivity(Splash.class).setup();
		// The splash is paused and resumed before getting window focus, and it must still move on
		// to Principal.
		control.pause().resume().windowFocusChanged(true);
		Pruebas.esperar(() -> control.get().isFinishing());
		assertEquals(Principal.class.getName(), Pruebas.siguiente(control.get()).getComponent().getClassName());
		// Waits for the check the splash started, so it finishes inside this test.
		esperarComprobacion();
	}

	@Test
	public void sincronizarAvisaConTostadasDeLoNuevoEnLaPantallaDelante() throws Exception {
		ActivityController<Plufanicos> control = Pruebas.controlar(new Intent(app, Plufanicos.class));
		app.sincronizarDatos();
		// With Plufanicos in front, a sync shows exactly two toasts, the news one last.
		Pruebas.esperar(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.nuevas_noticias_notif), ShadowToast.getTextOfLatestToast());

		// Once the screen is paused, a second sync adds no toast; the sleep and pasar give the
		// background work time to finish first.
		control.pause();
		app.sincronizarDatos();
		Thread.sleep(500);
		Pruebas.pasar(100);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void losMensajesSeMuestranEnLaPantallaDelante() throws Exception {
		Pruebas.abrir(Principal.class);
		Util.tostadaEnActivity(app, "Hola desde Principal");
		Util.dialogEnActivity(app, "Aviso en Principal");
		Pruebas.pasar(0);
		assertEquals("Hola desde Principal", ShadowToast.getTextOfLatestToast());
		assertEquals("Aviso en Principal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Pruebas.abrir(Plufanicos.class);
		Util.dialogEnActivity(app, "Aviso en Plufanicos");
		Pruebas.pasar(0);
		// In front of Plufanicos, the message uses the app's own AlertDialogPlutonico rather than
		// a plain alert.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialogPlutonico);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Los de otra app no se muestran
		PackageInfo otra = new PackageInfo();
		otra.packageName = "com.otra.app";
		otra.applicationInfo = new ApplicationInfo();
		otra.applicationInfo.packageName = otra.packageName;
		// The fake package gives a context whose broadcast comes from another app. It is ignored,
		// so the latest toast is still the one from Principal.
		shadowOf(app.getPackageManager()).installPackage(otra);
		app.createPackageContext(otra.packageName, 0).sendBroadcast(
				new Intent(GestorApp.ACTION_MOSTRAR_TOSTADA).putExtra(GestorApp.MENSAJE, "De otra app"));
		Pruebas.pasar(0);
		assertEquals("Hola desde Principal", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unFalloAbreElCorreoConLaTrazaYLlegaAlManejadorAnterior() {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] recibido = new Throwable[1];
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> recibido[0] = e);
			app.onCreate();
			RuntimeException fallo = new RuntimeException("fallo de prueba");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), fallo);
			Intent correo = shadowOf(app).getNextStartedActivity();
			assertNotNull(correo);
			// The crash opens a mail intent whose text contains the exception message, and the
			// same exception reaches the previous handler.
			assertEquals("mailto:errores@soporte.example", correo.getDataString());
			assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("fallo de prueba"));
			assertSame(fallo, recibido[0]);
		} finally {
			// Restored in finally so that a failed assertion does not leave the handler replaced
			// for other tests.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
