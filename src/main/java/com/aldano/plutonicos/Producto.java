/*
 * Plain data holder for a shop product: its id, name, email subject, description and email body
 * text.
 */
package com.aldano.plutonicos;

public class Producto {
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it without the
	 * accessor.
	 */
	int id;
	
	private String nombre;
	private String asunto_email;
	private String descripcion;
	private String textoEmail;
	
	public Producto() {}

	/**
	 * Sets only the description and email text, so the id stays 0 and the name and subject stay
	 * null until their setters run.
	 */
	public Producto(String descripcion, String textoEmail){
		this.descripcion = descripcion;
		this.textoEmail = textoEmail;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getAsunto_email() {
		return asunto_email;
	}

	public void setAsunto_email(String asunto_email) {
		this.asunto_email = asunto_email;
	}


	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTextoEmail() {
		return textoEmail;
	}

	public void setTextoEmail(String textoEmail) {
		this.textoEmail = textoEmail;
	}

	
}
