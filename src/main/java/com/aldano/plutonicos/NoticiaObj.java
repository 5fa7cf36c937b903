/*
 * Plain holder for one news item, filled by GestorJSON.decodeNoticias; fecha is required there and
 * kept as the server's string without parsing, while titular, texto and imagen_noticia come from
 * optString, so an absent key becomes an empty string.
 */
package com.aldano.plutonicos;

/**
 * Noticia de la banda; fecha en formato yyyy-MM-dd (con hora HH:mm opcional).
 */
public class NoticiaObj {
	private int id;
	private String fecha;
	private String titular;
	private String texto;
	private String imagen_noticia;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getImagen_noticia() {
		return imagen_noticia;
	}

	public void setImagen_noticia(String imagen_noticia) {
		this.imagen_noticia = imagen_noticia;
	}
}
