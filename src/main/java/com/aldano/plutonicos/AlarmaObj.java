/*
 * A plain holder for an alarm record: its id, a concert id, a dialog position and the alarm time
 * in milliseconds, with getters and setters and no validation.
 */
package com.aldano.plutonicos;

public class AlarmaObj {
	private int id;
	private int idConcierto;
	private int posicDialog;
	/**
	 * Stored as a long because millisecond values pass the int limit after about 24.8 days
	 * (2147483647 ms).
	 */
	private long milisAlarma;
	
	public AlarmaObj(int id, int idConcierto, int posicDialog, long milisAlarma) {
		super();
		this.id = id;
		this.idConcierto = idConcierto;
		this.posicDialog = posicDialog;
		this.milisAlarma = milisAlarma;
	}

	/**
	 * Leaves every field at 0 for the setters to fill.
	 */
	public AlarmaObj() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdConcierto() {
		return idConcierto;
	}

	public void setIdConcierto(int idConcierto) {
		this.idConcierto = idConcierto;
	}

	public int getPosicDialog() {
		return posicDialog;
	}

	public void setPosicDialog(int posicDialog) {
		this.posicDialog = posicDialog;
	}

	public long getMilisAlarma() {
		return milisAlarma;
	}

	public void setMilisAlarma(long milisAlarma) {
		this.milisAlarma = milisAlarma;
	}
	
	
}
