/*
 * Base of the Robolectric tests. Each test gets a new Host in @Before and ends it in @After, and
 * the helpers walk the app's screens through it. view() looks in the top activity and then in an
 * ActivityGroup's current child, so every helper also works on tabbed screens. The flow helpers
 * build on one another: logIn calls start, favouriteConfirmation calls logIn and ends in
 * confirmOpened, and typeAddressLoggedOut takes start's main screen.
 */
package com.fenroLix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import apphost.Host;

import com.Wellanor.landg.customer.R;
import com.fenroLix.activities.ConfirmarDireccion;
import com.fenroLix.activities.EligeDireccion;
import com.fenroLix.activities.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from its start, through the host, against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The limit passed to every host.waitFor call, including the one idle uses.
	 */
	protected static final long WAIT = 20000;
	protected Host host;

	@Before
	public void startHost() {
		host = new Host();
	}

	@After
	public void endHost() {
		host.end();
	}

	protected Activity current() {
		return host.current();
	}

	/** A view of the screen on top, or of its tab's activity. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		View v = current().findViewById(id);
		if (v == null && current() instanceof ActivityGroup) {
			// Falls back to the tab's current child activity. It returns null when neither has the
			// view, which shown() allows for.
			v = ((ActivityGroup) current()).getLocalActivityManager().getCurrentActivity().findViewById(id);
		}
		return (T) v;
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected boolean shown(int id) {
		View v = view(id);
		// A view missing from the screen counts as not shown rather than throwing.
		return v != null && v.isShown();
	}

	protected void click(int id) {
		host.click(view(id));
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static boolean toasted(int id) {
		// Compares against the app's string for id; true when any toast so far has shown it.
		return ShadowToast.showedToast(string(id));
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the dialog on screen. */
	protected void answer(int which) {
		dialog().getButton(which).performClick();
		host.pump();
	}

	/** Lets the app and its threads run for a while. */
	protected void idle(long ms) {
		// Measured on the wall clock, so the app's own threads get real time to run before the
		// condition holds.
		long end = System.currentTimeMillis() + ms;
		host.waitFor("a while", WAIT, () -> System.currentTimeMillis() > end);
	}

	protected MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** From the launcher through the version check to the main screen. */
	protected EligeDireccion start() {
		host.launch();
		// Waits out the version check until the Continue button shows.
		host.waitFor("the Continue button", WAIT, () -> shown(R.id.ButtonContinuar));
		click(R.id.ButtonContinuar);
		return host.waitFor(EligeDireccion.class, WAIT);
	}

	/** Ana logs in and goes on from her first favourite, Calle Mayor 5, to the confirmation. */
	protected ConfirmarDireccion favouriteConfirmation() {
		logIn("600111222", "1234", false);
		click(R.id.txt_favorites);
		Spinner favourites = view(R.id.spinnerDirFavoritas);
		// Both favourites must have loaded before going on with the one selected first.
		host.waitFor("the favourites", WAIT, () -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 2);
		click(R.id.ButtonSiguienteFav);
		return confirmOpened();
	}

	/** The confirmation once its configuration and agrupation have come. */
	protected ConfirmarDireccion confirmOpened() {
		ConfirmarDireccion confirm = host.waitFor(ConfirmarDireccion.class, WAIT);
		// ButtonPassengers showing is taken as the sign the agrupation arrived; the tests read the
		// option buttons only after this.
		host.waitFor("the agrupation", WAIT, () -> shown(R.id.ButtonPassengers));
		return confirm;
	}

	/** Gran Via 28, Madrid, typed in the other-address tab and sent while logged out: Login opens. */
	protected void typeAddressLoggedOut(EligeDireccion main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(EligeDireccion.TAB_DIR).performClick();
		// Lets the tab switch take effect before its fields are filled.
		host.pump();
		// Typed in lower case; the confirmation must list the address as the server formats it.
		type(R.id.choose_address_edit_address, "gran via");
		type(R.id.choose_address_edit_number, "28");
		type(R.id.choose_address_edit_city, "Madrid");
		type(R.id.choose_address_edit_province, "Madrid");
		type(R.id.extraDataOtra, "Blue door");
		click(R.id.ButtonSiguienteDir);
		// Logged out, sending the address opens Login instead of the confirmation.
		host.waitFor(Login.class, WAIT);
	}

	/** Logs in from the main screen's menu. */
	protected EligeDireccion logIn(String phone, String pin, boolean remember) {
		EligeDireccion main = start();
		click(R.id.txt_login);
		host.waitFor(Login.class, WAIT);
		type(R.id.login_edit_phone, phone);
		type(R.id.login_edit_pin, pin);
		if (remember) {
			click(R.id.CheckBox01);
		}
		click(R.id.ButtonLoginEnter);
		host.waitFor(EligeDireccion.class, WAIT);
		// Login must return to the same main screen instance rather than start a new one.
		assertTrue(current() == main);
		return main;
	}
}
