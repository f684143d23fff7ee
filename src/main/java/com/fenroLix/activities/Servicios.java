package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLDOMParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.Views.ADPSwipeListView;
import com.fenroLix.io.ThreadConexion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the user's scheduled services. Rows are read from the static lists below.
 */
public class Servicios extends Activity {
	private Context mContext;
	private ProgressDialog pDialog;
	private String tel, pin, empresa;
	/**
	 * Parallel lists: index i is the same service in each. telefonos and pines repeat the current
	 * phone and pin for every row. All of them must be cleared and filled together so their sizes
	 * match.
	 */
	public static ArrayList<String> calle = new ArrayList<String>(), fecha = new ArrayList<String>(), hora = new ArrayList<String>(), numero = new ArrayList<String>(),
			piso = new ArrayList<String>(), servicio_id = new ArrayList<String>(), codigo_estado = new ArrayList<String>(), estado = new ArrayList<String>(), avatar = new ArrayList<String>(), telefonos = new ArrayList<String>(),
			pines = new ArrayList<String>(); // EMP - lista de telefonos y pines

	XMLDOMParser parser;
	private XmlBuilder xmlb;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicios);

		mContext = this;

		xmlb = new XmlBuilder();

	}

	@Override
	protected void onResume() {
		// Reloads on every resume. If any credential is missing, Login is opened with request code
		// 103 instead.
		MyApp appState = ((MyApp) getApplication());
		tel = appState.getTel();
		pin = appState.getPin();
		empresa = appState.getEmpresa();

		if (tel != null && pin != null && empresa != null) {
			// A dialog still up for an earlier request would be lost once the field is replaced.
			if (pDialog != null)
				pDialog.dismiss();
			pDialog = new ProgressDialog(mContext);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.retrieving_services));
			pDialog.setIndeterminate(true);
			pDialog.show();

			ThreadConexion thread = new ThreadConexion(handlerProgramados, xmlb.xmlBuscarServicios(tel, pin, mContext.getResources().getConfiguration().locale.getLanguage()),
					Tags.URL_BuscarServicios);
			thread.start();
		} else {
			Bundle res = new Bundle();
			res.putInt("requestCode", 103);
			startActivityForResult(new Intent(mContext, Login.class).putExtras(res), 103);
		}

		super.onResume();
	}

	private Handler handlerProgramados = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();

			if (msg.what == Tags.CONEXION_CORRECTA) {
				String xml = msg.obj.toString();
				parser = new XMLDOMParser();

				try {
					Document doc = parser.getDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
					NodeList nodes = doc.getElementsByTagName("servicio");

					// Clearing happens only after the document parses, so a parse failure keeps
					// the previous rows.
					calle.clear();
					fecha.clear();
					hora.clear();
					numero.clear();
					piso.clear();
					servicio_id.clear();
					codigo_estado.clear();
					estado.clear();
					avatar.clear();
					telefonos.clear();
					pines.clear();

					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);
						calle.add(parser.getValue(e, "calle"));
						fecha.add(parser.getValue(e, "fecha"));
						hora.add(parser.getValue(e, "hora"));
						numero.add(parser.getValue(e, "numero"));
						piso.add(parser.getValue(e, "piso"));
						servicio_id.add(parser.getValue(e, "servicio_id"));
						codigo_estado.add(parser.getValue(e, "codigo_estado"));
						estado.add(parser.getValue(e, "estado"));
						// The avatar URL arrives encoded and is decoded as UTF-8.
						avatar.add(URLDecoder.decode(parser.getValue(e, "avatar"), "UTF-8")); // URL
						// del
						// avatar
						telefonos.add(tel); // MULTIEMPRESA - agrega el telefono a la
						// lista
						pines.add(pin); // MULTIEMPRESA - agrega el pin a la lista
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				ListView mListView = (ListView) findViewById(R.id.myListView);
				TextView tt1 = (TextView) findViewById(R.id.tt1);

				// With no services, the list is hidden and tt1 is shown instead.
				if (calle.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					tt1.setVisibility(View.GONE);
					ADPSwipeListView mADPSwipeListView = new ADPSwipeListView(Servicios.this);
					mListView.setAdapter(mADPSwipeListView);
				} else {
					mListView.setVisibility(View.GONE);
					tt1.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// The casts require this activity to be hosted inside EligeDireccion. On a successful
		// login, the credentials go to the parent. If login is cancelled, the parent switches to
		// the map tab.
		case 103: {
			if (resultCode == Activity.RESULT_OK) {
				Bundle res = data.getExtras();
				tel = res.getString("telefono");
				pin = res.getString("pin");
				empresa = res.getString("empresa");

				((EligeDireccion)getParent()).setCredentials(res);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				((EligeDireccion)getParent()).switchTab(EligeDireccion.TAB_MAP);
			}
		}
			break;
		}
	}
}
