/*
 * Holds the client's constants: the backend host and endpoint paths, the reply codes the server
 * sends, and the service-state values. It also holds the integer codes used as Message.what
 * between connection threads and handlers. Hosts are resolved once, when the class is first
 * loaded, from the cabservice.url system property, with built-in fallbacks.
 */
package com.fenroLix.Utils;

public class Tags {
	
	public static final String PACKAGE_NAME = "com.Wellanor.landg.customer";
	
	public static final String SETTINGS_D = "settings.dat";
	
	public static final String SEARCH_POLICY_DIRECT_SELECTION = "direct_taxi_selection";
	
	// -Dcabservice.url=http://127.0.0.1:PORT points the backend and its web pages at another host.
	private static final String HOST = System.getProperty("cabservice.url");
	public static final String URL_SERV = HOST != null ? HOST : "http://api.cabservice.example";
	public static final String URL_VIEWSERVICE = (HOST != null ? HOST : "http://web.cabservice.example") + "/web/solicitud_realizada/";
	/**
	 * Endpoint paths start with a slash and carry no host; only URL_UPDATE is joined to a host
	 * here.
	 */
	public static final String URL_SignUp = "/clientes/signup";
	public static final String URL_Servicios = "/servicios/nuevo";
	public static final String URL_BuscarServicios = "/clientes/scheduled_services";
	public static final String URL_Reasig = "/servicios/reasignar_taxi";
	public static final String URL_Cancelar = "/servicios/cancelar_usuario";
	public static final String URL_CancelarServicio = "/clientes/cancelar_usuario";
	public static final String URL_Confirmar = "/servicios/confirmar_usuario";
	public static final String URL_ConfirmarCliente = "/clientes/confirm";
	public static final String URL_ProgresoServicio = "/clientes/service_in_process";
	public static final String URL_Login = "/servicios/login";
	public static final String URL_CreaFav = "/direccionesfavoritas/crear";
	public static final String URL_EliFav = "/direccionesfavoritas/eliminar";
	public static final String URL_Estado = "/servicios/estado_cliente";
	public static final String URL_ListFav = "/direccionesfavoritas/listado";
	public static final String URL_EstadoCliente = "/servicios/customer_status";
	public static final String URL_Posicion = "/servicios/calcular_distancia_y_tiempo_usuario";
	public static final String URL_VDir = "/direcciones/buscar";
	public static final String URL_BuscarGPS = "/direcciones/buscar_gps";
	public static final String URL_FBLoginOrCreate = "/clientes/login_or_create_with_facebook";
	public static final String URL_ConfiguracionCliente = "/clientes/configuration";
	public static final String URL_PaymentMethods = "/payments/methods_available";
	public static final String URL_FinalizedServices = "/servicios/lasts";
	public static final String URL_ListAgrupaciones = "/agrupations/search";
	public static final String URL_AgrupationInfo = "/agrupations/info";
	public static final String URL_NearestTaxis = "/taxis/nearest";
	/**
	 * Built from URL_SERV at load, so it follows the same override.
	 */
	public static final String URL_UPDATE = URL_SERV + "/updates/cliente_android/landg.txt";
	
	public static final String AgrupationPermalink = "a482b557";
	public static final String AgrupationId = "200";
	
	/**
	 * Reply codes are strings compared with equals, so the leading zeros matter: "004" matches
	 * SOLICITUD_ADMITIDA, but "4" does not.
	 */
	public static final String LOGIN_CORRECTO = "010";
	
	public static final String SOLICITUD_ADMITIDA = "004";
	public static final String SOLICITUD_NO_ADMITIDA = "104";
	public static final String LOGIN_INCORRECTO = "105";
	public static final String SERVICIO_CONFIRMADO = "009";
	public static final String PETICION_ESTADO_COMPLETADA = "006";
	public static final String PETICION_VALIDACION_DIRECCIONES_COMPLETADA = "007";
	public static final String PETICION_DIRECCIONES_FAVORITAS_COMPLETADAS = "008";
	public static final String DATOS_DE_ENTRADA_INCORRECTOS = "102";
	public static final String ERROR_NO_ESPECIFICADO = "111";
	public static final String FAVORITO_EXISTENTE = "106";
	public static final String SERVICIO_EXISTENTE_EN_PROCESO = "107";
	
	/**
	 * Service states, also kept as strings, run from "1" to "11"; they share no type with the int
	 * codes below.
	 */
	public final static String PENDIENTE = "1";
	public final static String ENPROCESO = "2";
	public final static String ATENDIDO = "3";
	public final static String CANCELADO = "4";
	public final static String ERROR = "5";
	public final static String CONFIRMADO = "6";
	public final static String VIAJECURSO = "7";
	public final static String FINALIZADO = "8";
	public final static String SINTAXIS = "9";
	public static final String ESPERANDOPASAJERO = "10";
	public static final String PASAJEROAUSENTE = "11";
	
	public static final int RESULT_FINISH = 12;
	
	
	/**
	 * SIN_TAXIS and FIN_SERVICIO reuse 9 and 8, the same values as two GPS codes below, so a
	 * receiver can tell them apart only by which messages it expects.
	 */
	public static final int SIN_TAXIS = 9;
	public static final int NO_TAXIS = 1;
	public static final int TAXI_CONFIRMADO = 2;
	public static final int TAXI_PUERTA = 3;
	public static final int T_CANCELADO = 4;
	public static final int FIN_SERVICIO = 8;
	
	public static final int GPS_DATOS = 6;
	public static final int GPS_PROVIDER_DISABLED = 7;
	public static final int GPS_PROVIDER_OUT_OF_SERVICE = 8;
	public static final int GPS_SENAL_INSUFICIENTE = 9;
	public static final int GPS_TIEMPO_EXPIRADO = 10;
	
	public final static int POSICION=5;
	/**
	 * Message.what values for connection outcomes; handlerCancelar in the swipe list branches on
	 * CONEXION_CORRECTA and SERVER_ERROR and treats any other value as a connection error.
	 */
	public static final int CONEXION_CORRECTA=0;
	public static final int CONEXION_ERROR=-1;
	public static final int SERVER_ERROR=-2;
	
}
