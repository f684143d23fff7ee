/*
 * Feeds XMLParser hand-written reply documents and checks the objects it builds. The nested cases
 * check that each agrupacion keeps only its own extra_option and zona_exclusion children. They
 * also check that countries and timezones land in separate lists of maps keyed by child element
 * name, and that the FB reply's single country and timezone fill those same lists. The last test
 * checks that empty or self-closing elements become empty strings without shifting the values of
 * their siblings or of later blocks. It runs on the Robolectric runner alone, without the app host
 * the other tests use.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;

import com.fenroLix.Utils.XMLParser;
import com.fenroLix.items.Agrupacion;
import com.fenroLix.items.Cliente;
import com.fenroLix.items.Direccion;
import com.fenroLix.items.FBResponse;
import com.fenroLix.items.SignValuesResponse;
import com.fenroLix.items.Taxi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers of nested reply blocks keep each block's items to itself; empty elements stay empty. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * The XML declaration put in front of every test document.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@Test
	public void agrupationsKeepTheirOwnOptionsAndZones() {
		Agrupacion ag = new XMLParser().parseaAgrupaciones(XML + "<record><codigo>007</codigo>"
				+ "<agrupacion><nombre>North</nombre><id>1</id><show_extra_passengers>0</show_extra_passengers>"
				+ "<extra_options><extra_option><name>pet</name><show>1</show></extra_option>"
				+ "<extra_option><name>wifi</name><show>0</show></extra_option></extra_options>"
				+ "<zona_exclusiones><zona_exclusion><zone_name>Port</zone_name><zone_id>7</zone_id></zona_exclusion></zona_exclusiones>"
				+ "</agrupacion><agrupacion><nombre>South</nombre><id>2</id>"
				+ "<extra_options><extra_option><name>boot</name><show>1</show></extra_option></extra_options>"
				+ "</agrupacion></record>");
		assertEquals("007", ag.codigo);
		assertEquals(2, ag.lista.size());
		assertEquals("North", ag.lista.get(0).nombre);
		// The first block's show_extra_passengers is read as written.
		assertEquals("0", ag.lista.get(0).show_extra_passengers);
		assertEquals(2, ag.lista.get(0).listaExtras.size());
		// The second extra option's show value belongs to "wifi" and is read as "0".
		assertEquals("0", ag.lista.get(0).listaExtras.get(1).show);
		assertEquals("7", ag.lista.get(0).zones.get(0).zoneId);
		assertEquals("South", ag.lista.get(1).nombre);
		// The second block has no show_extra_passengers element yet reads "1", so the first
		// block's "0" has not carried over.
		assertEquals("1", ag.lista.get(1).show_extra_passengers);
		assertEquals("boot", ag.lista.get(1).listaExtras.get(0).name);
		// The second block has no zona_exclusiones, so its zone list is empty and does not reuse
		// the first block's zone 7.
		assertEquals(0, ag.lista.get(1).zones.size());
	}

	@Test
	public void countriesAndTimezonesAreNotMixed() {
		SignValuesResponse values = new XMLParser().parseaSignValues(XML + "<record><codigo>004</codigo>"
				+ "<countries><country><id>1</id><name>Spain</name></country><country><id>2</id><name>Chile</name></country></countries>"
				+ "<timezones><timezone><id>Europe/Madrid</id><name>(GMT+01:00) Madrid</name></timezone></timezones></record>");
		assertEquals(2, values.countries.size());
		// Each country is a map from child element name to text; index 1 is the second country.
		assertEquals("2", values.countries.get(1).get("id"));
		assertEquals("Chile", values.countries.get(1).get("name"));
		assertEquals(1, values.timezones.size());
		assertEquals("Europe/Madrid", values.timezones.get(0).get("id"));

		// Here a single country and a single timezone sit directly under record, with no plural
		// wrapper, and each is still read into a one-element list.
		FBResponse fb = new XMLParser().parseaFB(XML + "<record><codigo>105</codigo><country><id>3</id><name>Peru</name></country>"
				+ "<timezone><id>America/Lima</id><name>(GMT-05:00) Lima</name></timezone></record>");
		assertEquals("105", fb.codigo);
		assertEquals("Peru", fb.countries.get(0).get("name"));
		assertEquals("America/Lima", fb.timezones.get(0).get("id"));
	}

	@Test
	public void emptyElementsKeepTheirDefaults() {
		XMLParser parser = new XMLParser();
		// An open-and-close element with nothing inside yields "" and not null.
		Cliente login = parser.parsealogin(XML + "<record><codigo></codigo><descripcion>Wrong phone</descripcion></record>");
		assertEquals("", login.codigo);
		assertEquals("Wrong phone", login.descripcion);

		// A self-closing element also yields "", and the element after it is still read.
		Taxi taxi = parser.parseataxi(XML + "<record><codigo>009</codigo><licencia/><modelo>Seat Leon</modelo></record>");
		assertEquals("", taxi.licencia);
		assertEquals("Seat Leon", taxi.modelo);

		Direccion address = parser.parseadirecciones(XML + "<record><codigo>007</codigo><direccion><nombre></nombre>"
				+ "<alias>Home</alias><numero>5</numero></direccion></record>");
		// An empty nombre in an address block leaves the following alias and numero in their own
		// fields.
		assertEquals("", address.lista.get(0).nombre);
		assertEquals("Home", address.lista.get(0).alias);
		assertEquals("5", address.lista.get(0).numero);

		// An empty nombre in the first agrupacion must not shift fields: its id still lands in
		// location_id, and the second block keeps its name.
		Agrupacion ag = parser.parseaAgrupaciones(XML + "<record><codigo>007</codigo><agrupacion><nombre/><id>1</id></agrupacion>"
				+ "<agrupacion><nombre>South</nombre><id>2</id></agrupacion></record>");
		assertEquals(2, ag.lista.size());
		assertEquals("1", ag.lista.get(0).location_id);
		assertEquals("South", ag.lista.get(1).nombre);
	}
}
