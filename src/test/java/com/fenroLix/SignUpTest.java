/*
 * Covers account creation through SignUp and ConfirmarAlta, the activation code typed from the
 * log-in screen, and Facebook log-in using GraphUser objects handed to Session. The activation
 * code is read from the backend by phone, so a test can type the right code or spoil it with a
 * prefix. Every successful path ends in logInAsTheNewCustomer, which checks that the
 * EligeDireccion instance that started the chain now shows the new profile. Server-side refusals
 * are checked through the toast text the server sends.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import apphost.Host;

import com.Wellanor.landg.customer.R;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.activities.ConfirmarAlta;
import com.fenroLix.activities.EligeDireccion;
import com.fenroLix.activities.Login;
import com.fenroLix.activities.SignUp;
import com.fenroLix.io.Connector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign up, confirm the code, Facebook log-in. */
public class SignUpTest extends AppTest {

	private EligeDireccion openSignUp() {
		EligeDireccion main = start();
		click(R.id.txt_sign);
		host.waitFor(SignUp.class, WAIT);
		// The form counts as ready only once the country spinner exists, which can be after SignUp
		// has become current.
		host.waitFor("the sign-up form", WAIT, () -> view(R.id.spPaises) != null);
		return main;
	}

	private void fill(String phone, String pass, String passAgain, String email, String emailAgain) {
		// The name is always the same; only phone, password and email vary, so the two
		// confirmation pairs can be made to mismatch.
		type(R.id.edit_nombre, "Carlos Vega");
		type(R.id.edit_codigo, phone);
		type(R.id.edit_contrasena, pass);
		type(R.id.edit_contrasena_confirmation, passAgain);
		type(R.id.edit_email, email);
		type(R.id.edit_email_confirmation, emailAgain);
	}

	@Test
	public void signUpConfirmAndLogIn() {
		EligeDireccion main = openSignUp();
		// The spinner starts on United States.
		assertEquals("United States", ((Spinner) view(R.id.spPaises)).getSelectedItem());
		fill("600555666", "4321", "4321", "carlos@example.com", "carlos@example.com");
		click(R.id.ButtonLoginEnter);
		ConfirmarAlta confirm = host.waitFor(ConfirmarAlta.class, WAIT);
		// 8 is View.GONE: after a sign-up the phone field on the confirmation screen is hidden.
		assertEquals(8, view(R.id.telephoneLayout).getVisibility());

		// An "x" prefix spoils the code. The server refuses it and ConfirmarAlta stays current.
		type(R.id.edit_codigo, "x" + Host.backend().activationCode("600555666"));
		click(R.id.ButtonConfirmarAlta);
		host.waitFor("the refusal", WAIT, () -> toasted(R.string.fail_login));
		assertTrue(current() == confirm);

		type(R.id.edit_codigo, Host.backend().activationCode("600555666"));
		click(R.id.ButtonConfirmarAlta);
		logInAsTheNewCustomer(main);
	}

	/** The log-in that ends the chain reaches the screen that started it. */
	private void logInAsTheNewCustomer(EligeDireccion main) {
		host.waitFor(Login.class, WAIT);
		type(R.id.login_edit_phone, "600555666");
		type(R.id.login_edit_pin, "4321");
		click(R.id.ButtonLoginEnter);
		// Waits until Login is no longer current, then checks the phone and the name shown on the
		// original main screen instance.
		host.waitFor("the log-in", WAIT, () -> !(current() instanceof Login));
		assertEquals("600555666", app().getTel());
		assertEquals("Carlos Vega", ((TextView) main.findViewById(R.id.txt_profile)).getText().toString());
	}

	@Test
	public void signUpFromTheTypedAddressGoesOnToCheckIt() {
		EligeDireccion main = start();
		// While logged out, an address typed on the main screen offers sign-up. After confirming
		// and logging in, the app goes on to the confirmation screen with the typed extra details.
		typeAddressLoggedOut(main);
		click(R.id.ButtonSignEnter);
		host.waitFor("the sign-up form", WAIT, () -> view(R.id.spPaises) != null);
		fill("600555666", "4321", "4321", "carlos@example.com", "carlos@example.com");
		click(R.id.ButtonLoginEnter);
		host.waitFor(ConfirmarAlta.class, WAIT);
		type(R.id.edit_codigo, Host.backend().activationCode("600555666"));
		click(R.id.ButtonConfirmarAlta);
		logInAsTheNewCustomer(main);
		confirmOpened();
		assertEquals("Blue door", text(R.id.datosExtra));
	}

	@Test
	public void mismatchesAreRefusedBeforeSending() {
		openSignUp();
		SignUp signUp = (SignUp) current();
		fill("600555666", "4321", "4322", "c@example.com", "c@example.com");
		click(R.id.ButtonLoginEnter);
		// Both mismatches are caught before anything is sent: the screen stays, and the backend
		// never issues an activation code for the phone.
		assertTrue(toasted(R.string.error_contrasenas));
		fill("600555666", "4321", "4321", "c@example.com", "d@example.com");
		click(R.id.ButtonLoginEnter);
		assertTrue(toasted(R.string.error_emails));
		assertTrue(current() == signUp);
		assertEquals(null, Host.backend().activationCode("600555666"));
	}

	@Test
	public void takenPhoneShowsTheServersMessage() {
		openSignUp();
		SignUp signUp = (SignUp) current();
		// This phone already has an account; the toast shows the server's own message text.
		fill("600111222", "4321", "4321", "c@example.com", "c@example.com");
		click(R.id.ButtonLoginEnter);
		host.waitFor("the server's answer", WAIT, () -> ShadowToast.showedToast("That phone already has an account"));
		assertTrue(current() == signUp);
	}

	@Test
	public void codeFromTheLogInAsksForThePhoneAndLogsIn() throws Exception {
		// Creates an unconfirmed account directly, so the log-in screen's code button has an
		// account to confirm.
		Connector.getData(new XmlBuilder().xmlCreateUser("false", "1", "1", "Carlos Vega", "600555666",
				"4321", "4321", "carlos@example.com", "en"), "/clientes/signup");
		EligeDireccion main = start();
		click(R.id.txt_login);
		host.waitFor(Login.class, WAIT);
		click(R.id.ButtonCodeEnter);
		host.waitFor(ConfirmarAlta.class, WAIT);
		// 0 is View.VISIBLE: when reached from the log-in screen, the phone field is shown.
		assertEquals(0, view(R.id.telephoneLayout).getVisibility());
		type(R.id.edit_codigo, Host.backend().activationCode("600555666"));
		click(R.id.ButtonConfirmarAlta);
		// Submitting without a phone is refused locally with a hint, before any request is made.
		assertTrue(toasted(R.string.login_hint_phone));
		// The right code with a different phone is refused by the server.
		type(R.id.edit_telefono, "600555660");
		click(R.id.ButtonConfirmarAlta);
		host.waitFor("the refusal", WAIT, () -> toasted(R.string.fail_login));
		type(R.id.edit_telefono, "600555666");
		click(R.id.ButtonConfirmarAlta);
		logInAsTheNewCustomer(main);
	}

	private static GraphUser user(String id, String email, String name) {
		// Minimal GraphUser that answers only getId and the "email" and "name" properties; any
		// other property is null.
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public Object getProperty(String property) {
				return property.equals("email") ? email : property.equals("name") ? name : null;
			}
		};
	}

	private EligeDireccion facebookFromLogIn(GraphUser user) {
		// The user is set on Session before the app starts, and the helper ends on the Facebook
		// button of Login.
		Session.setSignedInUser(user);
		EligeDireccion main = start();
		click(R.id.txt_login);
		host.waitFor(Login.class, WAIT);
		click(R.id.loginButton1);
		return main;
	}

	@Test
	public void knownFacebookUserLogsStraightIn() {
		// This Facebook id is linked to an existing account, so the app logs straight in with that
		// account's phone and pin and returns to the same main screen.
		EligeDireccion main = facebookFromLogIn(user("fb-ana", "ana@example.com", "Ana Garcia"));
		host.waitFor(EligeDireccion.class, WAIT);
		assertTrue(current() == main);
		assertEquals("600111222", app().getTel());
		assertEquals("1234", app().getPin());
		assertEquals("Ana Garcia", text(R.id.txt_profile));
	}

	@Test
	public void unknownFacebookUserSignsUpWithAPhone() {
		facebookFromLogIn(user("fb-new", "new@example.com", "Nuria Sol"));
		// An unknown Facebook id leads to a form that asks for a phone. A phone already in use is
		// refused with the server's text; a free one logs in under the Facebook name.
		host.waitFor("the Facebook sign-up form", WAIT, () -> view(R.id.signup_edit_phone) != null);
		type(R.id.signup_edit_phone, "600111222");
		click(R.id.ButtonLoginEnter);
		host.waitFor("the server's answer", WAIT, () -> ShadowToast.showedToast("That phone can't be used"));
		type(R.id.signup_edit_phone, "600777888");
		click(R.id.ButtonLoginEnter);
		host.waitFor(EligeDireccion.class, WAIT);
		assertEquals("600777888", app().getTel());
		assertEquals("Nuria Sol", text(R.id.txt_profile));
	}

	@Test
	public void noFacebookUserIsAConnectionError() {
		// With no signed-in user the app reports a connection error and stays on Login.
		facebookFromLogIn(null);
		host.waitFor("the refusal", WAIT, () -> toasted(R.string.connection_error));
		assertTrue(current() instanceof Login);
	}
}
