/*
 * Plain holder for one contact, filled field by field by GestorJSON.decodeContactos; nombre and
 * valor are read there with optString, so a key the server leaves out becomes an empty string, not
 * null.
 */
package com.aldano.plutonicos;

/**
 * Contacto de la banda: tipoContacto es "telefono" o "correo".
 */
public class ContactoObj {
	private int id;
	private String tipoContacto;
	private String valor;
	private String nombre;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTipoContacto() {
		return tipoContacto;
	}

	public void setTipoContacto(String tipoContacto) {
		this.tipoContacto = tipoContacto;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
