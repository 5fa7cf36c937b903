/*
 * Static helpers shared across the app: intent extra keys, and parsing "yyyy-MM-dd" dates and
 * "HH:mm" times, including packing them into ints such as yyyyMMdd and HHmm and back. Other
 * helpers check network availability, read a stream into a String and show toasts. Toast and
 * dialog requests reach activities as broadcasts under GestorApp.PERMISO_EVENTOS. YouTube video
 * ids are taken from watch links and used to build image and info URLs.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	private static final String TAG = "Util";
	public static final String PROXIMOS_CONCIERTOS = "ProximosConciertos";
	public static final String EXTRA_BIOGRAFIA = "ExtraBiografia";
	public static final String NOMBRE_PRODUCTO = "NombreProducto";
	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
    public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    
	/**
	 * Selectors for get(); DIA, MES and ANO need a dashed date, HORA and MINUTO a colon time.
	 */
	public static final int DIA = 0;
	public static final int MES = 1;
	public static final int ANO = 2;
	public static final int HORA = 3;
	public static final int MINUTO = 4;
	
	protected static final String NOMBRE_ALBUM = "NombreAlbum";
	protected static final String NOMBRE_CARTEL = "NombreCartel";
	
	
	/**
	 * @param tipo Se reciben las constantes de la clase: DIA, MES, ANO, HORA, MINUTO
	 * @return el dato deseado en forma de String
	 */
	public static String get(int tipo, String fechaCompleta){
		// A value containing "-" is split as year-month-day, anything else as hour:minute. Asking
		// for a field of the other kind returns null from the unfilled default array. Example:
		// get(HORA, "21:30") gives "21", while get(DIA, "21:30") gives null.
		String fecha[] = new String[3];
		String hora[] = new String[2];
		
		if (fechaCompleta.contains("-"))
			fecha = fechaCompleta.split("-");
		else
			hora = fechaCompleta.split(":");
		
		switch(tipo){
		case DIA:
			return fecha[2];
		case MES:
			return fecha[1];
		case ANO:
			return fecha[0];
		case HORA:
			return hora[0];
		case MINUTO:
			return hora[1];
		default:
			return null;
		}
	}
	
	

	/**
	 * new Handler() binds to the calling thread's Looper, so the toast is posted to that thread,
	 * which must have a Looper.
	 */
	static void mostrarMensaje(final Context context, final String mensaje) {
	    Handler handler = new Handler();
	    handler.post(new Runnable() {
	      public void run() {
	          Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
	          
	        }
	      });
	   }
	
	/**
	 * False when there is no active network; otherwise whether that network reports itself
	 * available.
	 */
	public static boolean hayConexion(Context context) { 
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);			
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();			
		if (activeNetwork != null)
			return activeNetwork.isAvailable(); //devuelve si hay red			
		else
			return false;				
	}
	
	public static String IStoString(InputStream is){
		try{
	        // Lines are rejoined with "\n" and the result is trimmed. On any exception null is
	        // returned instead of the content, and the stream is closed either way.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	        StringBuilder sb = new StringBuilder();            
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }            
	        return sb.toString().trim();
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return null;
	    }finally{
	    	try{ is.close(); }catch(Exception e){}
	    }
	}
	
	public static void dialogEnActivity(Context context, String mensaje){
		// Only the app's own receivers registered for this action string see the message, under
		// the "Mensaje" extra.
		Intent i = new Intent (GestorApp.ACTION_MOSTRAR_DIALOG);
		i.putExtra(GestorApp.MENSAJE, mensaje);
		context.sendBroadcast(i, GestorApp.PERMISO_EVENTOS);
	}
	
	/**
	 * Same broadcast as dialogEnActivity, but with the toast action, so receivers show a toast
	 * instead of a dialog.
	 */
	public static void tostadaEnActivity(Context context, String mensaje){
		Intent i = new Intent (GestorApp.ACTION_MOSTRAR_TOSTADA);
		i.putExtra(GestorApp.MENSAJE, mensaje);
		context.sendBroadcast(i, GestorApp.PERMISO_EVENTOS);
	}
	
	/**
	 * Current local date in the "yyyy-MM-dd" shape that get() and fechaAInt() parse.
	 */
	public static String getFecha(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return formatter.format(date);
	}
	
	public static String getFechaHora(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return formatter.format(date);
	}
	
	/**
	 * Drops any time part after a space and removes the dashes, so "yyyy-MM-dd" packs to the int
	 * yyyyMMdd. With four-digit years, packed values compare in date order. Any failure, including
	 * null input, gives -1.
	 */
	public static int fechaAInt(String fecha){
		int fechaI;
		try {
			if (fecha.contains(" "))
				fecha = fecha.split(" ")[0];
			
			String finalFecha = fecha.replace("-", "");
			fechaI = Integer.parseInt(finalFecha);
		} catch (Exception e) {
			fechaI = -1;
			Log.e(TAG, "Error en fechaAInt()");
		}
		return fechaI;
	}
	
	/**
	 * Reverses fechaAInt by slicing the first eight digits. Values with fewer characters, such as
	 * -1, make substring throw, and null is returned.
	 */
	public static String intAFecha(int fechaComprimida){
		String fecha;
		
		try {
			fecha = fechaComprimida + "";
			fecha = fecha.substring(0, 4) + "-" + fecha.substring(4, 6) + "-" + fecha.substring(6, 8);
		} catch (Exception e) {
			Log.w(TAG, "Warning en intAFecha()\nint: " + fechaComprimida + "\n(Fecha de la tabla debe ser null");
			return null;
		}
		
		return fecha;
	}
	
	/**
	 * "09:05" becomes 905, losing the leading zero; intAHora pads it back. Failure gives -1.
	 */
	public static int horaAInt(String hora){
		int horaI;
		try {
			String finalhora = hora.replace(":", "");
			horaI = Integer.parseInt(finalhora);
		} catch (Exception e) {
			horaI = -1;
			Log.e(TAG, "Error en horaAInt()");
		}
		return horaI;
	}
	
	/**
	 * Left-pads to four digits before slicing. Example: 905 becomes "0905" and returns "09:05"; 5
	 * becomes "00:05".
	 */
	public static String intAHora(int horaComprimida){
		String hora;
		
		try {
			hora = horaComprimida + "";
			
			if(hora.length() < 4)
				for(int i = hora.length(); i < 4; i++)
					hora = "0"+ hora;
			return hora.substring(0, 2) + ":" + hora.substring(2, 4);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * The deprecated Date constructor takes year minus 1900 and a zero-based month, so month 05
	 * becomes 4. With a space, hours and minutes are used and any seconds are ignored. Parse
	 * failures return null.
	 */
	public static Date getDate(String fecha){
		Date tiempo;
		
		try {
			if(fecha.contains(" ")){
				String mitades[] = fecha.split(" ");
				String fechaA[] = mitades[0].split("-");
				String horaA[] = mitades[1].split(":");
				tiempo = new Date(Integer.parseInt(fechaA[0])-1900, Integer.parseInt(fechaA[1])-1, Integer.parseInt(fechaA[2]), Integer.parseInt(horaA[0]), Integer.parseInt(horaA[1]));
			}else{
				String fechaA[] = fecha.split("-");
				tiempo = new Date(Integer.parseInt(fechaA[0])-1900, Integer.parseInt(fechaA[1])-1, Integer.parseInt(fechaA[2]));
			}
		} catch (Exception e) {
			tiempo = null;
			Log.e(TAG, "Fallo en getDate()");
		}
		
		return tiempo;
	}
	
	
	// ---------------------------------------------------------------- YOUTUBE ----------------------------------------------------
	public static String getYoutubeID(String urlVideo) {
		try {
			String[] a = urlVideo.split("v=");
			//limpiamos el enlace de "&algo=blabla"
			if(a[1].contains("&"))
				return a[1].split("&")[0];
			else if(a[1].contains("/"))
				return a[1].split("/")[0];
			else
				return a[1];
		} catch (Exception e) {
			Log.e(TAG, "Enlace youtube no valido");
		}
		return null;
	}

	/**
	 * Builds the video's thumbnail image URL from the id returned by getYoutubeID.
	 */
	static String getUrlImagenYoutube(String videoId) {
		return "http://img.youtube.com/vi/" + videoId + "/0.jpg";
	}
	
	/**
	 * Builds the URL of the video's JSON info feed for the same id.
	 */
	static String getUrlInfoYoutube(String videoId) {
		return "http://gdata.youtube.com/feeds/api/videos/"+videoId+"?v=2&alt=json";
	}
	
	
}
