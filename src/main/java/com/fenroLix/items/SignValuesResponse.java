/*
 * add_country and add_timezone each append one map, so the list order follows the call order;
 * codigo and descripcion start as "".
 */
package com.fenroLix.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The countries and time zones a new account chooses from, each an id/name map in reply order.
 */
public class SignValuesResponse {

	public String codigo = "";
	public String descripcion = "";
	public List<HashMap<String, String>> countries = new ArrayList<HashMap<String, String>>();
	public List<HashMap<String, String>> timezones = new ArrayList<HashMap<String, String>>();

	public void add_country(String id, String name) {
		countries.add(entry(id, name));
	}

	public void add_timezone(String id, String name) {
		timezones.add(entry(id, name));
	}

	/**
	 * Makes a fresh map for each entry, keyed "id" and "name"; add_country("1", "A") appends
	 * {id=1, name=A}.
	 */
	private static HashMap<String, String> entry(String id, String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		return map;
	}
}
