/*
 * Runs a five-tab screen with a sliding side menu where the user picks an address in one of three
 * ways: from a spinner of favourites loaded from a server, from a map tab, or by typing street
 * fields. It then opens ConfirmarDireccion with the server's XML reply. Every request follows one
 * pattern: a click or tab change builds an XML body with XmlBuilder, shows the shared pDialog, and
 * starts a ThreadConexion or ThreadDireccionGPS. That thread's result comes back as a Message to
 * one of three Handlers on the UI thread, which dismiss the dialog and branch on msg.what. The
 * credentials tel, pin and empresa are copied from MyApp, and are written back when Login or
 * SignUp returns through onActivityResult, which also resumes any request that needed them.
 * setMenus switches the side menu between its logged-in and logged-out entries, and borrarArchivos
 * logs out by deleting stored files and clearing MyApp.
 */
package com.fenroLix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Log;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.alarms.PendingPaymentAlarm;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.io.ThreadDireccionGPS;
import com.fenroLix.items.Direccion;
import com.fenroLix.items.Direcciones;
import com.fenroLix.items.Servicio_e;
import com.gc.materialdesign.views.ButtonRectangle;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Extends TabActivity so that the map, Servicios and FinalizedServices activities can run as tab
 * contents next to the two layout-based tabs.
 */
public class EligeDireccion extends TabActivity {

	// tabs
	public static final int TAB_FAV = 0;
	/**
	 * These indices follow the addTab order in onCreate: favourites 0, map 1, other address 2,
	 * scheduled 3, finalized 4. Reordering the addTab calls without changing these constants would
	 * make switchTab and the getCurrentTab checks hit the wrong tab.
	 */
	public static final int TAB_MAP = 1;
	public static final int TAB_DIR = 2;
	public static final int TAB_PRO = 3;
	public static final int TAB_FIN = 4;
	
	private TabHost mTabHost;
	/**
	 * Kept as a field so that onActivityResult can add fresh login extras to the intent used for
	 * the scheduled-services tab.
	 */
	private Intent intentServicios;
	private Intent intentFinalized;
	/**
	 * Created in onCreate with the tel and pin known at that moment, and cancelled only when the
	 * user confirms the exit dialog.
	 */
	private PendingPaymentAlarm paymentAlarm;
	private Context mContext;
	/**
	 * Holds the last parsed favourites reply and is written only by handlerDirFav. The spinner
	 * listener and the favourites Next button index its lista by spinner position, so spinner
	 * order must match lista order.
	 */
	private Direccion di;
	private XmlBuilder xmlb;
	private XMLParser xmlp;
	private Servicio_e serv;
	private EditText calle, num, piso, loc, pro, datosExtra, datosExtraOtra;
	/**
	 * One dialog is shared by every request. Each flow assigns a new ProgressDialog before
	 * starting its thread, and the matching handler dismisses whatever this field holds when the
	 * reply arrives.
	 */
	private ProgressDialog pDialog;
	/**
	 * A null tel, pin or empresa means no login is stored. That decides the side menu state and
	 * whether a request goes to Login first.
	 */
	private String tel, pin, empresa, nombre;
	private Spinner sp;
	// Handlers
	/*
	 * Handler de la respuesta de direcciones favoritas del usuario
	 */
	private Handler handlerDirFav = new Handler() {
		// Receives the favourites list reply, which is started from onCreate, from the favourites
		// tab, or after a login with request code 101.
		public void handleMessage(Message msg) {
			// Dismissed before branching so that the dialog closes on success and on every error
			// path alike.
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA) {
				// di is replaced by the parsed reply even when its codigo turns out to be an
				// error.
				di = xmlp.parseafavoritos(msg.obj.toString());

				// Only the completed code refills the spinner; any other code keeps the previous
				// adapter and shows fav_error.
				if (di.codigo.equals(Tags.PETICION_DIRECCIONES_FAVORITAS_COMPLETADAS)) {
					// Establece las direcciones favoritas del usuario en el
					// spinner
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item,
							getListaDirecciones(di.lista));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(adapter);
				} else {
					Toast.makeText(mContext, getString(R.string.fav_error),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Any msg.what other than CONEXION_CORRECTA ends here: SERVER_ERROR gets the
				// server message and every other value gets the connection message.
				if (msg.what == Tags.SERVER_ERROR) {
					Toast.makeText(mContext, getString(R.string.server_error),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
							getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	/*
	 * Handler del listener del botón siguiente para una dirección elegida en
	 * "Mis direcciones"
	 */
	private Handler handlerDatosGPS = new Handler() {
		// Receives the reply of the coordinate lookup started by the favourites Next button.
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA) { // 0 => Todo OK
				// Se vuelven a decodificar los bytes ISO-8859-1 con el
				// juego de caracteres por defecto
				String xml = msg.obj.toString();
				try {
					xml = new String(xml.getBytes("ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// An empty reply means no address came back yet, so the user stays on this screen
				// with a searching message instead of opening ConfirmarDireccion.
				if (xml.equals("")) {
					Toast.makeText(mContext, R.string.gps_searching_location,
							Toast.LENGTH_LONG).show();
				} else {
					Bundle mBundle = new Bundle();
					mBundle.putString("xml", xml);
					// numero and piso are empty because a favourite is looked up by latitude and
					// longitude only, without the typed fields.
					mBundle.putString("numero", "");
					mBundle.putString("piso", "");
					mBundle.putString("telefono", tel);
					mBundle.putString("pin", pin);
					mBundle.putString("empresa", empresa);

					// Request code 0 falls to the default branch of onActivityResult, so returning
					// from ConfirmarDireccion changes nothing here.
					startActivityForResult(
							new Intent(mContext, ConfirmarDireccion.class)
									.putExtras(mBundle), 0);
				}
			} else {
				if (msg.what == Tags.SERVER_ERROR) {
					Toast.makeText(mContext, getString(R.string.server_error),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
							getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	private Handler handlerConfirmarDir = new Handler() {
		// Receives the validation reply for an address typed on the other-address tab, from the
		// Next button or from the re-run after login 102.
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA) { // 0 => Todo OK
				// Se vuelven a decodificar los bytes ISO-8859-1 con el
				// juego de caracteres por defecto
				String xml = msg.obj.toString();
				try {
					xml = new String(xml.getBytes("ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("xml", xml);
				// The number and floor fields are read when the reply arrives, not when the
				// request was sent, so edits made while waiting are what gets forwarded.
				mBundle.putString("numero", num.getText().toString().trim());
				mBundle.putString("piso", piso.getText().toString().trim());
				mBundle.putString("telefono", tel);
				mBundle.putString("pin", pin);
				mBundle.putString("empresa", empresa);
				// Si estamos en la pestaña de OTRA DIRECCIÓN añadimos el dato
				// extra
				if (mTabHost.getCurrentTab() == TAB_DIR) {
					mBundle.putString("extra", datosExtraOtra.getText().toString().trim());
				}

				startActivityForResult(
						new Intent(mContext, ConfirmarDireccion.class)
								.putExtras(mBundle), 0);

			} else {
				if (msg.what == Tags.SERVER_ERROR) {
					Toast.makeText(mContext, getString(R.string.server_error),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
							getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	private SlidingMenu menu;
	private ImageView logo;
	private TextView txt_title;
	private TextView txt_profile;
	private ImageButton btn_logout;
	private TextView txt_logout;
	private TextView txt_login;
	private TextView txt_sign;
	private TextView txt_favorites;
	private TextView txt_finalized;
	private ImageButton btn_login;
	private ImageButton btn_sign;
	private ImageButton btn_favorites;
	private ImageButton btn_finalized;
	private LinearLayout layout_logout;
	private LinearLayout layout_login;
	private LinearLayout layout_sign;
	private LinearLayout layout_favorites;
	private LinearLayout layout_finalized;
	private View view2;
	private View view5;
	private View view0;
	private View view6;
	private View view7;

	// Cierra el menu si está abierto al pulsar atrás
	@Override
    public void onBackPressed() {
		// An open side menu is closed first, so a second back press is needed to leave the
		// activity.
		if (menu.isMenuShowing()){
			menu.toggle();
		}else{
			super.onBackPressed();
		}
			
	}
	// Atiende el click en el botón menu y open el menu
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the side menu and is consumed, so it never reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu.toggle();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// Atiende el click en el botón menu y open el menu en el app.ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home item toggles the side menu as well.
			case android.R.id.home:
				menu.toggle();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Credentials are read before any view is built so that setMenus and the favourites
		// request at the end of onCreate can use them.
		tel = ((MyApp) getApplication()).getTel();
		pin = ((MyApp) getApplication()).getPin();
		empresa = ((MyApp) getApplication()).getEmpresa();
		nombre = ((MyApp) getApplication()).getNombre();
				
		setContentView(R.layout.elige_direccion);
		// The side menu is attached to the activity and inflated from sliding_menu. The menu views
		// looked up below with findViewById come from that layout, so setMenu must stay ahead of
		// those lookups.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sliding_menu);
		Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		logo = (ImageView) findViewById(R.id.image_logo);
		
		txt_profile = (TextView) findViewById(R.id.txt_profile);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		// The logout button and the logout text both run borrarArchivos.
		btn_logout.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				borrarArchivos();
			}
		});
		layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
		txt_logout = (TextView) findViewById(R.id.txt_logout);
		txt_logout.setTypeface(font);
		txt_logout.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				borrarArchivos();
			}
		});
		view2 = findViewById(R.id.view2);
		ImageButton btn_exit = (ImageButton) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// On yes the activity finishes and the pending-payment alarm is cancelled; on no
				// nothing happens.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setTitle(R.string.title_warning)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.ask_exit)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									paymentAlarm.cancelAlarm();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
				builder.create().show();
			}
		});
		TextView txt_exit = (TextView) findViewById(R.id.txt_exit);
		txt_exit.setTypeface(font);
		txt_exit.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setTitle(R.string.title_warning)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.ask_exit)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									paymentAlarm.cancelAlarm();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
				builder.create().show();
			}
		});
		ImageButton btn_aboutUs = (ImageButton) findViewById(R.id.btn_web);
		btn_aboutUs.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Opens the website string from resources with ACTION_VIEW in whatever app handles
				// it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.website)));
				startActivity(i);
			}
		});
		TextView txt_aboutUs = (TextView) findViewById(R.id.txt_web);
		txt_aboutUs.setTypeface(font);
		txt_aboutUs.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.website)));
				startActivity(i);
			}
		});
		btn_login = (ImageButton) findViewById(R.id.btn_login);
        // The login button closes the menu before starting Login with request code 105.
        btn_login.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				menu.toggle();
				Bundle res = new Bundle();
				res.putInt("requestCode", 105);
				startActivityForResult(new Intent(mContext,Login.class).putExtras(res),105);	
			}
		});
        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        txt_login = (TextView) findViewById(R.id.txt_login);
		txt_login.setTypeface(font);
		txt_login.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				Bundle res = new Bundle();
				res.putInt("requestCode", 105);
				startActivityForResult(new Intent(mContext,Login.class).putExtras(res),105);	
			}
		});
        view5 = findViewById(R.id.view5);
        btn_sign = (ImageButton) findViewById(R.id.btn_sign);
        // Sign-up uses request code 200, which onActivityResult handles together with 105.
        btn_sign.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Bundle res = new Bundle();
				res.putInt("requestCode", 200);
				startActivityForResult(new Intent(mContext,SignUp.class).putExtras(res),200);	
			}
		});
        layout_sign = (LinearLayout) findViewById(R.id.layout_sign);
        txt_sign = (TextView) findViewById(R.id.txt_sign);
		txt_sign.setTypeface(font);
		txt_sign.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				Bundle res = new Bundle();
				res.putInt("requestCode", 200);
				startActivityForResult(new Intent(mContext,SignUp.class).putExtras(res),200);	
			}
		});
        view6 = findViewById(R.id.view6);
        btn_favorites = (ImageButton) findViewById(R.id.btn_favorites);
        // The favourites tab indicator is hidden below, so this menu entry and its text are the
        // ways to reach it.
        btn_favorites.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				switchTab(TAB_FAV);
				menu.toggle();
			}
		});
        layout_favorites = (LinearLayout) findViewById(R.id.layout_favorites);
        txt_favorites = (TextView) findViewById(R.id.txt_favorites);
		txt_favorites.setTypeface(font);
		txt_favorites.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				switchTab(TAB_FAV);
				menu.toggle();
			}
		});
        view0 = findViewById(R.id.view0);
        btn_finalized = (ImageButton) findViewById(R.id.btn_finalized);
        btn_finalized.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				switchTab(TAB_FIN);
				menu.toggle();
			}
		});
        layout_finalized = (LinearLayout) findViewById(R.id.layout_finalized);
        txt_finalized = (TextView) findViewById(R.id.txt_finalized);
		txt_finalized.setTypeface(font);
		txt_finalized.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v){
				switchTab(TAB_FIN);
				menu.toggle();
			}
		});
        view7 = findViewById(R.id.view7);
		txt_title = (TextView) findViewById(R.id.activity_main_content_title);
		sp = (Spinner) findViewById(R.id.spinnerDirFavoritas);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// These tags are compared as literal strings in onTabChanged, so renaming a tag here also
		// needs the matching branch changed there.
		TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab_dir_favoritas");
		TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab_dir_aqui");
		TabHost.TabSpec tab3 = mTabHost.newTabSpec("tab_dir_otras");
		TabHost.TabSpec tab4 = mTabHost.newTabSpec("tab_programados");
		TabHost.TabSpec tab5 = mTabHost.newTabSpec("tab_finalized_services");
		tab1.setIndicator(null, getResources().getDrawable(R.drawable.ic_grade_white));
		tab1.setContent(R.id.layoutDirFavoritas);
		tab2.setIndicator(null, getResources().getDrawable(R.drawable.ic_explore_white));
		// The map tab content is a whole activity (MapTabView) hosted by the TabHost, as are the
		// tabs for Servicios and FinalizedServices.
		Context ctx = getApplicationContext();
		Intent i = new Intent(ctx, MapTabView.class);
		tab2.setContent(i);
		tab3.setIndicator(null, getResources().getDrawable(R.drawable.ic_description_white));
		tab3.setContent(R.id.layoutDirOtras);
		// general
		intentServicios = new Intent().setClass(this, Servicios.class);
		tab4.setIndicator(null, getResources().getDrawable(R.drawable.ic_query_builder_white));
		tab4.setContent(intentServicios);
		intentFinalized = new Intent().setClass(this, FinalizedServices.class);
		tab5.setIndicator(null, getResources().getDrawable(R.drawable.ic_thumb_up_white));
		tab5.setContent(intentFinalized);
		// add
		mTabHost.addTab(tab1);
		mTabHost.addTab(tab2);
		mTabHost.addTab(tab3);
		mTabHost.addTab(tab4);
		mTabHost.addTab(tab5);
		// The favourites and finalized tab buttons are hidden, so those tabs can only be opened
		// from the side menu through switchTab.
		mTabHost.getTabWidget().getChildTabViewAt(TAB_FAV).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildTabViewAt(TAB_FIN).setVisibility(View.GONE);
		// mContext is assigned here, after the listeners above are created but before any of them
		// can run; dialogs, toasts and the alarm all use it.
		mContext = this;
		paymentAlarm = new PendingPaymentAlarm(mContext, tel, pin);
		paymentAlarm.setAlarm(15000L);
		// creado de la clase que construye los xmls
		xmlb = new XmlBuilder();
		// creado de la clase que parsea los xmls
		xmlp = new XMLParser();
		// Localizacion de los controles
		calle = (EditText) findViewById(R.id.choose_address_edit_address);
		num = (EditText) findViewById(R.id.choose_address_edit_number);
		piso = (EditText) findViewById(R.id.choose_address_edit_floor);
		loc = (EditText) findViewById(R.id.choose_address_edit_city);
		pro = (EditText) findViewById(R.id.choose_address_edit_province);
		datosExtra = (EditText) findViewById(R.id.etExtraData);
		datosExtraOtra = (EditText) findViewById(R.id.extraDataOtra);
		// Establecer listeners del botón siguiente de la pestañas de "MIS
		// DIRECCIONES" y "OTRA DIRECCIÓN"
		// points favorites
		ButtonRectangle btnSiguienteFav = (ButtonRectangle) findViewById(R.id.ButtonSiguienteFav);
		// other addresses
		ButtonRectangle btnSiguienteDir = (ButtonRectangle) findViewById(R.id.ButtonSiguienteDir);
		// custom title bar
		Button btnMenu = (Button) findViewById(R.id.activity_main_content_button_menu);
		BitmapDrawable btnMenuBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_menu);
	    btnMenuBackground.setGravity(Gravity.CENTER);
		btnMenu.setBackgroundDrawable(btnMenuBackground);
		// spinner for favorite addresses
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("EligeDireccion.onCreate#onItemSelected. ", String.valueOf(position));
				// With no favourites, the spinner shows one placeholder at position 0 while lista
				// is empty, so this check skips filling the extra data.
				if (di.lista.size() > position)
					datosExtra.setText(di.lista.get(position).datosExtra.trim());
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				datosExtra.setText("");
				Log.v("EligeDireccion.onCreate#onNothingSelected.");
			}
		});
		// click listeners
		// fav
		btnSiguienteFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult turns this indicator off again.
				setProgressBarIndeterminateVisibility(true);
				// recupera la dirección seleccionada en spinner
				int i = sp.getSelectedItemPosition();
				// A position of -1 means nothing is selected, and size > 0 rejects the placeholder
				// entry shown when there are no favourites.
				if (i != -1 && di.lista.size() > 0) {
					Direcciones dir = di.lista.get(i);
					pDialog = new ProgressDialog(mContext);
					pDialog.setCancelable(false);
					pDialog.setMessage(getString(R.string.searching_address));
					pDialog.setIndeterminate(true);
					pDialog.show();
					// The favourite's stored latitude and longitude are passed, with null as the
					// third argument, and the reply goes to handlerDatosGPS.
					ThreadDireccionGPS thread = new ThreadDireccionGPS(
							handlerDatosGPS, tel, pin, null, dir.latitud,
							dir.longitud);
					thread.start();
				} else {
					Toast.makeText(mContext, "No hay direcci\ufffdn seleccionada", Toast.LENGTH_LONG).show();
				}
			}
		});
		// other
		btnSiguienteDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setProgressBarIndeterminateVisibility(true);
				// The listener acts only while the other-address tab is current; on any other tab
				// the click does nothing beyond the progress indicator.
				if (mTabHost.getCurrentTab() == TAB_DIR) {
					// Coger credenciales de la aplicación
					tel = ((MyApp) mContext.getApplicationContext())
							.getTel();
					pin = ((MyApp) mContext.getApplicationContext())
							.getPin();
					empresa = ((MyApp) mContext.getApplicationContext())
							.getEmpresa();
					// If any credential is missing, Login is started with 102, and
					// onActivityResult then re-runs this validation using the same fields.
					if (tel == null || pin == null || empresa == null) {
						Bundle res = new Bundle();
						res.putInt("requestCode", 102);
						startActivityForResult(
								new Intent(mContext, Login.class)
										.putExtras(res), 102);
					} else {
						// string con los datos de la dirección
						String dire = calle.getText().toString() + ", "
								+ num.getText().toString() + ", "
								+ loc.getText().toString() + ", "
								+ pro.getText().toString();
						// The address string uses street, number, city and province; for example
						// Mayor, 5, Madrid, Madrid gives "Mayor, 5, Madrid, Madrid". The floor is
						// left out here and is sent to ConfirmarDireccion by handlerConfirmarDir.
						// Empty fields keep their separators, so a missing number gives "Mayor, ,
						// Madrid, Madrid".
						pDialog = new ProgressDialog(mContext);
						pDialog.setCancelable(false);
						pDialog.setMessage(getString(R.string.checking_address));
						pDialog.setIndeterminate(true);
						pDialog.show();
						ThreadConexion thread = new ThreadConexion(
								handlerConfirmarDir, xmlb.xmlValidaDireccion(
										tel, pin, dire), Tags.URL_VDir);
						thread.start();
					}
				}
			}
		});
		// view new active tab when clicked
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				ButtonRectangle rectangle = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
				// The selected tab tag is stored in the default shared preferences under
				// tab_selected, and commit writes it synchronously.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				editor.putString("tab_selected", tabId);
				editor.commit();
				// The logo is hidden for every tab and shown again only in the map branch, where
				// the title is cleared instead.
				logo.setVisibility(View.GONE);
				if (tabId.equals("tab_dir_aqui")) {
					txt_title.setText("");
					logo.setVisibility(View.VISIBLE);
				}else if(tabId.equals("tab_programados")){
					txt_title.setText(getString(R.string.tab_programados));
				}else if(tabId.equals("tab_dir_favoritas")){
					txt_title.setText(getString(R.string.tab_address_favorite));
					// Coger credenciales de la aplicación
					tel = ((MyApp) mContext.getApplicationContext())
							.getTel();
					pin = ((MyApp) mContext.getApplicationContext())
							.getPin();
					empresa = ((MyApp) mContext.getApplicationContext())
							.getEmpresa();
					// The favourites tab needs all three credentials; otherwise Login is started
					// with 101. Every time this tab is selected the list is fetched again.
					if (tel == null || pin == null || empresa == null) {
						// Conexión al Login
						Bundle res = new Bundle();
						res.putInt("requestCode", 101);
						startActivityForResult(
								new Intent(mContext, Login.class)
										.putExtras(res), 101);
					} else {
						pDialog = new ProgressDialog(mContext);
						pDialog.setCancelable(false);
						pDialog.setMessage(getString(R.string.retrieving_favs));
						pDialog.setIndeterminate(true);
						pDialog.show();

						/*
						 * Método: listado_favoritas
						 */
						ThreadConexion thread = new ThreadConexion(
								handlerDirFav, xmlb.xmlListadoFavoritas(tel,
										pin), Tags.URL_ListFav);
						thread.start();
					}
				}else if(tabId.equals("tab_dir_otras")){
					txt_title.setText(getString(R.string.tab_address_other));
				}else if(tabId.equals("tab_finalized_services")){
					txt_title.setText(getString(R.string.tab_finalized_services));
				}else{
					txt_title.setText("");
				}
			}
		});
		// open menu
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showMenu();
			}
		});
		//Active tab to map when activate	
		mTabHost.setCurrentTab(TAB_MAP);
		txt_title.setText("");
		
		// Only tel and pin decide the menu state here. A logged-in user also gets the favourites
		// requested at start so that the spinner is filled before the tab is opened.
		if (tel == null || pin == null) {
			setMenus(false);
		}else{
			setMenus(true);
			txt_profile.setText(nombre);
			pDialog = new ProgressDialog(mContext);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.retrieving_favs));
			pDialog.setIndeterminate(true);
			pDialog.show();
			/*
			 * Método: listado_favoritas
			 */
			ThreadConexion thread = new ThreadConexion(handlerDirFav, xmlb.xmlListadoFavoritas(tel,pin), Tags.URL_ListFav);
			thread.start();
		}
	}
	
	/**
	 * Used by the side menu, by logout and by cancelled logins; when the index actually changes,
	 * onTabChanged runs for the new tab.
	 */
	public void switchTab(int tab){
		mTabHost.setCurrentTab(tab);
	}
	
	/**
	 * Reads the same bundle keys as onActivityResult, stores them in this activity and in MyApp,
	 * and shows the logged-in menu, but it starts no request.
	 */
	public void setCredentials(Bundle b) {
		tel = b.getString("telefono");
		pin = b.getString("pin");
		empresa = b.getString("empresa");
		((MyApp)getApplication()).setTel(tel);
		((MyApp)getApplication()).setPin(pin);
		((MyApp)getApplication()).setEmpresa(empresa);
		((MyApp)getApplication()).setNombre(b.getString("nombre"));
		txt_profile.setText(b.getString("nombre"));
		setMenus(true);
	}
	
	/**
	 * true shows the logout, favourites and finalized entries and hides login and sign-up; false
	 * does the reverse. Each entry is a layout, a text, a button and a divider view, all switched
	 * together.
	 */
	private void setMenus(Boolean login){
		if (login){
			layout_logout.setVisibility(View.VISIBLE);
			txt_logout.setVisibility(View.VISIBLE);
			btn_logout.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			layout_login.setVisibility(View.GONE);
			txt_login.setVisibility(View.GONE);
			btn_login.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			layout_sign.setVisibility(View.GONE);
			txt_sign.setVisibility(View.GONE);
			btn_sign.setVisibility(View.GONE);
			view6.setVisibility(View.GONE);
			layout_favorites.setVisibility(View.VISIBLE);
			txt_favorites.setVisibility(View.VISIBLE);
			btn_favorites.setVisibility(View.VISIBLE);
			view0.setVisibility(View.VISIBLE);
			layout_finalized.setVisibility(View.VISIBLE);
			txt_finalized.setVisibility(View.VISIBLE);
			btn_finalized.setVisibility(View.VISIBLE);
			view7.setVisibility(View.VISIBLE);
		}else{
			layout_logout.setVisibility(View.GONE);
			txt_logout.setVisibility(View.GONE);
			btn_logout.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			layout_login.setVisibility(View.VISIBLE);
			txt_login.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);
			layout_sign.setVisibility(View.VISIBLE);
			txt_sign.setVisibility(View.VISIBLE);
			btn_sign.setVisibility(View.VISIBLE);
			view6.setVisibility(View.VISIBLE);
			layout_favorites.setVisibility(View.GONE);
			txt_favorites.setVisibility(View.GONE);
			btn_favorites.setVisibility(View.GONE);
			view0.setVisibility(View.GONE);
			layout_finalized.setVisibility(View.GONE);
			txt_finalized.setVisibility(View.GONE);
			btn_finalized.setVisibility(View.GONE);
			view7.setVisibility(View.GONE);
		}
		// Invalidates the content view so that the visibility changes are redrawn.
		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	}
	
	/**
	 * Returns the aliases in list order so that spinner positions line up with di.lista. For
	 * example, three favourites give three aliases, while zero give a single placeholder entry
	 * that has no address behind it.
	 */
	private ArrayList<String> getListaDirecciones(ArrayList<Direcciones> lista) {
		ArrayList<String> resultado = new ArrayList<String>();
		if (lista.size() > 0) {
			for (int i = 0; i < lista.size(); i++) {
				resultado.add(lista.get(i).alias);
			}
			return resultado;
		} else {
			resultado.add(getString(R.string.check_address_no_fav_address));
			return resultado;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the progress indicator that the Next buttons turn on, whatever request is
		// returning.
		setProgressBarIndeterminateVisibility(false);
		switch (requestCode){
		// Login was required by the favourites tab; on success the credentials are stored and the
		// favourites request that was blocked is run.
		case 101:// Extras already come with the data param
			if (resultCode == RESULT_OK) {
				Bundle res = data.getExtras();
				tel = res.getString("telefono");
				pin = res.getString("pin");
				empresa = res.getString("empresa");
				txt_profile.setText(res.getString("nombre"));
				setMenus(true);
				// The new extras are also put on this activity's intent and on intentServicios, so
				// later reads of those intents see the logged-in user.
				getIntent().putExtras(res);
				intentServicios.putExtras(res);
				((MyApp) getApplication()).setTel(tel);
				((MyApp) getApplication()).setPin(pin);
				((MyApp) getApplication()).setEmpresa(empresa);
				((MyApp) getApplication()).setNombre(res.getString("nombre"));
				pDialog = new ProgressDialog(mContext);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.retrieving_favs));
				pDialog.setIndeterminate(true);
				pDialog.show();
				/*
				 * Método: listado_favoritas
				 */
				ThreadConexion thread = new ThreadConexion(handlerDirFav,
						xmlb.xmlListadoFavoritas(tel, pin),
						Tags.URL_ListFav);
				thread.start();
			} else {
				// Only an explicit cancel returns to the map with the logged-out menu; any other
				// result code leaves the state as it was.
				if (resultCode == RESULT_CANCELED) {
					switchTab(TAB_MAP);
					setMenus(false);
				}
			}
			break;
		// Login was required by the other-address Next button; on success the address validation
		// is re-run from the current field values.
		case 102:// Extras already come with the data param
			if (resultCode == RESULT_OK) {
				Bundle res = data.getExtras();
				tel = res.getString("telefono");
				pin = res.getString("pin");
				empresa = res.getString("empresa");
				txt_profile.setText(res.getString("nombre"));
				setMenus(true);
				((MyApp) getApplication()).setTel(tel);
				((MyApp) getApplication()).setPin(pin);
				((MyApp) getApplication()).setEmpresa(empresa);
				((MyApp) getApplication()).setNombre(res.getString("nombre"));
				// string con los datos de la dirección
				String dire = calle.getText().toString() + ", "
						+ num.getText().toString() + ", "
						+ loc.getText().toString() + ", "
						+ pro.getText().toString();
				pDialog = new ProgressDialog(mContext);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.checking_address));
				pDialog.setIndeterminate(true);
				pDialog.show();
				ThreadConexion thread = new ThreadConexion(handlerConfirmarDir,
						xmlb.xmlValidaDireccion(tel, pin, dire),
						Tags.URL_VDir);
				thread.start();
			} else {
				if (resultCode == RESULT_CANCELED) {
					switchTab(TAB_MAP);
					setMenus(false);
				}
			}
			break;
		// The menu text starts these codes without closing the menu, so the menu is closed here on
		// any result if it is still showing.
		case 200:
		case 105:// Extras already come with the data param
			// Login or sign-up from the menu only stores the credentials and starts no request.
			if (resultCode == RESULT_OK) {
				Bundle res = data.getExtras();
				tel = res.getString("telefono");
				pin = res.getString("pin");
				empresa = res.getString("empresa");
				txt_profile.setText(res.getString("nombre"));
				setMenus(true);
				((MyApp) getApplication()).setTel(tel);
				((MyApp) getApplication()).setPin(pin);
				((MyApp) getApplication()).setEmpresa(empresa);
				((MyApp) getApplication()).setNombre(res.getString("nombre"));
			} else {
				if (resultCode == RESULT_CANCELED) {
					switchTab(TAB_MAP);
					setMenus(false);
				}
			}
			if (menu.isMenuShowing())	
				menu.toggle();
			break; 
		// Also reached by the ConfirmarDireccion result with request code 0.
		default: break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void borrarArchivos() {
		// The map tab is shown first so that the favourites tab, which needs credentials, is not
		// left open after logout.
		switchTab(TAB_MAP);
		String directorio = getFilesDir().getAbsolutePath();
		// clear keystore
		try {
			File f = new File(directorio + "/" + "keystore");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// clear settings.dat
		try {
			File f = new File(directorio + "/" + Tags.SETTINGS_D);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// clear ciphertext
		try {
			File f = new File(directorio + "/" + "ciphertext");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With these fields nulled and MyApp cleared, the favourites tab and the Next button send
		// the user to Login the next time they are used.
		pin = null;
		tel = null;
		empresa = null;
		((MyApp) getApplication()).clear();
		setMenus(false);
		Toast.makeText(mContext, getString(R.string.deleted_credentials), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
