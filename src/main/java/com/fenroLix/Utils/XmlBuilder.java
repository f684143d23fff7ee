/*
 * Builds the XML request bodies that are sent as strings: every public method starts a fresh
 * string with the UTF-8 XML declaration, opens a record root, appends the elements of one request
 * and closes the root. Most requests first put the phone and PIN into a login element, while the
 * account, Facebook and confirmation requests place their fields directly under record. Text
 * arguments pass through escape before being placed between tags, but the Tags constants, several
 * getter values of the new-service request and the int paging values are concatenated as they are.
 * The class holds no state, so calls are independent and can be made in any order.
 */
package com.fenroLix.Utils;

import com.fenroLix.items.Extras;
import com.fenroLix.items.Servicio_e;

public class XmlBuilder {

	// Escapes the XML special characters of a value placed inside an element
	private static String escape(Object value) {
		// '&' must be replaced first; otherwise the '&' in entities added by the later
		// replacements gets escaped again, so "<" would come out as "&amp;lt;" instead of "&lt;".
		// A null value becomes the four characters "null", not an empty element.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Login plus a servicio element holding one id, the same layout that xmlCancelarServicio and
	 * xmlEstadoCliente build. For example tlf "600", pin "12" and id "7" give login with telefono
	 * 600 and pin 12, then servicio containing id 7, all inside record.
	 */
	public String xmlEstandar(String tlf, String pin, String id) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<servicio>\n";
		xml += "<id>" + escape(id) + "</id>\n";
		xml += "</servicio>\n";
		// The root closes without a trailing newline, so the returned text ends exactly at the
		// closing record tag; the other builders end the same way.
		xml += "</record>";

		return xml;
	}
	
	/**
	 * Same body as xmlEstandar, with a locale element added after servicio as a direct child of
	 * record rather than inside servicio or login.
	 */
	public String xmlServicioWithLocale(String tlf, String pin, String id, String locale) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<servicio>\n";
		xml += "<id>" + escape(id) + "</id>\n";
		xml += "</servicio>\n";
		xml += "<locale>" + escape(locale) + "</locale>\n";
		xml += "</record>";

		return xml;
	}

	/**
	 * Login by user name and password instead of phone and PIN; the group id from Tags follows
	 * login with no newline after it, so the closing record tag is on the same line.
	 */
	public String xmlLoginCliente(String user, String pass) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<usuario>" + escape(user) + "</usuario>\n";
		xml += "<contrasena>" + escape(pass)
				+ "</contrasena>\n";
		xml += "</login>\n";
		xml += "<agrupacion_id>" + Tags.AgrupationId + "</agrupacion_id>";
		xml += "</record>";

		return xml;
	}
	/**
	 * Confirmation has no login block: the phone and the activation code sit directly under
	 * record.
	 */
	public String xmlConfirmacionCliente(String telefono,String codigo){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<telefono>"+escape(telefono)+"</telefono>\n";	
		xml += "<codigo_activacion>"+escape(codigo)+"</codigo_activacion>\n";
		xml += "</record>";
		
		return xml;
	}

	/**
	 * Serialises a Servicio_e into the new-service request in a fixed element order: login,
	 * optional exclusion zone, group id, client application data, direccion, deferred date,
	 * passengers, caracteristicas, idiomas and an optional preferred taxi. Only the login values,
	 * the address text fields and the preferred taxi pass through escape; the rest use plain
	 * string conversion, so a null object result is written as the text "null".
	 */
	public String xmlNuevoServicio(Servicio_e serv) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";

		// Login
		xml += "<login>\n";
		xml += "<telefono>" + escape(serv.getTlf()) + "</telefono>\n";
		xml += "<pin>" + escape(serv.getPin()) + "</pin>\n";
		xml += "</login>\n";
		//Excluir zonas
		if(serv.getZone() != null)
			xml+="<zona_exclusion_id>"+serv.getZone()+"</zona_exclusion_id>";
		// Enviamos la agrupacion id
		xml+="<agrupacion_id>" + Tags.AgrupationId + "</agrupacion_id>";
		// Dato del tipo de aplicación
		xml += "<tipo_aplicacion_cliente_id>"+serv.getAplicacionId()+"</tipo_aplicacion_cliente_id>\n";
		// Plataforma empleada por el cliente
		xml += "<version_plataforma_cliente>"+serv.getVersionPlataforma()+"</version_plataforma_cliente>\n";
		// Modelo del dispositivo móvil
		xml += "<modelo_dispositivo_cliente>"+serv.getModeloDispositivo()+"</modelo_dispositivo_cliente>\n";
		// Direccion
		xml += "<direccion>\n";
		xml += "<nombre>" + escape(serv.getNombre())
				+ "</nombre>\n";
		xml += "<numero>" + escape(serv.getNum())
				+ "</numero>\n";
		xml += "<piso>" + escape(serv.getPiso()) + "</piso>\n";
		// Latitude and longitude use their plain string conversion, not escape, unlike the address
		// text fields around them.
		xml += "<latitud>" + serv.getLatitud()
				+ "</latitud>\n";
		xml += "<longitud>" + serv.getLongitud()
				+ "</longitud>\n";
		xml += "<datos_extra>" + escape(serv.getDatosExtra())
				+ "</datos_extra>\n";
		xml += "</direccion>\n";
		// Servicio diferido
		xml += "<fecha_servicio_diferido>" + serv.getFechaServicio()
				+ "</fecha_servicio_diferido>";
		//Numero de pasajeros;
		xml+="<passengers>" + serv.getPassengers() + "</passengers>\n";
		// Caracteristicas
		xml += "<caracteristicas>\n";
		// When extras is null the caracteristicas element is still written, just empty. Otherwise
		// each entry becomes one child element in array order, whose tag name is its spec_key and
		// whose text is its selected value; an entry with spec_key "k" and selected true gives
		// <k>true</k>.
		if (serv.extras != null) {
			for (int x = 0; x < serv.extras.length; x++) {
				// The cast requires every element of extras to be an Extras; any other element
				// type throws ClassCastException here.
				Extras ext = (Extras) serv.extras[x];
				xml += "<" + ext.spec_key + ">" + ext.selected + "</"
						+ ext.spec_key + ">\n";
			}
		}
		xml += "</caracteristicas>\n";
		// Idiomas
		xml += "<idiomas>\n";
		// The six language flags are written in this fixed order inside idiomas, each as its
		// getter's string conversion.
		xml += "<idioma_ingles>" + serv.getIngles()
				+ "</idioma_ingles>\n";
		xml += "<idioma_frances>" + serv.getFrances()
				+ "</idioma_frances>\n";
		xml += "<idioma_aleman>" + serv.getAleman()
				+ "</idioma_aleman>\n";
		xml += "<idioma_italiano>" + serv.getItaliano()
				+ "</idioma_italiano>\n";
		xml += "<idioma_ruso>" + serv.getRuso()
				+ "</idioma_ruso>\n";
		xml += "<idioma_portugues>" + serv.getPortugues()
				+ "</idioma_portugues>\n";
		xml += "</idiomas>\n";
		// The preferred taxi element is left out when the permalink is the empty string; the field
		// is read directly, so it has to be non-null when this method runs.
		if(!serv.preferred_taxi_permalink.equals("")){
			xml+="<preferred_taxi_permalink>"+escape(serv.preferred_taxi_permalink)+"</preferred_taxi_permalink>\n";
		}
		// Cerramos record
		xml += "</record>";

		return xml;
	}

	/**
	 * Carries only the login block; xmlProgresoServicio builds the identical body.
	 */
	public String xmlListadoFavoritas(String tlf, String pin) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "</record>";

		return xml;
	}

	/**
	 * Address validation sends the whole address as one escaped text element, not the structured
	 * direccion block that xmlNuevoServicio writes.
	 */
	public String xmlValidaDireccion(String tlf, String pin, String direccion) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<direccion>" + escape(direccion) + "</direccion>\n";
		xml += "</record>";

		return xml;
	}

	  /**
	   * Position search: the coordinates and precision arrive as strings and are escaped like any
	   * other text, nested in posicion, before the optional agrupation_permalink.
	   */
	  public String xmlBuscarGPS(String tlf, String pin, String latitud, String longitud, String precision){

		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml += "<posicion>\n";
		  xml += "<latitud>" + escape(latitud) + "</latitud>\n";
		  xml += "<longitud>" + escape(longitud) + "</longitud>\n";
		  xml += "<precision>" + escape(precision) + "</precision>\n";
		  xml += "</posicion>\n";
		  
		  // AgrupationPermalink is a non-empty constant, so every position search sends this
		  // agrupation_permalink element.
		  if(!Tags.AgrupationPermalink.equals("")){
			  xml += "<agrupation_permalink>" + Tags.AgrupationPermalink + "</agrupation_permalink>";
		  }
		  // Closing record
		  xml += "</record>";

		  return xml;
		}
	  
	  /**
	   * Takes the same inputs as xmlBuscarGPS, but latitude and longitude go straight under record
	   * with English tag names and no posicion wrapper.
	   */
	  public String xmlTaxisByPosition(String tlf, String pin, String latitud, String longitud, String precision){

		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml += "<latitude>"+escape(latitud)+"</latitude>\n";
		  xml += "<longitude>"+escape(longitud)+"</longitude>\n";
		  
		  // agrupation_permalink is sent only when the Tags value is non-empty, and it is written
		  // without escaping and without a newline.
		  if(!Tags.AgrupationPermalink.equals("")){
			  xml += "<agrupation_permalink>" + Tags.AgrupationPermalink + "</agrupation_permalink>";
		  }
		  // Closing record
		  xml += "</record>";

		  return xml;
		}
	  
	  public String xmlAgrupaciones(String tlf,String pin,String id_loc){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml+= "<location_id>"+escape(id_loc)+"</location_id>\n";
		  xml += "</record>";
		  
		  return xml;
	  }
	  
	  /**
	   * The tlf and pin arguments are placed in usuario and contrasena tags, the tags that
	   * xmlLoginCliente uses for user name and password, rather than in telefono and pin.
	   */
	  public String xmlAgrupacionInfo(String tlf,String pin,String permalink){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml+= "<usuario>"+escape(tlf)+"</usuario>\n";
		  xml+= "<contrasena>"+escape(pin)+"</contrasena>\n";
		  xml += "</login>\n";
		  xml+= "<agrupation>"+escape(permalink)+"</agrupation>\n";
		  xml += "</record>";
		  
		  return xml;
	  }

	  /**
	   * Facebook login sends the uid, email and locale directly under record, followed by the
	   * group id from Tags.
	   */
	  public String xmlFBLogin(String fb_uid,String email, String locale){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml+= "<fb_uid>"+escape(fb_uid)+"</fb_uid>\n";
		  xml+= "<email>"+escape(email)+"</email>\n";
		  xml+= "<locale>"+escape(locale)+"</locale>\n";
		  xml+="<agrupacion_id>" + Tags.AgrupationId + "</agrupacion_id>";
		  xml += "</record>";
		  
		  return xml;
	  }
	  
	  /**
	   * Account creation writes each argument as one escaped element in parameter order and then
	   * the group id; every value, including es_empresa and pais_id, arrives as a String and is
	   * written as given.
	   */
	  public String xmlCreateUser(String es_empresa,String pais_id,String time_zone,String nombre,String telefono,
			  String contrasena,String contrasena_confirmation,String email,String locale){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";

		  xml+= "<es_empresa>"+escape(es_empresa)+"</es_empresa>\n";
		  xml+= "<pais_id>"+escape(pais_id)+"</pais_id>\n";
		  xml+= "<time_zone>"+escape(time_zone)+"</time_zone>\n";
		  xml+= "<nombre>"+escape(nombre)+"</nombre>\n";
		  xml+= "<telefono>"+escape(telefono)+"</telefono>\n";
		  xml+= "<contrasena>"+escape(contrasena)+"</contrasena>\n";
		  xml+= "<contrasena_confirmation>"+escape(contrasena_confirmation)+"</contrasena_confirmation>\n";
		  xml+= "<email>"+escape(email)+"</email>\n";
		  xml+= "<locale>" + escape(locale) +"</locale>\n";
		  xml+="<agrupacion_id>" + Tags.AgrupationId + "</agrupacion_id>";
          // Cerramos record
		  xml += "</record>";

		  return xml;
	  }
	  
	  /**
	   * Facebook account creation uses English tag names such as telephone, country and name,
	   * where xmlCreateUser uses Spanish ones.
	   */
	  public String xmlFBCreateUser(String fb_uid,String email,String telephone, String time_zone,String country,String name){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml+= "<fb_uid>"+escape(fb_uid)+"</fb_uid>\n";
		  xml+= "<email>"+escape(email)+"</email>\n";
		  xml+= "<telephone>"+escape(telephone)+"</telephone>\n";
		  xml+= "<time_zone>"+escape(time_zone)+"</time_zone>\n";
		  xml+= "<country>"+escape(country)+"</country>\n";
		  xml+= "<name>"+escape(name)+"</name>\n";
		  xml+="<agrupacion_id>" + Tags.AgrupationId + "</agrupacion_id>";
          // Closing record
		  xml += "</record>";

		  return xml;
	  }
	  
	  /**
	   * Service search: login followed by the locale, with no paging, unlike xmlFinalizedServices.
	   */
	  public String xmlBuscarServicios(String tlf, String pin, String locale){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml += "<locale>" + escape(locale) +"</locale>\n";
          // Cerramos record
		  xml += "</record>";

		  return xml;
	  }
	  
	  /**
	   * Paging request: limit and offset are ints turned into decimal text, which contains no
	   * characters that need escaping; limit 20 and offset 40 give <limit>20</limit> and
	   * <offset>40</offset>.
	   */
	  public String xmlFinalizedServices(String tlf, String pin, String locale,int limit,int offset){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml += "<locale>" + escape(locale) +"</locale>\n";
		  xml += "<limit>"+Integer.toString(limit)+"</limit>\n";
		  xml += "<offset>"+Integer.toString(offset)+"</offset>\n";
          // Cerramos record
		  xml += "</record>";

		  return xml;
	  }
	  
	  /**
	   * Payment methods for one service: login, locale, then the service id in servicio_id
	   * directly under record, not inside a servicio element.
	   */
	  public String xmlPaymentMethods(String tlf, String pin, String locale, String serviceID){
		  String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		  xml += "<record>\n";
		  xml += "<login>\n";
		  xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		  xml += "<pin>" + escape(pin) + "</pin>\n";
		  xml += "</login>\n";
		  xml += "<locale>" + escape(locale) +"</locale>\n";
		  xml += "<servicio_id>"+escape(serviceID)+"</servicio_id>\n";
          // Cerramos record
		  xml += "</record>";

		  return xml;
	  }
	  
	  public String xmlCancelarServicio(String tlf, String pin, String id_serv) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<servicio>\n";
		xml += "<id>" + escape(id_serv) + "</id>\n";
		xml += "</servicio>\n";
		xml += "</record>";

		return xml;
	}
	
	public String xmlProgresoServicio(String tlf, String pin){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "</record>";

		return xml;
	}
	
	/**
	 * Configuration request: login then locale, the same layout as xmlBuscarServicios.
	 */
	public String xmlConfiguracionCliente(String tlf,String pin,String locale){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<locale>" + escape(locale) + "</locale>\n";
		xml += "</record>";

		return xml;
	}

	/**
	 * Status lookup for one service; the id goes inside servicio, as in xmlCancelarServicio.
	 */
	public String xmlEstadoCliente(String tlf, String pin, String id_serv) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<record>\n";
		xml += "<login>\n";
		xml += "<telefono>" + escape(tlf) + "</telefono>\n";
		xml += "<pin>" + escape(pin) + "</pin>\n";
		xml += "</login>\n";
		xml += "<servicio>\n";
		xml += "<id>" + escape(id_serv) + "</id>\n";
		xml += "</servicio>\n";
		xml += "</record>";

		return xml;
	}

}
