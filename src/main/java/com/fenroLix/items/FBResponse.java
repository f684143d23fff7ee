/*
 * Adds four strings, all starting as "", to the inherited code, description and country and
 * time-zone lists.
 */
package com.fenroLix.items;

/**
 * Reply of the Facebook log-in: the account's credentials, or the sign-up lists when the user has
 * no account yet.
 */
public class FBResponse extends SignValuesResponse {

	public String generated_password = "";
	public String telephone = "";
	public String nombre = "";
	public String empresa = "";
}
