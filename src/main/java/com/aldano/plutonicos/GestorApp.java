/*
 * Application subclass that builds one communication helper, one database helper and one JSON
 * helper and lends them to the screens through its public methods. onCreate prepares folders under
 * external storage and the local tables, schedules the next daily sync, installs a crash handler
 * and opens the "configuracion" preferences. Server data follows one path: a request key goes to
 * gestorCom.descargarDatos, gestorJSON decodes the reply, gestorBD stores it, and images are then
 * fetched into a per-kind folder, but only when their name resolves inside that folder. Concert
 * reminders are set with AlarmManager to MyReceiver and also stored in the database, so they can
 * be scheduled again later. Seen videos, seen albums and dismissed explanations live in the
 * preferences.
 */
package com.aldano.plutonicos;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GestorApp extends Application {
	private static final String TAG = "GestorApp";
	public static final boolean VERSION_FINAL = true;
	private static final boolean ACTIVAR_REGISTRO_GCM = true;
	private static final boolean ENVIAR_ERRORES = true;

	/**
	 * Relative paths joined to the external storage root. Each ends in a separator, so a file name
	 * can be appended directly by string concatenation.
	 */
	public static final String CARPETA_PLUTONICOS = "/Plutonicos/";
	public static final String CARPETA_CONCIERTOS = "/Plutonicos/Conciertos/";
	public static final String CARPETA_NOTICIAS = "/Plutonicos/Noticias/";
	public static final String CARPETA_GALERIA = "/Plutonicos/Galeria/";
	public static final String MENSAJE = "Mensaje";

	/**
	 * Request keys passed to gestorCom.descargarDatos to say which server data set is wanted.
	 */
	private static final String GET_CONCIERTOS = "GET_CONCIERTOS";
	private static final String GET_ULTIMO_CONCIERTO = "GET_ULTIMO_CONCIERTO";
	private static final String GET_NOTICIAS = "GET_NOTICIAS";
	private static final String GET_ULTIMA_NOTICIA = "GET_ULTIMA_NOTICIA";
	private static final String GET_VIDEOS = "GET_VIDEOS";
	private static final String GET_ALBUMES = "GET_ALBUMES";
	private static final String GET_FOTOS_ALBUM = "GET_FOTOS_ALBUM";
	private static final String GET_CONTACTO = "GET_CONTACTO";

	public static final String ACTION_MOSTRAR_TOSTADA = "ActionMostrarTostada";
	public static final String ACTION_SINCRONIZAR = "ActionSincronizar";
	public static final String ACTION_AVISO_CONCIERTO = "ActionAvisoConcierto";
	public static final String ACTION_MOSTRAR_DIALOG = "ActionMostrarDialog";
	/**
	 * Request code of the daily sync PendingIntent. Concert reminders use idConcierto * 3 +
	 * tipoAviso instead.
	 */
	public static final int REQUEST_SINCRONIZAR = -1;
	/**
	 * Image kinds, also used as notification ids in lanzarNotificacionNuevosDatos and as the
	 * switch cases there.
	 */
	public static final int CONCIERTO_IMAGEN = 0;
	public static final int NOTICIA_IMAGEN = 1;
	public static final String ACTION_RECARGAR_DATOS = "ActionRecargarDatos";
	/** Solo la app (su firma) envia y recibe sus eventos: los de otra app no llegan a las pantallas */
	public static final String PERMISO_EVENTOS = "com.aldano.plutonicos.permission.EVENTOS";
	private static final String FICHERO_STACKTRACE = "stacktrace.txt";
	public static final String EXPLIC_CONCIERTOS = "ExplicConciertos";
	public static final String EXPLIC_CONTACTO = "ExplicContacto";
	public static final String EXPLIC_NOSOTROS = "ExplicNosotros";
	public static final String EXPLIC_SD_CARD = "ExplicSDCard";

	/**
	 * Preference keys holding newline-joined lists of album names and video ids already seen.
	 */
	private static final String ALBUMES_VISTOS = "albumesVistos";

	private static final String IDS_VISTAS = "idsVistas";
	private boolean comprobandoNuevasNoticias;
	/** para evitar comprobar conciertos a cada rato */
	private boolean comprobandoActualizaciones;

	/**
	 * Assigned last in onCreate, so the seen-item and explanation methods only work once onCreate
	 * has finished.
	 */
	private SharedPreferences settings;

	private Context contexto;
	private GestorBD gestorBD;
	private GestorCom gestorCom;
	private GestorJSON gestorJSON;

	@Override
	public void onCreate() {
		super.onCreate();
		contexto = getApplicationContext();
		Log.i(TAG, "onCreate Application");

		gestorCom = new GestorCom(contexto);
		gestorBD = new GestorBD(contexto);
		gestorJSON = new GestorJSON();

		// Parent folder first: mkdir creates one level only, so the subfolders below would fail
		// without it.
		File carpeta = new File(Environment.getExternalStorageDirectory(),
				CARPETA_PLUTONICOS);
		if (!carpeta.isDirectory())
			carpeta.mkdir();

		carpeta = new File(Environment.getExternalStorageDirectory(),
				CARPETA_CONCIERTOS);
		if (!carpeta.isDirectory())
			carpeta.mkdir();

		carpeta = new File(Environment.getExternalStorageDirectory(),
				CARPETA_NOTICIAS);
		if (!carpeta.isDirectory())
			carpeta.mkdir();

		carpeta = new File(Environment.getExternalStorageDirectory(),
				CARPETA_GALERIA);
		if (!carpeta.isDirectory())
			carpeta.mkdir();

		// Tables are created here, at startup, before any download or reminder method reads or
		// writes them.
		gestorBD.crearTablaConciertos();
		gestorBD.crearTablaEnlaces();
		gestorBD.crearTablaNoticias();
		gestorBD.crearTablaContactos();

		programarSincronizacionDiaSig();
		
		Thread.setDefaultUncaughtExceptionHandler(
				new CustomExceptionHandler(getApplicationContext(), null, null));
		
		settings = getSharedPreferences("configuracion", Context.MODE_PRIVATE);
	}

	/**
	 * Schedules a single wake-up broadcast to MyReceiver tomorrow at 20:00. Called at 10:15:30 on
	 * the 3rd, it fires on the 4th at 20:00:30, since seconds and milliseconds keep their current
	 * values. FLAG_CANCEL_CURRENT with the fixed request code replaces an earlier pending sync, so
	 * only one is ever queued.
	 */
	private void programarSincronizacionDiaSig() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, MyReceiver.class);
		intent.setAction(ACTION_SINCRONIZAR);
		PendingIntent pi = PendingIntent.getBroadcast(this, REQUEST_SINCRONIZAR,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		Log.i(TAG, "Siguiente sincronizacion programada para: "
				+ new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
						.format(new Date(calendar.getTimeInMillis())));
	}

	/**
	 * Runs on the calling thread and does network and disk work, so callers use it from background
	 * tasks. Returns without touching the database when decoding gives null.
	 */
	public void descargarConciertos() {
		String jsonConciertos = gestorCom.descargarDatos(GET_CONCIERTOS, null);
		ArrayList<ConciertoObj> conciertos = gestorJSON
				.decodeConciertos(jsonConciertos);
		if (conciertos == null)
			return;
		gestorBD.insertarConciertos(conciertos);

		File carpetaConciertos = new File(Environment
				.getExternalStorageDirectory().getPath() + CARPETA_CONCIERTOS);
		// Downloads only posters not yet on disk. Names that resolve outside the concerts folder
		// are skipped.
		for (int i = 0; i < conciertos.size(); i++) {
			File imagen = new File(Environment.getExternalStorageDirectory()
					.getPath() + CARPETA_CONCIERTOS
					+ conciertos.get(i).getImagen_cartel());
			if (!dentroDeCarpeta(carpetaConciertos, imagen))
				continue;
			if (!imagen.isFile())
				gestorCom.descargarImagen(conciertos.get(i).getImagen_cartel(),
						CONCIERTO_IMAGEN);
		}
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. The trailing separator
	 * stops a sibling such as "/Plutonicos/Conciertos2/x" from matching "/Plutonicos/Conciertos".
	 * A name like "../../x.jpg" resolves outside and gives false. An IOException also gives false,
	 * so the file is skipped.
	 */
	private static boolean dentroDeCarpeta(File carpeta, File fichero) {
		try {
			String rutaCarpeta = carpeta.getCanonicalPath() + File.separator;
			return fichero.getCanonicalPath().startsWith(rutaCarpeta);
		} catch (IOException e) {
			return false;
		}
	}

	/** comprobar nuevos conciertos y noticias */
	public void comprobarNuevosDatos() {
		// The flag stops overlapping checks. It is set here on the calling thread and cleared in
		// onPostExecute, on the main thread.
		if (comprobandoActualizaciones)
			return;
		comprobandoActualizaciones = true;
		Log.i(TAG, "Comprobando nuevos conciertos");

		new AsyncTask<Void, Void, Integer[]>() {
			@Override
			protected Integer[] doInBackground(Void... params) {
				// Slot 0 marks new concerts and slot 1 new news; 1 means new and 0 means nothing
				// new.
				Integer valores[] = new Integer[2];
				/** una posicion para los conciertos y otra para las noticias */
				
				valores[0] = valores[1] = 0;
				int idUltimoConcierto = -1;
				try {
					String resultado = gestorCom.descargarDatos(
							GET_ULTIMO_CONCIERTO, null);
					// A reply that is not a number leaves -1, and -1 is never above a local id, so
					// no notification follows.
					idUltimoConcierto = Integer.parseInt(resultado);
				} catch (Exception e) {
					// no hacer nada
				}

				int idLocalConcierto = gestorBD.leerIdUltimaFila(GestorBD.TABLA_CONCIERTOS);
				if (idLocalConcierto == -1)
					Log.e(TAG, "Cuidado! idUltimoConcierto local es -1");
				Log.i(TAG, "idLocal: " + idLocalConcierto);
				// New only when the server's newest id is above the local one. Local 12 and server
				// 15 set the concert slot to 1.
				if (idLocalConcierto < idUltimoConcierto) valores[0] = 1;

				// The ids are compared before this download. After it, the local table would
				// already hold the new rows and the check would always fail.
				descargarConciertos();
				// The permission limits delivery to receivers that hold PERMISO_EVENTOS, so open
				// screens reload after each data set is stored.
				sendBroadcast(new Intent(ACTION_RECARGAR_DATOS), PERMISO_EVENTOS);

				/** comprobar si hay nuevas noticias */
				int idUltimaNoticia = -1;
				try {
					String resultado = gestorCom.descargarDatos(
							GET_ULTIMA_NOTICIA, null);
					idUltimaNoticia = Integer.parseInt(resultado);
				} catch (Exception e) {
					// no hacer nada
				}

				int idLocal = gestorBD.leerIdUltimaFila(GestorBD.TABLA_NOTICIAS);
				if (idLocal == -1)
					Log.e(TAG, "Cuidado! idLocal es -1");
				Log.i(TAG, "idLocal: " + idLocal);
				if (idLocal < idUltimaNoticia) valores[1] = 1;

				descargarNoticias();
				sendBroadcast(new Intent(ACTION_RECARGAR_DATOS), PERMISO_EVENTOS);
				descargarDatosContacto();

				return valores;
			}

			@Override
			protected void onPostExecute(Integer[] valores) {
				comprobandoActualizaciones = false;
				if (valores[0] == 1)
					lanzarNotificacionNuevosDatos(CONCIERTO_IMAGEN);
				if (valores[1] == 1)
					// la notificacion de noticias se retrasa para no solaparse
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lanzarNotificacionNuevosDatos(NOTICIA_IMAGEN);
						}
					}, 20000);
			}
		}.execute();
	}

	/**
	 * Unlike comprobarNuevosDatos, it finds new data by reading the last local row id before and
	 * after each download, with no server id query. It reports through Util.tostadaEnActivity, not
	 * a notification, and has no guard flag.
	 */
	public void sincronizarDatos() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				int idUltimoConcierto = gestorBD.leerIdUltimaFila(GestorBD.TABLA_CONCIERTOS);
				descargarConciertos();
				if (gestorBD.leerIdUltimaFila(GestorBD.TABLA_CONCIERTOS) > idUltimoConcierto)
					Util.tostadaEnActivity(contexto,
							contexto.getString(R.string.nuevos_conciertos_notif));

				int idUltimaNoticia = gestorBD.leerIdUltimaFila(GestorBD.TABLA_NOTICIAS);
				descargarNoticias();
				if (gestorBD.leerIdUltimaFila(GestorBD.TABLA_NOTICIAS) > idUltimaNoticia)
					Util.tostadaEnActivity(contexto,
							contexto.getString(R.string.nuevas_noticias_notif));
				return null;
			}
		}.execute();
	}

	public void descargarNoticias() {
		String jsonNoticias = gestorCom.descargarDatos(GET_NOTICIAS, null);
		ArrayList<NoticiaObj> noticias = gestorJSON
				.decodeNoticias(jsonNoticias);
		if (noticias == null)
			return;
		gestorBD.insertarNoticias(noticias);
		Log.i(TAG, "noticias BD: " + gestorBD.leerNoticias().toString());

		File carpetaNoticias = new File(Environment
				.getExternalStorageDirectory().getPath() + CARPETA_NOTICIAS);
		for (int i = 0; i < noticias.size(); i++) {
			File imagen = new File(Environment.getExternalStorageDirectory()
					.getPath() + CARPETA_NOTICIAS
					+ noticias.get(i).getImagen_noticia());
			if (!dentroDeCarpeta(carpetaNoticias, imagen))
				continue;
			if (!imagen.isFile())
				gestorCom.descargarImagen(noticias.get(i).getImagen_noticia(),
						NOTICIA_IMAGEN);
		}

	}

	/**
	 * A null network info means no active network, so the method returns false. Otherwise it
	 * reports isAvailable.
	 */
	public boolean hayConexion() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();

		if (active != null) return active.isAvailable();

		return false;
	}

	/** metodos BD */

	public ArrayList<ConciertoObj> leerConciertos(boolean soloProximos) {
		return gestorBD.leerConciertos(soloProximos);
	}

	public ArrayList<NoticiaObj> leerNoticias() {
		return gestorBD.leerNoticias();
	}

	/**
	 * Returns -1 without scheduling when the time has already passed, and 1 otherwise. The
	 * PendingIntent is keyed by idConcierto and tipoAviso, so each reminder of a concert stays
	 * pending on its own, and FLAG_CANCEL_CURRENT replaces only the same reminder.
	 */
	public int programarAviso(long milis, int idConcierto, int tipoAviso) {
		/** La alarma ya ha pasado, no se programa un aviso */
		if (milis < System.currentTimeMillis()) return -1;

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, MyReceiver.class);
		intent.setAction(ACTION_AVISO_CONCIERTO);
		intent.putExtra("idConcierto", idConcierto);
		// The request code keeps reminders of one concert apart. Concert 5 with tipoAviso 1 gives
		// 16, and with tipoAviso -1 gives 14.
		PendingIntent pi = PendingIntent.getBroadcast(this, idConcierto * 3 + tipoAviso, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, milis, pi);

		Log.i(TAG, "Siguiente aviso de concierto programado para: "
				+ new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
						.format(new Date(milis)));

		// tipoAviso -1 schedules without writing a row. A stored alarm written again is updated,
		// not duplicated (see insertarAlarmaConcierto).
		if (tipoAviso != -1) {
			/** actualizar alarmas programadas */
			AlarmaObj alarma = new AlarmaObj(0, idConcierto, tipoAviso, milis);
			gestorBD.insertarAlarmaConcierto(alarma);
		}
		return 1;
	}

	/**
	 * The database row goes first. The PendingIntent is then rebuilt with the same action,
	 * component and request code as in programarAviso, so AlarmManager.cancel matches the
	 * scheduled one.
	 */
	public void desprogramarAviso(int idConcierto, int tipoAviso) {
		gestorBD.borrarAlarmaConcierto(idConcierto, tipoAviso);

		Intent intent = new Intent(this, MyReceiver.class);
		intent.setAction(ACTION_AVISO_CONCIERTO);
		intent.putExtra("idConcierto", idConcierto);
		PendingIntent pi = PendingIntent.getBroadcast(this, idConcierto * 3 + tipoAviso, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	/**
	 * Delegates to gestorBD. Whatever that method returns for a reminder it does not store is
	 * passed through unchanged.
	 */
	public long getMilisAlarma(int idConcierto, int tipoAviso) {
		return gestorBD.leerAlarmaConcierto(idConcierto, tipoAviso);
	}

	/** programar todas las alarmas tras reiniciar, o una nueva entrada */
	public void programarTodasAlarmas() {
		ArrayList<AlarmaObj> alarmas = gestorBD.leerAlarmas();
		if (alarmas != null)
			for (int i = 0; i < alarmas.size(); i++) {
				AlarmaObj alarma = alarmas.get(i);
				programarAviso(alarma.getMilisAlarma(),
						alarma.getIdConcierto(), alarma.getPosicDialog());
			}
	}

	/**
	 * Sound and vibration start first, on their own task, while the notification is built.
	 */
	protected void lanzarNotificacion(int idConcierto) {
		vibracionYSonido();

		// look up the notification manager server
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// An id of -1 means the newest concert in the table.
		if (idConcierto == -1)
			idConcierto = gestorBD.leerIdUltimaFila(GestorBD.TABLA_CONCIERTOS);

		ConciertoObj concierto = gestorBD.leerConcierto(idConcierto);

		if (concierto == null)
			Log.e(TAG, "Atencion! No se ha encontrado concierto con id: "
					+ idConcierto);

		CharSequence from = getString(R.string.entrada_notific);
		long when = System.currentTimeMillis();
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_app_blanco)
				.setTicker(from).setWhen(when).setContentTitle(getString(R.string.app_name))
				.setContentText(from).build();
		// FLAG_INSISTENT makes the sound repeat until the user responds; FLAG_AUTO_CANCEL clears
		// the notification when tapped.
		notif.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;

		// The tap opens Conciertos with the concert id as an extra.
		Intent intent = new Intent(contexto, Conciertos.class);
		intent.putExtra("idConcierto", idConcierto);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notif.contentIntent = pendingIntent;

		// The id asked for, since a concert gone from the table (null above) still has its reminder.
		nm.notify(idConcierto, notif);
	}

	/**
	 * The notification id is the kind (0 or 1), so a newer notice of the same kind replaces the
	 * older one, while concerts and news can show side by side.
	 */
	private void lanzarNotificacionNuevosDatos(int tipo) {
		vibracionYSonido();

		// look up the notification manager server
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = null;
		String mensaje = "";

		switch (tipo) {
		case CONCIERTO_IMAGEN:
			intent = new Intent(contexto, Conciertos.class);
			mensaje += getString(R.string.nuevos_conciertos_notif);
			break;
		case NOTICIA_IMAGEN:
			intent = new Intent(contexto, Noticias.class);
			mensaje += getString(R.string.nuevas_noticias_notif);
			break;
		}

		CharSequence from = mensaje;
		long when = System.currentTimeMillis();
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_app_blanco)
				.setTicker(from).setWhen(when).setContentTitle(getString(R.string.app_name))
				.setContentText(from).build();
		notif.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notif.contentIntent = pendingIntent;
		nm.notify(tipo, notif);
	}

	/**
	 * Silent mode does nothing. Vibrate mode vibrates only. Normal mode plays the default
	 * notification sound and then vibrates.
	 */
	private void vibracionYSonido() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int mode = manager.getRingerMode();
				switch (mode) {
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern waits 0 ms and then alternates 300 ms on and 150 ms off, for
					// three pulses in 1 200 ms. Repeat index -1 plays it once.
					vibrator.vibrate(new long[] { 0, 300, 150, 300, 150, 300 },
							-1);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					Uri notificationSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					RingtoneManager.getRingtone(getApplicationContext(),
							notificationSound).play();

					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 0, 300, 150, 300, 150, 300 },
							-1);
					break;
				}

				return null;
			}
		}.execute();
	}

	public NoticiaObj leerNoticia(int idNoticia) {
		return gestorBD.leerNoticia(idNoticia);
	}

	/**
	 * Blocking network call. It returns whatever decodeVideos makes of the reply.
	 */
	public ArrayList<String> getEnlacesVideos() {
		String jsonVideos = gestorCom.descargarDatos(GET_VIDEOS, null);
		Log.i(TAG, "jsonVideos: " + jsonVideos);
		return gestorJSON.decodeVideos(jsonVideos);
	}

	public boolean isVideoVisto(String idVideo) {
		// The stored list is split on newlines and compared exactly. Because setVideoVisto adds a
		// leading newline, the first element is an empty string.
		String videosVistas[] = settings.getString(IDS_VISTAS, "").split("\n");
		for (int i = 0; i < videosVistas.length; i++)
			if (videosVistas[i].equals(idVideo)) return true;

		return false;
	}

	/**
	 * Appends "\n" plus the id without checking for it first, so marking a video twice stores it
	 * twice. The read-modify-write is not synchronized across threads.
	 */
	public void setVideoVisto(String idVideo) {
		String videosVistas = settings.getString(IDS_VISTAS, "");
		videosVistas += "\n" + idVideo;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(IDS_VISTAS, videosVistas);
		editor.commit();
	}

	/**
	 * Same newline list scheme as isVideoVisto, under ALBUMES_VISTOS.
	 */
	public boolean isAlbumVisto(String album) {
		String albumesVistos[] = settings.getString(ALBUMES_VISTOS, "").split(
				"\n");
		for (int i = 0; i < albumesVistos.length; i++)
			if (albumesVistos[i].equals(album)) return true;

		return false;
	}

	public void setAlbumVisto(String album) {
		String albumesVistos = settings.getString(ALBUMES_VISTOS, "");
		albumesVistos += "\n" + album;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ALBUMES_VISTOS, albumesVistos);
		editor.commit();
	}

	/**
	 * Fetches the thumbnail bitmap and the info page for one video id. Any exception in either
	 * step returns null instead of a half-filled object.
	 */
	public VideoObj getVideoInfo(String idVideo) {
		try {
			VideoObj video = new VideoObj();
			video.setId(idVideo);
			video.setImagen(gestorCom.getBitmapFromURL(Util
					.getUrlImagenYoutube(idVideo)));
			String datosInfo = gestorCom.getDatosDeUrl(
					Util.getUrlInfoYoutube(idVideo));
			String titulo = gestorJSON.decodeTituloVideo(datosInfo);
			video.setTitulo(titulo);
			return video;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<String> getAlbumes() {
		String datosAlbumes = gestorCom.descargarDatos(GET_ALBUMES, null);
		return gestorJSON.decodeAlbumes(datosAlbumes);
	}

	/**
	 * The album name travels as the second argument of descargarDatos. The raw reply is logged
	 * before decoding.
	 */
	public ArrayList<String> getFotosAlbum(String album) {
		String datosFotos = gestorCom.descargarDatos(GET_FOTOS_ALBUM, album);
		Log.i(TAG, datosFotos);

		return gestorJSON.decodeFotosAbum(datosFotos);
	}

	/**
	 * Returns -1 when the album folder escapes the gallery folder, or when the file escapes the
	 * album folder. For example, album "../x" is rejected. 0 only means the download was started;
	 * it says nothing about whether it succeeded.
	 */
	public Integer descargarFoto(String album, String fichero) {
		File galeria = new File(Environment.getExternalStorageDirectory(),
				CARPETA_GALERIA);
		File carpeta = new File(Environment.getExternalStorageDirectory(),
				CARPETA_GALERIA + album);
		if (!dentroDeCarpeta(galeria, carpeta)
				|| !dentroDeCarpeta(carpeta, new File(carpeta, fichero)))
			return -1;
		if (!carpeta.isDirectory())
			carpeta.mkdir();

		// The "Carteles" album uses its own server path; every other album uses its name under the
		// gallery path.
		if (album.equals("Carteles"))
			gestorCom.descargarFichero(
					"http://www.app-server.example/app/Carteles//",
					CARPETA_GALERIA + album, fichero);
		else
			gestorCom.descargarFichero(
					"http://www.app-server.example/app/galeria/" + album
							+ "/", CARPETA_GALERIA + album, fichero);

		return 0;
	}

	public boolean enviarMensajeContacto(String nombre, String telf,
			String mensaje, String motivo) {
		return gestorCom.enviarMensajeContacto(nombre, telf,
				mensaje, motivo);
	}

	/**
	 * Downloads, decodes and stores the contact data on the calling thread. Unlike the concert and
	 * news downloads, it does not return early on null.
	 */
	public void descargarDatosContacto() {
		String jsonContacto = gestorCom.descargarDatos(GET_CONTACTO, null);
		ArrayList<ContactoObj> contactos = gestorJSON
				.decodeContactos(jsonContacto);
		gestorBD.insertarContactos(contactos);
	}

	public ArrayList<ContactoObj> getContactos() {
		return gestorBD.leerContactos();
	}

	/**
	 * Walks stored concerts and then stored news, building each image path the same way the
	 * downloads do. Names that resolve outside the folder are skipped.
	 */
	public void borrarImgsInnecesarias() {
		ArrayList<ConciertoObj> conciertos = gestorBD.leerConciertos(false);
		File carpetaConciertos = new File(Environment
				.getExternalStorageDirectory().getPath() + CARPETA_CONCIERTOS);
		for (int i = 0; i < conciertos.size(); i++) {
			File imagen = new File(Environment.getExternalStorageDirectory()
					.getPath() + CARPETA_CONCIERTOS
					+ conciertos.get(i).getImagen_cartel());
			if (!dentroDeCarpeta(carpetaConciertos, imagen))
				continue;
			if (!imagen.isFile())
				imagen.delete();
		}
		
		ArrayList<NoticiaObj> noticias = gestorBD.leerNoticias();
		File carpetaNoticias = new File(Environment
				.getExternalStorageDirectory().getPath() + CARPETA_NOTICIAS);
		for (int i = 0; i < noticias.size(); i++) {
			File imagen = new File(Environment.getExternalStorageDirectory()
					.getPath() + CARPETA_NOTICIAS
					+ noticias.get(i).getImagen_noticia());
			if (!dentroDeCarpeta(carpetaNoticias, imagen))
				continue;
			if (!imagen.isFile())
				imagen.delete();
		}
	}
	
	/**
	 * Returns the value of the first contact whose type is exactly "correo", or an empty string
	 * when there is none.
	 */
	public String getCorreoPlutonicos(){
		ArrayList<ContactoObj> contactos = getContactos();
		for(int i=0;i<contactos.size();i++){
			ContactoObj contacto = contactos.get(i);
			if(contacto.getTipoContacto().equals("correo"))
				return contacto.getValor();
		}
		return "";
	}

//@formatter:off
	public void setUrlBitmap(final String url_imagen, final ImageView img_cartel) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return gestorCom.getBitmapFromURL(url_imagen);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				img_cartel.setImageBitmap(bitmap);
			}
		}.execute();
	}

	/**
	 * Any kind other than NOTICIA_IMAGEN goes to the concerts folder. The path check runs before
	 * the download, and a name outside the folder downloads nothing.
	 */
	public void descargarImagen(final String nombreFichero, final int tipoImagen) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				String subcarpeta = tipoImagen == NOTICIA_IMAGEN
						? CARPETA_NOTICIAS : CARPETA_CONCIERTOS;
				File carpeta = new File(Environment
						.getExternalStorageDirectory().getPath() + subcarpeta);
				File imagen = new File(Environment
						.getExternalStorageDirectory().getPath() + subcarpeta
						+ nombreFichero);
				if (!dentroDeCarpeta(carpeta, imagen))
					return null;
				gestorCom.descargarImagen(nombreFichero, tipoImagen);
				return null;
			}
		}.execute();
	}
	
	/**
	 * Stores false under the EXPLIC_* key, so isExplic reports that explanation as closed from now
	 * on.
	 */
	public void cerrarExplic(String explicEnvio) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(explicEnvio, false);
		editor.commit();
	}

	/**
	 * Defaults to true, so every explanation shows until cerrarExplic closes it.
	 */
	public boolean isExplic(String explicEnvio) {
		return settings.getBoolean(explicEnvio, true);
	}
	
	/**
	 * Reads this package's own flags. A NameNotFoundException leaves the result false.
	 */
	public boolean isAppOnSdCard() {
		boolean isOnSd = false;
		PackageManager pkgm = getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = pkgm.getPackageInfo("com.aldano.plutonicos", 0);
			isOnSd = (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isOnSd;
	}
//@formatter:on
}
