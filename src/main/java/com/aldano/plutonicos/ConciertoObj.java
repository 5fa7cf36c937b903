/*
 * Holds one concert as read from the server: date and time stay as strings, and each derived value
 * is parsed from them again on every call. The two date texts format fechaStr through Util.getDate
 * with a Spanish locale. The numeric getters hand a field constant and the string to Util.get and
 * parse the piece as an int. Links are kept as inner Enlace objects, appended one at a time
 * through addEnlace.
 */
package com.aldano.plutonicos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Concierto de la gira: fechaStr en formato yyyy-MM-dd y horaStr en HH:mm, con sus enlaces.
 */
public class ConciertoObj {
	private int id;
	private String fechaStr;
	private String horaStr;
	private String lugar;
	private String direccion;
	private String coordenadas;
	private String imagen_cartel;
	/**
	 * Starts empty and is never reassigned; getEnlaces returns this same list, so whatever a
	 * caller adds to it changes the concert.
	 */
	private ArrayList<Enlace> enlaces = new ArrayList<Enlace>();

	/**
	 * Non-static inner class, so each Enlace keeps a reference to the ConciertoObj that created
	 * it.
	 */
	public class Enlace {
		private int idConcierto;
		private String tipoEnlace;
		private String enlace;

		public Enlace(int idConcierto, String tipoEnlace, String enlace) {
			this.idConcierto = idConcierto;
			this.tipoEnlace = tipoEnlace;
			this.enlace = enlace;
		}

		public int getIdConcierto() {
			return idConcierto;
		}

		public String getTipoEnlace() {
			return tipoEnlace;
		}

		public String getEnlace() {
			return enlace;
		}

		/** Icono segun el tipo: Facebook, Youtube o cualquier otro como web */
		public int getIconoEnlace() {
			// Exact, case-sensitive match, so "facebook" falls through to the web icon; a null
			// tipoEnlace throws NullPointerException.
			if (tipoEnlace.equals("Facebook"))
				return R.drawable.facebook_ic;
			else if (tipoEnlace.equals("Youtube"))
				return R.drawable.youtube_ic;
			return R.drawable.web_ic;
		}
	}

	public void addEnlace(int idConcierto, String tipoEnlace, String enlace) {
		enlaces.add(new Enlace(idConcierto, tipoEnlace, enlace));
	}

	public ArrayList<Enlace> getEnlaces() {
		return enlaces;
	}

	/** Fecha corta para la pestana, p.ej. "10/01/27" */
	public String getFechaPestana() {
		return formatear("dd/MM/yy");
	}

	/** Fecha larga para la pantalla, p.ej. "sábado 10 de enero de 2027" */
	public String getFechaPantalla() {
		return formatear("EEEE d 'de' MMMM 'de' yyyy");
	}

	private String formatear(String formato) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe; es_ES gives
		// Spanish names, e.g. 2035-06-20 becomes "miércoles 20 de junio de 2035".
		return new SimpleDateFormat(formato, new Locale("es", "ES")).format(Util.getDate(fechaStr));
	}

	public int getAno() {
		return Integer.parseInt(Util.get(Util.ANO, fechaStr));
	}

	public int getMes() {
		return Integer.parseInt(Util.get(Util.MES, fechaStr));
	}

	public int getDia() {
		return Integer.parseInt(Util.get(Util.DIA, fechaStr));
	}

	public int getHora() {
		// Integer.parseInt accepts a leading zero, so "09:05" gives 9 here and 5 in getMinuto; a
		// null or non-numeric piece throws NumberFormatException.
		return Integer.parseInt(Util.get(Util.HORA, horaStr));
	}

	public int getMinuto() {
		return Integer.parseInt(Util.get(Util.MINUTO, horaStr));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFechaStr() {
		return fechaStr;
	}

	public void setFechaStr(String fechaStr) {
		this.fechaStr = fechaStr;
	}

	public String getHoraStr() {
		return horaStr;
	}

	public void setHoraStr(String horaStr) {
		this.horaStr = horaStr;
	}

	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getCoordenadas() {
		return coordenadas;
	}

	public void setCoordenadas(String coordenadas) {
		this.coordenadas = coordenadas;
	}

	public String getImagen_cartel() {
		return imagen_cartel;
	}

	public void setImagen_cartel(String imagen_cartel) {
		this.imagen_cartel = imagen_cartel;
	}
}
