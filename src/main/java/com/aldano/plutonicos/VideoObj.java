/*
 * Plain holder for one YouTube video: id and enlace are set through the two-argument constructor,
 * and enlace has no setter. imagen and titulo start null and are filled later through their
 * setters.
 */
package com.aldano.plutonicos;

import android.graphics.Bitmap;

/**
 * Video de YouTube: id del video, enlace original, miniatura y titulo.
 */
public class VideoObj {
	private String id;
	private String enlace;
	private Bitmap imagen;
	private String titulo;

	public VideoObj() {
	}

	public VideoObj(String id, String enlace) {
		this.id = id;
		this.enlace = enlace;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnlace() {
		return enlace;
	}

	public Bitmap getImagen() {
		return imagen;
	}

	public void setImagen(Bitmap imagen) {
		this.imagen = imagen;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
