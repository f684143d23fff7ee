/*
 * Lets the user pick a tip and a payment method for a finished service before paying. onCreate
 * reads the Servicio from the intent and wires the seek bar and the plus and minus buttons, so
 * that each keeps service.tip, the bar and the two amount labels in step through updateAmounts. It
 * then shows a blocking dialog and asks the server for the payment methods. paymentsHandler fills
 * the radio group from the reply, and OK sends the chosen method and the service to Pay. Whatever
 * Pay returns, this screen then finishes with RESULT_OK.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLDOMParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.PaymentMethod;
import com.fenroLix.items.Servicio;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Payments extends Activity {
	/**
	 * The tip edited on this screen lives in service.tip, and this same object is passed on to
	 * Pay.
	 */
	private Servicio service;
	private SeekBar tipBar;
	private TextView tipView, amountView;
	private Context mContext;
	private Button addTip, removeTip;
	private XMLDOMParser parser;
	private RadioGroup paymentsRadio;
	private ButtonRectangle okButton, backButton;
	private ProgressDialog pDialog;
	private NumberFormat format;
	private XmlBuilder xmlb;
	private String tel, pin, empresa;
	/**
	 * Null until the methods reply is parsed; index i holds the method whose radio button has id
	 * i.
	 */
	private ArrayList<PaymentMethod> methods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payments);

		parser = new XMLDOMParser();

		mContext = this;

		xmlb = new XmlBuilder();

		Bundle extras = getIntent().getExtras();

		service = extras.getParcelable("service");

		paymentsRadio = (RadioGroup) findViewById(R.id.paymentMethods);

		tipBar = (SeekBar) findViewById(R.id.tipBar);
		tipView = (TextView) findViewById(R.id.valueTip);
		amountView = (TextView) findViewById(R.id.valueAmount);

		// The currency formatter follows the service's own locale and currency, not the device's.
		format = NumberFormat.getCurrencyInstance(service.locale());
		format.setCurrency(service.currency());
		updateAmounts();

		// The bar counts hundredths of the currency, so the tip can go up to the fare without tip;
		// a fare of 12.50 gives a max of 1250.
		int max = (int) (service.total_amount_without_tip * 100);
		tipBar.setMax(max);
		tipBar.incrementProgressBy(5);
		// Seeds the bar from any tip already on the service, so a tip of 1.20 sets progress 120.
		tipBar.setProgress((int) (service.tip * 100));

		tipBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user are handled here; the setProgress calls from the buttons
				// below skip this branch because they have already updated the tip.
				if (fromUser) {
					// Snaps to a multiple of 5 hundredths by integer division: progress 37 gives
					// 7, then 35, so the tip becomes 0.35.
					int i = progress / 5;
					i *= 5;
					service.tip = i / 100f;
					updateAmounts();
				}
			}
		});

		backButton = (ButtonRectangle) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton = (ButtonRectangle) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Radio button ids are the list indexes set in paymentsHandler, and -1 means
				// nothing is checked.
				int selected = paymentsRadio.getCheckedRadioButtonId();

				if (selected == -1) {
					Toast.makeText(mContext, getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
				} else {
					// Buttons exist only after the reply has filled methods, so a checked id is a
					// valid index into it.
					PaymentMethod selectedMethod = methods.get(selected);

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClass(getApplicationContext(), Pay.class);
					i.putExtra("method", selectedMethod);
					i.putExtra("service", service);
					// The same code, 104, is also the request code; onActivityResult does not
					// check it.
					i.putExtra("requestCode", 104);
					startActivityForResult(i, 104);
				}
			}
		});

		addTip = (Button) findViewById(R.id.addTip);
		addTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press adds 0.05, up to the fare, and does nothing once the bar has reached its
				// max.
				if (tipBar.getProgress() < tipBar.getMax()) {
					service.tip = Math.min(service.tip + 0.05f, tipBar.getMax() / 100f);
					tipBar.setProgress((int) (service.tip * 100));
					updateAmounts();
				}
			}
		});

		removeTip = (Button) findViewById(R.id.removeTip);
		removeTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press removes 0.05, and only while the tip is above zero; it stops at zero.
				if (service.tip > 0) {
					service.tip = Math.max(service.tip - 0.05f, 0f);
					tipBar.setProgress((int) (service.tip * 100));
					updateAmounts();
				}
			}
		});

		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getString(R.string.checking_login));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		// Not cancelable, so the screen stays blocked until paymentsHandler dismisses the dialog.
		pDialog.show();

		MyApp appState = ((MyApp) getApplication());
		tel = appState.getTel();
		pin = appState.getPin();
		empresa = appState.getEmpresa();

		// The request carries the stored phone and pin, the device language and the service id;
		// the reply is handled in paymentsHandler.
		ThreadConexion thread = new ThreadConexion(paymentsHandler, xmlb.xmlPaymentMethods(tel, pin, mContext.getResources().getConfiguration().locale.getLanguage(), service.servicio_id), Tags.URL_PaymentMethods);
		thread.start();
	}

	private Handler paymentsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, whatever the outcome.
			pDialog.dismiss();

			if (msg.what == Tags.CONEXION_CORRECTA) {
				String xml = msg.obj.toString();
				// Replaced with a new list on each successful reply.
				methods = new ArrayList<PaymentMethod>();

				try {
					Document doc = parser.getDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
					NodeList nodes = doc.getElementsByTagName("method");

					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);

						PaymentMethod method = new PaymentMethod();
						method.id = parser.getValue(e, "id");
						method.name = parser.getValue(e, "name");
						method.url = parser.getValue(e, "url");
						method.class_name = parser.getValue(e, "class_name");

						methods.add(method);

						RadioButton rb = new RadioButton(mContext);
						rb.setText(method.name);
						// Using the loop index as the view id is what lets the OK click map a
						// checked button back to its entry in methods.
						rb.setId(i);
						paymentsRadio.addView(rb);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * Any result from Pay, a cancel included, ends this screen with RESULT_OK and an empty intent.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	/**
	 * The total shown is fare plus tip, so 12.50 and 0.35 show as 12.85 in the service's currency
	 * format.
	 */
	private void updateAmounts() {
		amountView.setText(format.format(service.total_amount_without_tip + service.tip));
		tipView.setText(format.format(service.tip));
	}
}
