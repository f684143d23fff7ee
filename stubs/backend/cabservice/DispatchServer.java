/*
 * Stand-in for the taxi-dispatch server that the customer app talks to (XML over HTTP), which
 * can't be had here. A plain dispatch server: it answers every path the app calls, from its own
 * state and the request, starting from dispatch-data.txt beside it. It listens on loopback.
 *
 * Run alone: java -cp target/test-classes cabservice.DispatchServer [port]
 * then point the app at it with -Dcabservice.url=http://127.0.0.1:PORT
 */
package cabservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DispatchServer {

	// Reply codes the app compares
	static final String OK = "004", ADDRESSES = "007", FAVOURITES = "008", CONFIRMED = "009",
			STATUS = "006", BAD_INPUT = "102", BAD_LOGIN = "105", UNKNOWN_ERROR = "111", BUSY = "107";
	// Service status codes
	static final int IN_PROCESS = 2, CANCELLED = 4, CONFIRMED_TAXI = 6, FINISHED = 8, NO_TAXIS = 9,
			AT_DOOR = 10, SCHEDULED = 13;
	static final double STEP_KM = 1.0, SPEED_KMH = 30, SEARCH_KM = 5;

	static class Account {
		String phone, pin, name, email, company, fbUid = "", activationCode = "";
		boolean active;
	}

	static class Place {
		String name, number = "", floor = "", extra = "", city = "", province = "", locationId = "", alias = "";
		double lat, lon;
	}

	static class Taxi {
		String permalink, licence, driver, phone, model, rating;
		double lat, lon;
		Service busyWith;
	}

	static class Service {
		int id, status;
		Account account;
		Place place;
		Taxi taxi;
		Date created, scheduledFor;
		double drivenKm, fare;
		boolean payable;
		String request = "";
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<Place>> favourites = new LinkedHashMap<String, List<Place>>();
	private final List<Place> streets = new ArrayList<Place>();
	private final List<Taxi> taxis = new ArrayList<Taxi>();
	private final List<String[]> extras = new ArrayList<String[]>(), languages = new ArrayList<String[]>(),
			extraOptions = new ArrayList<String[]>(), zones = new ArrayList<String[]>(),
			payments = new ArrayList<String[]>(), countries = new ArrayList<String[]>(),
			timezones = new ArrayList<String[]>();
	private final List<Service> services = new ArrayList<Service>();
	private final Map<String, Integer> requests = new LinkedHashMap<String, Integer>();
	private String[] agrupation, fare;
	private String version;
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private String base;

	public DispatchServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				DispatchServer.class.getResourceAsStream("dispatch-data.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				load(line.split("\\|", -1));
			}
		}
		in.close();
	}

	private void load(String[] f) {
		switch (f[0]) {
		case "version": version = f[1]; break;
		case "fare": fare = f; break;
		case "account":
			Account a = new Account();
			a.phone = f[1]; a.pin = f[2]; a.name = f[3]; a.email = f[4]; a.company = f[5]; a.active = true;
			accounts.put(a.phone, a);
			break;
		case "facebook": accounts.get(f[2]).fbUid = f[1]; break;
		case "street":
			Place s = new Place();
			s.name = f[1]; s.city = f[2]; s.province = f[3]; s.lat = Double.parseDouble(f[4]);
			s.lon = Double.parseDouble(f[5]); s.locationId = f[6];
			streets.add(s);
			break;
		case "favourite":
			Place p = new Place();
			p.alias = f[2]; p.name = f[3]; p.number = f[4]; p.floor = f[5]; p.lat = Double.parseDouble(f[6]);
			p.lon = Double.parseDouble(f[7]); p.extra = f[8];
			favouritesOf(f[1]).add(p);
			break;
		case "taxi":
			Taxi t = new Taxi();
			t.permalink = f[1]; t.licence = f[2]; t.driver = f[3]; t.phone = f[4]; t.model = f[5];
			t.lat = Double.parseDouble(f[6]); t.lon = Double.parseDouble(f[7]); t.rating = f[8];
			taxis.add(t);
			break;
		case "trip":
			Service trip = new Service();
			trip.id = services.size() + 1;
			trip.account = accounts.get(f[1]);
			trip.place = new Place();
			trip.place.name = f[2]; trip.place.number = f[3];
			trip.place.lat = Double.parseDouble(f[4]); trip.place.lon = Double.parseDouble(f[5]);
			trip.created = new Date(System.currentTimeMillis() - Long.parseLong(f[6]) * 86400000L);
			trip.status = Integer.parseInt(f[7]);
			trip.fare = Double.parseDouble(f[8]);
			trip.payable = Boolean.parseBoolean(f[9]);
			trip.taxi = taxi(f[10]);
			services.add(trip);
			break;
		case "agrupation": agrupation = f; break;
		case "extra": extras.add(f); break;
		case "language": languages.add(f); break;
		case "extra_option": extraOptions.add(f); break;
		case "zone": zones.add(f); break;
		case "payment": payments.add(f); break;
		case "country": countries.add(f); break;
		case "timezone": timezones.add(f); break;
		default: throw new IllegalArgumentException("Unknown record: " + f[0]);
		}
	}

	/** Starts listening on 127.0.0.1 at the port (0 picks a free one) and returns its address. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** How many requests came to the path. */
	public synchronized int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	/** The request that ordered a service, as the app sent it. */
	public synchronized String request(int id) {
		Service s = service(String.valueOf(id));
		return s == null ? null : s.request;
	}

	/** Publishes another version of the customer app. */
	public synchronized void publish(String newVersion) {
		version = newVersion;
	}

	/** The activation code of an account waiting to be confirmed, as the server sent it by SMS. */
	public synchronized String activationCode(String phone) {
		Account a = accounts.get(phone);
		return a == null ? null : a.activationCode;
	}

	public static void main(String[] args) throws IOException {
		String url = new DispatchServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Dispatch stand-in listening at " + url);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/xml;charset=UTF-8";
		String reply;
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET")) {
				if (path.endsWith(".txt")) {
					type = "text/plain;charset=UTF-8";
				} else if (!path.equals("/clientes/signup")) {
					type = "text/html;charset=UTF-8";
				}
				reply = get(path);
			} else {
				String body = new DataInputStream(ex.getRequestBody()).readUTF();
				reply = post(path, parse(body), body);
			}
			if (reply == null) {
				status = 404;
				reply = "Not found";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "Server error";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** Text of the first element called tag, or "" when there is none. */
	private static String value(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private synchronized String get(String path) {
		if (path.equals("/updates/cliente_android/landg.txt")) {
			return version;
		}
		if (path.equals("/clientes/signup")) {
			return reply(OK, "").raw(signValues(true)).end();
		}
		if (path.startsWith("/web/solicitud_realizada/")) {
			Service s = service(path.substring(path.lastIndexOf('/') + 1));
			if (s == null) {
				return null;
			}
			String where = s.taxi == null ? "No taxi yet"
					: "Taxi " + s.taxi.licence + " is " + km(distance(s.taxi, s.place)) + " from you";
			return "<html><body><h1>Service " + s.id + "</h1><p>" + escape(where) + "</p></body></html>";
		}
		if (path.startsWith("/pay/")) {
			// stands in for a payment service: it takes no payment, and the service stays payable
			return "<html><body><p>The payment was not taken</p></body></html>";
		}
		return null;
	}

	private synchronized String post(String path, Document req, String body) {
		requests.merge(path, 1, Integer::sum);
		switch (path) {
		case "/clientes/signup": return signUp(req);
		case "/clientes/confirm": return confirm(req);
		case "/clientes/login_or_create_with_facebook": return facebook(req);
		}
		Account user = login(req);
		if (user == null) {
			return reply(BAD_LOGIN, "Wrong phone or password").end();
		}
		switch (path) {
		case "/servicios/login":
			return reply(OK, "Welcome").tag("nombre", user.name).tag("es_empresa", user.company)
					.tag("permite_cobro_tpv", "1").end();
		case "/direccionesfavoritas/listado": return favourites(user);
		case "/direcciones/buscar_gps": return searchByPosition(req);
		case "/direcciones/buscar": return searchByText(value(req, "direccion"));
		case "/clientes/configuration": return configuration(user);
		case "/agrupations/info": return agrupationInfo(value(req, "agrupation"));
		case "/taxis/nearest": return nearestTaxis(req);
		case "/servicios/nuevo": return newService(user, req, body);
		case "/servicios/estado_cliente": return status(user, value(req, "id"));
		case "/servicios/confirmar_usuario": return confirmTaxi(user, value(req, "id"));
		case "/servicios/calcular_distancia_y_tiempo_usuario": return position(user, value(req, "id"));
		case "/servicios/cancelar_usuario": return cancel(user, value(req, "id"));
		case "/clientes/scheduled_services": return scheduled(user);
		case "/servicios/lasts": return lasts(user, value(req, "limit"), value(req, "offset"));
		case "/payments/methods_available": return paymentMethods(user, value(req, "servicio_id"));
		default: return null;
		}
	}

	/** The log-in block names its fields telefono/pin, or usuario/contrasena. */
	private Account login(Document req) {
		String phone = value(req, "telefono"), pin = value(req, "pin");
		if (phone.isEmpty()) {
			phone = value(req, "usuario");
			pin = value(req, "contrasena");
		}
		Account a = accounts.get(phone);
		return a != null && a.active && a.pin.equals(pin) ? a : null;
	}

	private String signUp(Document req) {
		String phone = value(req, "telefono"), pass = value(req, "contrasena");
		if (phone.isEmpty() || value(req, "nombre").isEmpty() || value(req, "email").isEmpty() || pass.isEmpty()) {
			return reply(UNKNOWN_ERROR, "Name, phone, e-mail and password are needed").end();
		}
		if (!pass.equals(value(req, "contrasena_confirmation"))) {
			return reply(UNKNOWN_ERROR, "The passwords do not match").end();
		}
		if (accounts.containsKey(phone)) {
			return reply(UNKNOWN_ERROR, "That phone already has an account").end();
		}
		Account a = new Account();
		a.phone = phone; a.pin = pass; a.name = value(req, "nombre"); a.email = value(req, "email");
		a.company = value(req, "es_empresa");
		a.activationCode = String.format("%04d", random.nextInt(10000));
		accounts.put(phone, a);
		System.out.println("Dispatch stand-in: activation code for " + phone + " is " + a.activationCode);
		return reply(OK, "Account created").tag("es_empresa", a.company).end();
	}

	private String confirm(Document req) {
		Account a = accounts.get(value(req, "telefono"));
		if (a == null || a.active || !a.activationCode.equals(value(req, "codigo_activacion"))) {
			return reply(BAD_INPUT, "Wrong activation code").end();
		}
		a.active = true;
		return reply(OK, "Account activated").end();
	}

	private String facebook(Document req) {
		String uid = value(req, "fb_uid"), email = value(req, "email");
		if (has(req, "telephone")) {
			String phone = value(req, "telephone");
			if (phone.isEmpty() || accounts.containsKey(phone)) {
				return reply(UNKNOWN_ERROR, "That phone can't be used").end();
			}
			Account a = new Account();
			a.phone = phone; a.name = value(req, "name"); a.email = email; a.fbUid = uid; a.company = "false";
			a.pin = String.format("%06d", random.nextInt(1000000));
			a.active = true;
			accounts.put(phone, a);
			return credentials(a);
		}
		for (Account a : accounts.values()) {
			if (a.active && (a.fbUid.equals(uid) || a.email.equalsIgnoreCase(email))) {
				a.fbUid = uid;
				return credentials(a);
			}
		}
		return reply(BAD_LOGIN, "Sign up to go on").raw(signValues(false)).end();
	}

	/** Latitude and longitude from the request, or null when either is not a number. */
	private static double[] position(Document req, String latTag, String lonTag) {
		try {
			return new double[] {Double.parseDouble(value(req, latTag)), Double.parseDouble(value(req, lonTag))};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean has(Document req, String tag) {
		return req.getElementsByTagName(tag).getLength() > 0;
	}

	private String credentials(Account a) {
		return reply(OK, "Welcome").tag("telephone", a.phone).tag("generated_password", a.pin)
				.tag("nombre", a.name).tag("es_empresa", a.company).end();
	}

	private String signValues(boolean wrapped) {
		Xml x = new Xml();
		if (wrapped) x.open("countries");
		for (String[] c : countries) x.open("country").tag("id", c[1]).tag("name", c[2]).close("country");
		if (wrapped) x.close("countries").open("timezones");
		for (String[] t : timezones) x.open("timezone").tag("id", t[1]).tag("name", t[2]).close("timezone");
		if (wrapped) x.close("timezones");
		return x.toString();
	}

	private String favourites(Account user) {
		Xml x = reply(FAVOURITES, "Favourites");
		for (Place p : favouritesOf(user.phone)) {
			x.open("favorito").tag("alias", p.alias).tag("nombre", p.name).tag("numero", p.number)
					.tag("piso", p.floor).tag("latitud", coord(p.lat)).tag("longitud", coord(p.lon))
					.tag("datos_extra", p.extra).close("favorito");
		}
		return x.end();
	}

	private List<Place> favouritesOf(String phone) {
		if (!favourites.containsKey(phone)) {
			favourites.put(phone, new ArrayList<Place>());
		}
		return favourites.get(phone);
	}

	/** The nearest known street, named with the position asked for. */
	private String searchByPosition(Document req) {
		double[] at = position(req, "latitud", "longitud");
		if (at == null) {
			return reply(BAD_INPUT, "No position given").end();
		}
		double lat = at[0], lon = at[1];
		Place nearest = null;
		for (Place s : streets) {
			if (distance(lat, lon, s.lat, s.lon) <= SEARCH_KM
					&& (nearest == null || distance(lat, lon, s.lat, s.lon) < distance(lat, lon, nearest.lat, nearest.lon))) {
				nearest = s;
			}
		}
		Xml x = reply(ADDRESSES, "Address found").tag("search_policy", agrupation[6]);
		if (nearest != null) {
			address(x, nearest.name + ", " + nearest.city, "", lat, lon, nearest.locationId);
		}
		return x.end();
	}

	/** Streets whose name the first part of "street, number, city, province" holds. */
	private String searchByText(String text) {
		String[] parts = text.split(",", -1);
		String street = parts[0].trim().toLowerCase(Locale.ROOT);
		String number = parts.length > 1 ? parts[1].trim() : "";
		String city = parts.length > 2 ? parts[2].trim().toLowerCase(Locale.ROOT) : "";
		Xml x = reply(ADDRESSES, "Addresses found").tag("search_policy", agrupation[6]);
		for (Place s : streets) {
			if (!street.isEmpty() && s.name.toLowerCase(Locale.ROOT).contains(street)
					&& (city.isEmpty() || s.city.toLowerCase(Locale.ROOT).contains(city))) {
				address(x, s.name + (number.isEmpty() ? "" : " " + number) + ", " + s.city, number, s.lat, s.lon,
						s.locationId);
			}
		}
		return x.end();
	}

	private static void address(Xml x, String name, String number, double lat, double lon, String locationId) {
		x.open("direccion").tag("nombre", name).tag("numero", number).tag("latitud", coord(lat))
				.tag("longitud", coord(lon)).tag("location_id", locationId).close("direccion");
	}

	private String configuration(Account user) {
		Xml x = reply(OK, "Configuration").tag("company", user.company);
		for (String[] e : extras) x.open("extra").tag("spec_key", e[1]).tag("spec_description", e[2]).close("extra");
		for (String[] l : languages) x.open("lang").tag("lang_key", l[1]).tag("lang_description", l[2]).close("lang");
		return x.end();
	}

	private String agrupationInfo(String permalink) {
		if (!permalink.equals(agrupation[1])) {
			return reply(BAD_INPUT, "Unknown agrupation").end();
		}
		Xml x = reply(ADDRESSES, "Agrupation").open("agrupacion").tag("nombre", agrupation[3]).tag("id", agrupation[2])
				.tag("show_extra_passengers", agrupation[4]).tag("show_special_languages", agrupation[5])
				.open("extra_options");
		for (String[] o : extraOptions) x.open("extra_option").tag("name", o[1]).tag("show", o[2]).close("extra_option");
		x.close("extra_options").open("zona_exclusiones");
		for (String[] z : zones) x.open("zona_exclusion").tag("zone_name", z[2]).tag("zone_id", z[1]).close("zona_exclusion");
		return x.close("zona_exclusiones").close("agrupacion").end();
	}

	private String nearestTaxis(Document req) {
		double[] at = position(req, "latitude", "longitude");
		if (at == null) {
			return reply(BAD_INPUT, "No position given").end();
		}
		double lat = at[0], lon = at[1];
		List<Taxi> free = new ArrayList<Taxi>();
		for (Taxi t : taxis) {
			if (t.busyWith == null && distance(lat, lon, t.lat, t.lon) <= SEARCH_KM) {
				free.add(t);
			}
		}
		free.sort((a, b) -> Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon)));
		Xml x = reply(OK, "Taxis").open("taxis");
		for (Taxi t : free) {
			x.open("taxi").tag("permalink", t.permalink).tag("license", t.licence).tag("name", t.driver)
					.tag("rating", t.rating).tag("latitude", coord(t.lat)).tag("longitude", coord(t.lon)).close("taxi");
		}
		return x.close("taxis").end();
	}

	private String newService(Account user, Document req, String body) {
		for (Service s : services) {
			if (s.account == user && active(s)) {
				return reply(BUSY, "You already have a service in progress").end();
			}
		}
		double[] at = position(req, "latitud", "longitud");
		if (at == null) {
			return reply(BAD_INPUT, "The address has no position").end();
		}
		Service s = new Service();
		s.place = new Place();
		s.place.lat = at[0];
		s.place.lon = at[1];
		s.place.name = value(req, "nombre");
		s.place.number = value(req, "numero");
		s.place.floor = value(req, "piso");
		s.place.extra = value(req, "datos_extra");
		s.account = user;
		s.created = new Date();
		s.id = services.size() + 1;
		s.request = body;
		String date = value(req, "fecha_servicio_diferido");
		if (!date.isEmpty() && !date.equals("null")) {
			try {
				s.scheduledFor = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
			} catch (java.text.ParseException e) {
				return reply(BAD_INPUT, "Wrong date: " + date).end();
			}
			s.status = SCHEDULED;
		} else {
			s.taxi = dispatch(value(req, "preferred_taxi_permalink"), s.place);
			s.status = s.taxi == null ? NO_TAXIS : IN_PROCESS;
			if (s.taxi != null) {
				s.taxi.busyWith = s;
			}
		}
		services.add(s);
		return reply(OK, "Service " + s.id).tag("servicio_id", String.valueOf(s.id))
				.tag("estado", String.valueOf(s.status)).end();
	}

	/** The preferred taxi when it is free, else the nearest free one within reach. */
	private Taxi dispatch(String preferred, Place place) {
		Taxi best = null;
		for (Taxi t : taxis) {
			if (t.busyWith != null) {
				continue;
			}
			if (t.permalink.equals(preferred)) {
				return t;
			}
			if (distance(t, place) <= SEARCH_KM && (best == null || distance(t, place) < distance(best, place))) {
				best = t;
			}
		}
		return best;
	}

	private static boolean active(Service s) {
		return s.status != CANCELLED && s.status != FINISHED && s.status != NO_TAXIS && s.status != SCHEDULED;
	}

	private Service service(String id) {
		for (Service s : services) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	private Service own(Account user, String id) {
		Service s = service(id);
		return s != null && s.account == user ? s : null;
	}

	/**
	 * A poll moves the service on: the offered taxi accepts (2 then 6); once at the door (10) the
	 * ride is the driver's, and the service finishes with its fare.
	 */
	private String status(Account user, String id) {
		Service s = own(user, id);
		if (s == null) {
			return reply(BAD_INPUT, "Unknown service").tag("codigo_estado", "5").tag("estado", statusText(5)).end();
		}
		int shown = s.status;
		if (s.status == IN_PROCESS) {
			s.status = CONFIRMED_TAXI;
		} else if (s.status == AT_DOOR) {
			finish(s);
		}
		return reply(STATUS, "Status").tag("codigo_estado", String.valueOf(shown)).tag("estado", statusText(shown)).end();
	}

	private void finish(Service s) {
		s.status = FINISHED;
		s.fare = Double.parseDouble(fare[3]) + Double.parseDouble(fare[4]) * s.drivenKm;
		s.payable = true;
		s.taxi.busyWith = null;
	}

	private String confirmTaxi(Account user, String id) {
		Service s = own(user, id);
		if (s == null || s.taxi == null || s.status != CONFIRMED_TAXI && s.status != AT_DOOR) {
			return reply(BAD_INPUT, "No taxi confirmed").end();
		}
		Taxi t = s.taxi;
		double km = distance(t, s.place);
		return reply(CONFIRMED, "Taxi confirmed").tag("licencia", t.licence).tag("telefono", t.phone)
				.tag("modelo", t.model).tag("distancia", km(km)).tag("tiempo", minutes(km)).tag("nombre", t.driver).end();
	}

	/** Drives the taxi a step towards the pick-up point and answers what is left. */
	private String position(Account user, String id) {
		Service s = own(user, id);
		if (s == null || s.taxi == null || s.status != CONFIRMED_TAXI) {
			return reply(BAD_INPUT, "No taxi on its way").end();
		}
		Taxi t = s.taxi;
		double km = distance(t, s.place);
		// A taxi moves only when the customer polls this path, by at most STEP_KM (1 km) per call,
		// unlike a live fleet whose taxis move on their own. For example, a taxi 2.5 km away reads
		// 1.5 km, then 0.5 km, then 0.0 km. On that third call the step shrinks to the 0.5 km
		// left, so the remaining distance falls below 0.05 and the service turns AT_DOOR.
		double step = Math.min(STEP_KM, km);
		if (km > 0) {
			t.lat += (s.place.lat - t.lat) * step / km;
			t.lon += (s.place.lon - t.lon) * step / km;
		}
		s.drivenKm += step;
		km -= step;
		if (km < 0.05) {
			s.status = AT_DOOR;
		}
		return reply(OK, "Position").tag("distancia", km(km)).tag("tiempo", minutes(km)).end();
	}

	private String cancel(Account user, String id) {
		Service s = own(user, id);
		if (s == null || !active(s) && s.status != SCHEDULED) {
			return reply(BAD_INPUT, "That service can't be cancelled").end();
		}
		s.status = CANCELLED;
		if (s.taxi != null && s.taxi.busyWith == s) {
			s.taxi.busyWith = null;
		}
		return reply(OK, "Service cancelled").end();
	}

	private String scheduled(Account user) {
		Xml x = reply(OK, "Scheduled services");
		for (Service s : services) {
			if (s.account == user && s.status == SCHEDULED) {
				x.open("servicio").tag("servicio_id", String.valueOf(s.id)).tag("calle", s.place.name)
						.tag("numero", s.place.number).tag("piso", s.place.floor)
						.tag("fecha", new SimpleDateFormat("dd/MM/yyyy").format(s.scheduledFor))
						.tag("hora", new SimpleDateFormat("HH:mm").format(s.scheduledFor))
						.tag("codigo_estado", String.valueOf(s.status)).tag("estado", statusText(s.status))
						.close("servicio");
			}
		}
		return x.end();
	}

	/** The customer's ended services, newest first, limit of them from offset. */
	private String lasts(Account user, String limit, String offset) {
		List<Service> ended = new ArrayList<Service>();
		for (Service s : services) {
			if (s.account == user && (s.status == FINISHED || s.status == CANCELLED || s.status == NO_TAXIS)) {
				ended.add(0, s);
			}
		}
		int from = Math.max(0, Integer.parseInt(offset));
		int to = Math.min(ended.size(), from + Math.max(0, Integer.parseInt(limit)));
		Xml x = reply(OK, "Services");
		for (Service s : ended.subList(Math.min(from, to), to)) {
			x.open("servicio").tag("servicio_id", String.valueOf(s.id)).tag("codigo_estado", String.valueOf(s.status))
					.tag("estado", statusText(s.status)).tag("calle", s.place.name + " " + s.place.number)
					.tag("latitud", coord(s.place.lat)).tag("longitud", coord(s.place.lon))
					.tag("fecha", new SimpleDateFormat("dd/MM/yyyy").format(s.created))
					.tag("hora", new SimpleDateFormat("HH:mm").format(s.created))
					.tag("total_amount_without_tip", money(s.fare)).tag("tip", money(0)).tag("currency", fare[1])
					.tag("locale", fare[2]).tag("rate", "0").tag("can_be_paid", String.valueOf(s.payable));
			if (s.taxi != null) {
				x.tag("usual_taxi_driver_name", s.taxi.driver).tag("licencia", s.taxi.licence)
						.tag("telefono", s.taxi.phone).tag("modelo", s.taxi.model);
			}
			x.close("servicio");
		}
		return x.end();
	}

	private String paymentMethods(Account user, String id) {
		Service s = own(user, id);
		if (s == null || !s.payable) {
			return reply(BAD_INPUT, "That service can't be paid").end();
		}
		Xml x = reply(OK, "Payment methods");
		for (String[] p : payments) {
			x.open("method").tag("id", p[1]).tag("name", p[2]).tag("url", base + "/pay/" + p[3])
					.tag("class_name", p[3]).close("method");
		}
		return x.end();
	}

	private Taxi taxi(String permalink) {
		for (Taxi t : taxis) {
			if (t.permalink.equals(permalink)) {
				return t;
			}
		}
		return null;
	}

	private static String statusText(int status) {
		switch (status) {
		case 1: return "Pending";
		case IN_PROCESS: return "Looking for a taxi";
		case 3: return "Attended";
		case CANCELLED: return "Cancelled";
		case 5: return "Error";
		case CONFIRMED_TAXI: return "Taxi on its way";
		case 7: return "Travelling";
		case FINISHED: return "Finished";
		case NO_TAXIS: return "No taxis";
		case AT_DOOR: return "Taxi at the door";
		case 11: return "Passenger absent";
		case SCHEDULED: return "Scheduled";
		default: return "Unknown";
		}
	}

	static double distance(Taxi t, Place p) {
		return distance(t.lat, t.lon, p.lat, p.lon);
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String km(double km) {
		return String.format(Locale.ROOT, "%.1f km", km);
	}

	private static String minutes(double km) {
		return (int) Math.ceil(km / SPEED_KMH * 60) + " min";
	}

	private static String coord(double value) {
		return String.format(Locale.ROOT, "%.6f", value);
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Xml reply(String code, String description) {
		return new Xml().raw("<?xml version=\"1.0\" encoding=\"UTF-8\"?><record>").tag("codigo", code)
				.tag("descripcion", description);
	}

	/**
	 * Builds a reply on one line. An empty value is left out: the app's readers take the next text
	 * they meet as an element's value.
	 */
	static class Xml {
		private final StringBuilder sb = new StringBuilder();

		Xml raw(String s) { sb.append(s); return this; }
		Xml open(String tag) { return raw("<" + tag + ">"); }
		Xml close(String tag) { return raw("</" + tag + ">"); }

		Xml tag(String tag, String value) {
			return value == null || value.isEmpty() ? this : raw("<" + tag + ">" + escape(value) + "</" + tag + ">");
		}

		String end() { return raw("</record>").toString(); }

		@Override
		public String toString() { return sb.toString(); }
	}
}
