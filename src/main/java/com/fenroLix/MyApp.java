/*
 * Keeps the customer's phone, pin, company and name on the Application object, so every screen and
 * the tests, which cast RuntimeEnvironment's application to MyApp, read one shared set of values.
 */
package com.fenroLix;

import android.app.Application;

/**
 * Holds the logged-in customer for the whole app. Every value is null until a log-in sets it, and
 * clear() returns to that state.
 */
public class MyApp extends Application {

	/**
	 * Holds the phone number typed at log-in; the tests check it right after logging in.
	 */
	private String tel;
	private String pin;
	private String empresa;
	private String nombre;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void clear() {
		tel = null;
		pin = null;
		empresa = null;
		nombre = null;
	}
}
