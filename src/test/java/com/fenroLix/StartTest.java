/*
 * Checks start-up: the version check that either sends the user to the store or closes the app,
 * the remembered log-in kept encrypted in the files directory as keystore and ciphertext, manual
 * log-in, log-out and the exit dialog. Backend publish and stop change what the version check sees
 * before host.launch runs it. saved resolves each file name under the app's files directory, where
 * the tests write and check these files.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import apphost.Host;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Cifrado;
import com.fenroLix.Utils.Tags;
import com.fenroLix.activities.EligeDireccion;
import com.fenroLix.activities.Login;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Test;

/** Version check, saved log-in, log-in, main screen and its menu. */
public class StartTest extends AppTest {

	private File saved(String name) {
		return new File(app().getFilesDir(), name);
	}

	@Test
	public void sameVersionGoesOnToTheMainScreenLoggedOut() {
		start();
		// 0 is View.VISIBLE and 8 is View.GONE: while logged out, only the log-in block shows.
		assertEquals(0, view(R.id.layout_login).getVisibility());
		assertEquals(8, view(R.id.layout_logout).getVisibility());
		assertEquals(8, view(R.id.layout_favorites).getVisibility());
		click(R.id.txt_web);
		// The website link leaves the app; host.outside records the outgoing intent, whose data
		// must equal the website string.
		assertEquals(string(R.string.website), host.outside.get(0).getData().toString());
	}

	@Test
	public void anotherPublishedVersionSendsToTheStore() {
		// A different published version finishes the launch activity with a toast and opens the
		// store page for the package.
		Host.backend().publish("2.0");
		Activity version = host.launch();
		host.waitFor("the version check", WAIT, version::isFinishing);
		assertTrue(toasted(R.string.wrong_version));
		assertEquals("market://details?id=com.Wellanor.landg.customer", host.outside.get(0).getData().toString());
	}

	@Test
	public void noAnswerClosesTheApp() {
		// With the backend stopped, the launch activity finishes after a connection-error toast.
		Host.backend().stop();
		Activity version = host.launch();
		host.waitFor("the version check", WAIT, version::isFinishing);
		assertTrue(toasted(R.string.connection_error));
	}

	@Test
	public void rememberedLogInStartsLoggedIn() {
		// The true flag asks to remember the log-in. Only keystore and ciphertext may then exist;
		// settings.dat is not written.
		logIn("600111222", "1234", true);
		assertEquals("Ana Garcia", text(R.id.txt_profile));
		assertTrue(saved("keystore").exists() && saved("ciphertext").exists());
		assertFalse(saved("settings.dat").exists());

		// After app().clear(), a fresh start must bring back the phone, pin and profile from the
		// saved files.
		app().clear();
		start();
		assertEquals("600111222", app().getTel());
		assertEquals("1234", app().getPin());
		assertEquals("Ana Garcia", text(R.id.txt_profile));
		assertEquals(0, view(R.id.layout_favorites).getVisibility());
	}

	@Test
	public void menuIconOnlyLogsIn() {
		EligeDireccion main = start();
		click(R.id.btn_login);
		host.waitFor(Login.class, WAIT);
		type(R.id.login_edit_phone, "600111222");
		type(R.id.login_edit_pin, "1234");
		click(R.id.ButtonLoginEnter);
		host.waitFor(EligeDireccion.class, WAIT);
		idle(1000);
		assertTrue(current() == main);
		assertEquals("Ana Garcia", text(R.id.txt_profile));
		// A log-in from the menu icon returns to the same main screen and makes no request to
		// URL_VDir.
		assertEquals(0, Host.backend().requests(Tags.URL_VDir));
	}

	@Test
	public void wrongPinStaysOnLogIn() {
		start();
		click(R.id.txt_login);
		host.waitFor(Login.class, WAIT);
		type(R.id.login_edit_phone, "600111222");
		type(R.id.login_edit_pin, "9999");
		click(R.id.ButtonLoginEnter);
		host.waitFor("the refusal", WAIT, () -> toasted(R.string.fail_login));
		assertTrue(current() instanceof Login);
		// A refused log-in leaves no phone set on the application.
		assertNull(app().getTel());
	}

	@Test
	public void refusedSavedLogInDeletesTheSavedFiles() throws Exception {
		// What "remember me" writes, for a pin the server refuses
		SecretKey key = KeyGenerator.getInstance("DESede").generateKey();
		// The raw DESede key, 24 bytes, goes to keystore. Cifrado then encrypts the phone and the
		// pin, one per line, into ciphertext.
		byte[] raw = ((DESedeKeySpec) SecretKeyFactory.getInstance("DESede").getKeySpec(key, DESedeKeySpec.class)).getKey();
		app().getFilesDir().mkdirs();
		try (FileOutputStream out = new FileOutputStream(saved("keystore"))) {
			out.write(raw);
		}
		new Cifrado(key).cifrar(new ByteArrayInputStream("600111222\n0000".getBytes("UTF-8")),
				new FileOutputStream(saved("ciphertext")));

		// At start the saved pin is refused: both files are deleted, no phone is set, and the main
		// screen stays open.
		EligeDireccion main = start();
		assertTrue(toasted(R.string.fail_login));
		assertFalse(saved("keystore").exists() || saved("ciphertext").exists());
		assertNull(app().getTel());
		assertFalse(main.isFinishing());
	}

	@Test
	public void logOutForgetsTheCustomer() {
		logIn("600111222", "1234", true);
		// Logging out clears the phone, deletes both saved files and shows the log-in block again.
		click(R.id.txt_logout);
		assertNull(app().getTel());
		assertFalse(saved("keystore").exists() || saved("ciphertext").exists());
		assertEquals(0, view(R.id.layout_login).getVisibility());
	}

	@Test
	public void exitAsksFirst() {
		EligeDireccion main = start();
		// The exit dialog asks first. The negative answer keeps the main screen; the positive one
		// finishes it.
		click(R.id.txt_exit);
		assertEquals(string(R.string.ask_exit), shadowMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		click(R.id.txt_exit);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Reads the current dialog's message through its Robolectric shadow.
	 */
	private static String shadowMessage() {
		return org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString();
	}
}
