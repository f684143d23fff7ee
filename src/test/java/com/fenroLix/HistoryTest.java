/*
 * Drives the history screens end to end through Robolectric. Scheduled services are created
 * straight through Connector before logging in, then listed, removed and reloaded under a tab of
 * EligeDireccion. Finished services are paged in from the backend, opened, tipped and sent to
 * payment through Payments and Pay, and a repeating alarm raises the pending-payment notification.
 * Each test logs in through the inherited helpers, then relies on host.pump, host.waitFor and idle
 * so that replies handled off the main thread reach the views before any assertion. The backend
 * counts requests per URL, which the paging and refetch checks compare against.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import apphost.Host;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.StaticValues;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.activities.EligeDireccion;
import com.fenroLix.activities.FinalizedServiceInfo;
import com.fenroLix.activities.Login;
import com.fenroLix.activities.Pay;
import com.fenroLix.activities.Payments;
import com.fenroLix.activities.Servicios;
import com.fenroLix.io.Connector;
import com.fenroLix.items.Servicio_e;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Scheduled services, finished services, paying, the pending-payment notice. */
public class HistoryTest extends AppTest {

	/**
	 * Goes through the tab widget's child view, as a tap would, rather than selecting the tab
	 * programmatically. It then pumps the host so that work posted by the tab switch runs before
	 * the caller looks at the views.
	 */
	private void openTab(EligeDireccion main, int tab) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		host.pump();
	}

	/**
	 * Posts a new-service request directly through Connector, outside any activity, so the backend
	 * already holds a scheduled service for this phone before the app logs in. The fixed date
	 * "2030-01-15 10:30" is what the row text is later checked against.
	 */
	private static void schedule(String phone, String pin, String street) throws Exception {
		Servicio_e serv = new Servicio_e();
		serv.setTlf(phone);
		serv.setPin(pin);
		serv.setNombre(street);
		serv.setNum("1");
		serv.setLatitud("40.4155");
		serv.setLongitud("-3.7074");
		serv.setFechaServicio("2030-01-15 10:30");
		Connector.getData(new XmlBuilder().xmlNuevoServicio(serv), Tags.URL_Servicios);
	}

	@Test
	public void scheduledServiceIsRemovedFromTheList() throws Exception {
		schedule("600111222", "1234", "Calle Mayor");
		schedule("600111222", "1234", "Gran Via");
		EligeDireccion main = logIn("600111222", "1234", false);
		openTab(main, EligeDireccion.TAB_PRO);
		ListView list = view(R.id.myListView);
		// The adapter is set only once the reply arrives, so the null check must come before
		// getCount. Both services scheduled above must be listed.
		host.waitFor("the scheduled services", WAIT, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Under Robolectric a ListView has no child rows until populateItems lays them out;
		// without it getChildAt(0) would return null.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Calle Mayor", ((android.widget.TextView) row.findViewById(R.id.txtCalle)).getText().toString());
		// The stored "2030-01-15 10:30" is shown day first with slashes, as 15/01/2030 10:30.
		assertEquals("15/01/2030 10:30", ((android.widget.TextView) row.findViewById(R.id.txtFechaHora)).getText().toString());

		// The first click on the row reveals its remove button, which the next assertion requires
		// to be VISIBLE.
		host.click(row);
		View remove = row.findViewById(R.id.btn_remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		host.click(remove);
		// The row goes only after the confirmation dialog is answered with its positive button.
		answer(DialogInterface.BUTTON_POSITIVE);
		host.waitFor("the row to go", WAIT, () -> list.getAdapter().getCount() == 1);
		// The static lists in Servicios must shrink in step with the adapter; the remaining entry
		// is the second service scheduled above.
		assertEquals("Gran Via", Servicios.calle.get(0));
		assertTrue(Servicios.avatar.size() == 1 && Servicios.telefonos.size() == 1 && Servicios.pines.size() == 1);

		// the stand-in no longer has it: a fresh visit lists one
		openTab(main, EligeDireccion.TAB_MAP);
		openTab(main, EligeDireccion.TAB_PRO);
		// Switching away and back fetches the list again, so a count of one shows that the removal
		// reached the backend and not only the local adapter.
		host.waitFor("the reload", WAIT, () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void noScheduledServiceShowsTheEmptyText() {
		EligeDireccion main = logIn("600333444", "5678", false);
		// left and opened again while the first request is on its way
		synchronized (Host.backend()) {
			// All three switches run while this thread holds the backend object's monitor, so any
			// backend code synchronized on that object waits until the block ends.
			openTab(main, EligeDireccion.TAB_PRO);
			openTab(main, EligeDireccion.TAB_MAP);
			openTab(main, EligeDireccion.TAB_PRO);
		}
		// tt1 is the empty-list text, and the ListView must be hidden (GONE) once it shows.
		host.waitFor("the empty text", WAIT, () -> shown(R.id.tt1));
		assertEquals(View.GONE, view(R.id.myListView).getVisibility());
		// After another second of idling, every dialog opened by either of the overlapping loads
		// must have been dismissed.
		idle(1000);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	@Test
	public void scheduledServicesAskToLogInFirst() {
		EligeDireccion main = start();
		// While logged out, this tab sends the user to Login first. After a successful log-in the
		// app returns to EligeDireccion with the profile name and the phone set on the
		// application.
		openTab(main, EligeDireccion.TAB_PRO);
		host.waitFor(Login.class, WAIT);
		type(R.id.login_edit_phone, "600111222");
		type(R.id.login_edit_pin, "1234");
		click(R.id.ButtonLoginEnter);
		host.waitFor(EligeDireccion.class, WAIT);
		assertEquals("Ana Garcia", text(R.id.txt_profile));
		assertEquals("600111222", app().getTel());
	}

	/**
	 * Logs in, opens the finished-services screen and waits for its first page. Ten rows is the
	 * page size that the paging test builds on; callers get that screen's ListView.
	 */
	private ListView finished() {
		EligeDireccion main = logIn("600111222", "1234", false);
		click(R.id.txt_finalized);
		ListView list = view(R.id.lista);
		host.waitFor("the first page", WAIT, () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		return list;
	}

	@Test
	public void finishedServicesComeTenAtATime() {
		ListView list = finished();
		// scrolled to the end again while the second page is on its way
		synchronized (Host.backend()) {
			// Selecting row 9, the last row of the first page, asks for the next page. Going back
			// to 0 and down to 9 again inside the monitor block must not start a second request
			// for the same page.
			list.setSelection(9);
			idle(1000);
			list.setSelection(0);
			host.pump();
			list.setSelection(9);
			idle(1000);
		}
		// Ten plus the two rows of the second page gives 12; the check at the end of the test
		// confirms that the count never grows past that.
		host.waitFor("the second page", WAIT, () -> list.getAdapter().getCount() == 12);
		list.setSelection(11);
		// Reaching row 11 asks for a third page. The third request to this URL is that page, and
		// it holds no rows.
		host.waitFor("the last, empty page", WAIT, () -> Host.backend().requests(Tags.URL_FinalizedServices) == 3);
		// Once an empty page has come back, scrolling to the end again must not ask the backend
		// for more.
		list.setSelection(0);
		host.pump();
		list.setSelection(11);
		idle(1000);
		// Still exactly three requests and 12 rows after that extra scroll.
		assertEquals(3, Host.backend().requests(Tags.URL_FinalizedServices));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void finishedServiceIsShownAndPaid() throws Exception {
		ListView list = finished();
		shadowOf(list).populateItems();
		// Clicking the first row opens its detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.waitFor(FinalizedServiceInfo.class, WAIT);
		// The intent that opened the detail screen must carry no file descriptors.
		assertFalse(current().getIntent().hasFileDescriptors());
		assertEquals("Paseo del Prado 1", text(R.id.valueAddress));
		assertEquals("Finished", text(R.id.valueStatus));
		// Amounts are formatted with a comma as the decimal separator, so 9.40 shows as 9,40.
		assertTrue(text(R.id.valueAmount), text(R.id.valueAmount).contains("9,40"));
		assertEquals("Pedro Gil", text(R.id.valueTaxiDriver));
		// An unpaid finished service shows the pay button.
		assertTrue(shown(R.id.pay));

		click(R.id.pay);
		Payments payments = host.waitFor(Payments.class, WAIT);
		RadioGroup methods = view(R.id.paymentMethods);
		// The payment methods arrive as radio buttons, and exactly two are expected.
		host.waitFor("the payment methods", WAIT, () -> methods.getChildCount() == 2);
		// Each addTip adds 0,05, so two clicks give a 0,10 tip and 9,40 + 0,10 = 9,50.
		click(R.id.addTip);
		click(R.id.addTip);
		assertTrue(text(R.id.valueTip), text(R.id.valueTip).contains("0,10"));
		assertTrue(text(R.id.valueAmount), text(R.id.valueAmount).contains("9,50"));
		// One removeTip brings the amount back to 9,45.
		click(R.id.removeTip);
		assertTrue(text(R.id.valueAmount), text(R.id.valueAmount).contains("9,45"));
		// Two more removals must stop the tip at zero rather than going negative: the amount stays
		// at 9,40 instead of 9,35.
		click(R.id.removeTip);
		click(R.id.removeTip);
		assertTrue(text(R.id.valueTip), text(R.id.valueAmount).contains("9,40"));
		// This final addTip leaves a 0,05 tip; the URL check below accepts tip=0.04 as well as
		// 0.05.
		click(R.id.addTip);

		click(R.id.ok);
		// Pressing OK with no method chosen is refused with a toast and does not open Pay.
		assertTrue(toasted(R.string.select_payment_method));
		((RadioButton) methods.getChildAt(0)).setChecked(true);
		click(R.id.ok);
		Pay pay = host.waitFor(Pay.class, WAIT);
		// Pay's WebView is the first child of the content view, and its last loaded URL is the
		// payment request.
		WebView web = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must name service 12 and carry the tip.
		assertTrue(url, url.matches(".*/pay/card\\?servicio_id=12&tip=0\\.0[45].*"));
		// Fetches the same URL directly; the page says the payment was not taken, so the service
		// should stay unpaid.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("The payment was not taken"));
		// The request count is recorded before closing Pay, so the wait below can tell a new fetch
		// apart from the first one.
		int fetched = Host.backend().requests(Tags.URL_FinalizedServices);
		// Finishing Pay makes Payments finish with RESULT_OK, which brings the main screen back to
		// the top.
		pay.finish();
		host.pump();
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());
		assertTrue(current() instanceof EligeDireccion);

		// the list, fetched again, still offers to pay it
		host.waitFor("the list again", WAIT, () -> Host.backend().requests(Tags.URL_FinalizedServices) > fetched
				&& list.getAdapter().getCount() == 10);
		// After a fetch beyond the recorded count returns ten rows again, the first row must still
		// offer the pay button, because the payment was not taken.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.waitFor(FinalizedServiceInfo.class, WAIT);
		assertTrue(shown(R.id.pay));
	}

	@Test
	public void pendingPaymentIsToldOnce() {
		// Static fields survive from one test to the next in the same JVM, so this one is reset
		// before logging in.
		StaticValues.last_service_to_pay = "";
		logIn("600444555", "1111", false);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Picks the alarm whose saved intent carries this customer's phone and ignores any other
		// alarm the app has scheduled.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if ("600444555".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("telefono"))) {
				alarm = a;
			}
		}
		// The pending-payment check repeats every 15000 ms, that is 15 s.
		assertEquals(15000L, alarm.interval);
		// Fires the alarm by hand twice. After each firing exactly one notification exists, so a
		// second firing for the same unpaid service adds no new notice.
		for (int i = 0; i < 2; i++) {
			try {
				alarm.operation.send();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			host.waitFor("the notice", WAIT, () -> shadowOf(manager).size() == 1);
		}
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(string(R.string.service_ready_to_pay), shadowOf(notice).getContentTitle().toString());
		// Takes the last intent saved in the notice's PendingIntent and starts it, as a tap on the
		// notice would.
		Intent open = shadowOf(notice.contentIntent).getSavedIntents()[shadowOf(notice.contentIntent).getSavedIntents().length - 1];
		host.start(open);
		assertTrue(current() instanceof FinalizedServiceInfo);
		assertEquals("Gran Via 28", text(R.id.valueAddress));
		assertTrue(shown(R.id.pay));
		// Opening the service from the notice removes the notice.
		assertFalse(shadowOf(manager).size() > 0);
	}
}
