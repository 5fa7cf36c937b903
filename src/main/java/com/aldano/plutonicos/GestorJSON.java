/*
 * Turns the server's JSON text into the app's model objects: concerts with nested links, news,
 * contacts, plain string lists, and the title of a YouTube entry. Each decoder parses the whole
 * array inside one try block, so one bad element throws away the entire result instead of being
 * skipped. Required keys are read with getInt or getString and throw when missing. Optional keys
 * use optString and become empty strings.
 */
package com.aldano.plutonicos;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Decodifica las respuestas JSON del servidor. Las claves son los nombres de columna de GestorBD.
 * Si no se puede decodificar se devuelve null, salvo decodeFotosAbum, que devuelve una lista vacia.
 */
public class GestorJSON {
	private static final String TAG = "GestorJSON";

	public ArrayList<ConciertoObj> decodeConciertos(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<ConciertoObj> conciertos = new ArrayList<ConciertoObj>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ConciertoObj concierto = new ConciertoObj();
				// A missing or non-numeric id throws here and turns the whole list into null.
				concierto.setId(obj.getInt(GestorBD.ID));
				concierto.setFechaStr(obj.getString(GestorBD.FECHA_CONCIERTO));
				concierto.setHoraStr(obj.getString(GestorBD.HORA_CONCIERTO));
				concierto.setLugar(obj.optString(GestorBD.LUGAR));
				concierto.setDireccion(obj.optString(GestorBD.DIRECCION));
				concierto.setCoordenadas(obj.optString(GestorBD.COORDENADAS));
				concierto.setImagen_cartel(obj.optString(GestorBD.IMAGEN_CARTEL));
				// optJSONArray returns null when "enlaces" is absent or not an array; the loop
				// condition then stops it at once, so a concert without links still decodes.
				JSONArray enlaces = obj.optJSONArray("enlaces");
				for (int j = 0; enlaces != null && j < enlaces.length(); j++) {
					JSONObject enlace = enlaces.getJSONObject(j);
					// Each link is tagged with the concert's own id, not with any id the link
					// object might carry.
					concierto.addEnlace(concierto.getId(), enlace.getString(GestorBD.TIPO_ENLACE),
							enlace.getString(GestorBD.ENLACE));
				}
				conciertos.add(concierto);
			}
			return conciertos;
		} catch (Exception e) {
			Log.e(TAG, "Error en decodeConciertos()");
			// null means the text could not be decoded, while "[]" gives an empty list, so callers
			// must check for null before using the result.
			return null;
		}
	}

	public ArrayList<NoticiaObj> decodeNoticias(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<NoticiaObj> noticias = new ArrayList<NoticiaObj>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				NoticiaObj noticia = new NoticiaObj();
				noticia.setId(obj.getInt(GestorBD.ID));
				noticia.setFecha(obj.getString(GestorBD.FECHA_NOTICIA));
				noticia.setTitular(obj.optString(GestorBD.TITULAR));
				noticia.setTexto(obj.optString(GestorBD.TEXTO));
				noticia.setImagen_noticia(obj.optString(GestorBD.IMAGEN_NOTICIA));
				noticias.add(noticia);
			}
			return noticias;
		} catch (Exception e) {
			Log.e(TAG, "Error en decodeNoticias()");
			return null;
		}
	}

	public ArrayList<ContactoObj> decodeContactos(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<ContactoObj> contactos = new ArrayList<ContactoObj>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ContactoObj contacto = new ContactoObj();
				contacto.setId(obj.getInt(GestorBD.ID));
				contacto.setTipoContacto(obj.getString(GestorBD.TIPO_CONTACTO));
				contacto.setValor(obj.optString(GestorBD.VALOR));
				contacto.setNombre(obj.optString(GestorBD.NOMBRE));
				contactos.add(contacto);
			}
			return contactos;
		} catch (Exception e) {
			Log.e(TAG, "Error en decodeContactos()");
			return null;
		}
	}

	public ArrayList<String> decodeVideos(String json) {
		return decodeLista(json);
	}

	public ArrayList<String> decodeAlbumes(String json) {
		return decodeLista(json);
	}

	public ArrayList<String> decodeFotosAbum(String json) {
		ArrayList<String> fotos = decodeLista(json);
		// The only decoder that never returns null: an unreadable response counts as an album with
		// no photos.
		return fotos == null ? new ArrayList<String>() : fotos;
	}

	/** El titulo de la respuesta de YouTube esta en entry.title.$t */
	public String decodeTituloVideo(String json) {
		try {
			// For {"entry":{"title":{"$t":"X"}}} this returns "X"; if any level is missing it
			// throws and the method returns null.
			return new JSONObject(json).getJSONObject("entry").getJSONObject("title").getString("$t");
		} catch (Exception e) {
			Log.e(TAG, "Error en decodeTituloVideo()");
			return null;
		}
	}

	/** Lista JSON de cadenas: enlaces de videos, albumes o fotos */
	private ArrayList<String> decodeLista(String json) {
		try {
			// A body that is not a JSON array makes this constructor throw, so the method returns
			// null.
			JSONArray array = new JSONArray(json);
			ArrayList<String> lista = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++)
				lista.add(array.getString(i));
			return lista;
		} catch (Exception e) {
			Log.e(TAG, "Error en decodeLista()");
			return null;
		}
	}
}
