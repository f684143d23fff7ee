/*
 * Replays a saved login at startup: when both the ciphertext and keystore files exist, it rebuilds
 * the DESede key, decrypts the credentials into a temporary settings file, reads login and pass,
 * deletes that file and posts a login through ThreadConexion. handlerConexion stores phone, pin,
 * company and name in MyApp on success and opens EligeDireccion. On any failure it deletes all
 * three files. Without saved files the activity goes straight to EligeDireccion. onCreate also
 * records the screen width class, platform version and device model in static fields.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Cifrado;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Cliente;
import com.gc.materialdesign.views.CheckBox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Fenrolix extends Activity {

	private Context mContext;
	private XMLParser _xmlp;
	private XmlBuilder _xmlb;
	private ProgressDialog pDialog;
	private String login;
	private String pass;
	private String empresa;
	private Cifrado cifrado;
	private SecretKey newKey;
	private SecretKey savedKey;
	private CheckBox cb;
	/**
	 * True only when onCreate found both stored files; it chooses the branch that handlerConexion
	 * takes.
	 */
	private boolean guardado = false;

	/**
	 * Static values are rewritten by setParametrosDispositivo on every onCreate and are readable
	 * from other classes.
	 */
	public static int TIPO_APLICACION = 3; 
	public static String VERSION_PLATAFORMA = "";
	public static String MODELO_DISPOSITIVO = "";


	private Handler handlerConexion = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			// Mensaje que se entrega al encolar los datos correctamente
			if (msg.what == Tags.CONEXION_CORRECTA) {				
				Cliente cl = _xmlp.parsealogin(msg.obj.toString()); 				
				// A successful login copies the credentials into the application object, so other
				// activities can read them.
				if (cl.codigo.equals(Tags.SOLICITUD_ADMITIDA)) { // login ok
					empresa = cl.empresa;
					((MyApp)mContext.getApplicationContext()).setTel(login);
					((MyApp)mContext.getApplicationContext()).setPin(pass);
					((MyApp)mContext.getApplicationContext()).setEmpresa(empresa);
					((MyApp)mContext.getApplicationContext()).setNombre(cl.nombre);
					if (guardado){
						startActivity(new Intent(mContext, EligeDireccion.class));
						finish();
					}else{						
						if (cb.isChecked()){
							// Generamos y guardamos la clave
							try {				
								// In the save path, a new DESede key's raw bytes go to keystore,
								// "login\npass" goes to the settings file, and that file is
								// encrypted into ciphertext and then deleted. This is the same
								// layout onCreate reads back.
								File keyfile = new File(getFilesDir()+"/keystore");
								// ..y el directorio de los archivos
								File directorio = new File(getFilesDir()+"/");
								directorio.mkdirs(); // mkdirs() crea el directorio Y Subdirectorios.
								// Ahora ya sabemos que existe el directorio, creamos los archivos
								keyfile.createNewFile();								
								// Creamos la clave
								newKey = KeyGenerator.getInstance("DESede").generateKey();
								// Guardamos la clave en el archivo keystore.
								SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
								DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory.getKeySpec(newKey,DESedeKeySpec.class);
								byte[] rawkey = keyspec.getKey();
								FileOutputStream out = new FileOutputStream(keyfile);
								out.write(rawkey);
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							writeSettings(Tags.SETTINGS_D,login+"\n"+pass);
							cifrado = new Cifrado(newKey);
							try {
								cifrado.cifrar(new FileInputStream(getFilesDir()+"/" + Tags.SETTINGS_D), new FileOutputStream(getFilesDir()+"/ciphertext"));
								File f = new File(getFilesDir()+"/" + Tags.SETTINGS_D);
								f.delete();
							}catch (FileNotFoundException e) {
								Toast.makeText(mContext, "Exception", Toast.LENGTH_SHORT).show();
							};
							startActivity(new Intent(mContext, EligeDireccion.class));
							finish();
						}else{
							startActivity(new Intent(mContext, EligeDireccion.class));
							finish();
						}
					}
				} else { // error como clave incorrecta
					Toast.makeText(mContext, getString(R.string.fail_login),
							Toast.LENGTH_LONG).show();
					// Deleting keystore, settings and ciphertext stops the next start from
					// retrying rejected credentials; with a saved login, the relaunched Fenrolix
					// then finds no files and goes to EligeDireccion.
					borrarArchivos();

					if (guardado){
						finish();
						// finish() does not return from this method, so the new activity is still
						// started.
						startActivity(new Intent(mContext, Fenrolix.class));	
					}
				}
			} else if (msg.what == Tags.SERVER_ERROR) { // Error del servidor
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
				borrarArchivos();
				finish();
			} else { // Error de conexion
				Toast.makeText(mContext, getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
				borrarArchivos();
				finish();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setParametrosDispositivo();
		
		mContext = this;
		_xmlp = new XMLParser();
		_xmlb = new XmlBuilder();

		File cp_f = new File(getFilesDir()+"/ciphertext");
		File f = new File(getFilesDir()+"/keystore");
		// Both files are required; if either is missing, the else branch skips to EligeDireccion.
		if (cp_f.exists() && f.exists()){  // existen el archivo cifrado y la clave: login guardado
			guardado=true;
			this.setContentView(R.layout.login_b);
			
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				// The buffer is sized to the whole key file; DESedeKeySpec needs at least 24
				// bytes, and a shorter file makes the catch below leave savedKey null.
				byte[] rawkey = new byte[(int)f.length()];
				in.readFully(rawkey);
				in.close();
				// Generar las claves desde el archivo
				DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
				SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
				savedKey = keyfactory.generateSecret(keyspec);			
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Tenemos las claves. Procedemos al descifrado.
			cifrado = new Cifrado(savedKey);
			try {
				// The plaintext is written to the settings file, which is read and then deleted
				// right below.
				cifrado.descifrar(new FileInputStream(getFilesDir()+"/ciphertext"), new FileOutputStream(getFilesDir()+"/" + Tags.SETTINGS_D));
			}catch (FileNotFoundException e) {e.printStackTrace();};
			
			File f2 = new File(getFilesDir()+"/" + Tags.SETTINGS_D);
			try {
				String[] sets = readSettings(Tags.SETTINGS_D).split("\n");
				login = sets[0].trim();
				pass = sets[1].trim();
			}catch (Exception e) {}
			f2.delete();
				

			String data = _xmlb.xmlLoginCliente(login, pass);
			
			pDialog = new ProgressDialog(mContext);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.checking_login));
			pDialog.setIndeterminate(true);
			pDialog.show();

			ThreadConexion thread = new ThreadConexion(handlerConexion, data,
					Tags.URL_Login);
			thread.start();		
		}else{
			startActivity(new Intent(mContext, EligeDireccion.class));	
			finish();
		}
	}


	//Metodos para escribir y leer el archivo de settings

	private void writeSettings(String file, String data) {
		OutputStreamWriter osw = null;
		FileOutputStream fOut = null;
		try {
		    // MODE_PRIVATE replaces any earlier content of the file.
		    fOut = openFileOutput(file,MODE_PRIVATE);
		    osw = new OutputStreamWriter(fOut);
		    osw.write(data);
		    osw.flush();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    try {
		        osw.close();
		        fOut.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
	}
	
	  private String readSettings(String file) {
	      FileInputStream fIn = null;
	      InputStreamReader isr = null;

	      // A single read fills at most 255 chars, so longer content is cut off.
	      char[] inputBuffer = new char[255];
	      String data = null;

	      try {
	          fIn = openFileInput(file);
	          isr = new InputStreamReader(fIn);
	          isr.read(inputBuffer);
	          data = new String(inputBuffer);
	      } catch (Exception e) {
	          e.printStackTrace();
	      } finally {
	          try {
	              isr.close();
	              fIn.close();
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      }
	      // Null when the file could not be opened or read.
	      return data;
	  }
	
	/**
	 * Each delete has its own try, so one failure does not stop the others.
	 */
	private void borrarArchivos(){
		try {
			File f = new File(getFilesDir()+"/keystore");
			f.delete();
		}catch (Exception e){e.printStackTrace();}
		try {
			File f = new File(getFilesDir()+"/" + Tags.SETTINGS_D);
			f.delete();
		}catch (Exception e){e.printStackTrace();}
		try {
			File f = new File(getFilesDir()+"/ciphertext");
			f.delete();
		}catch (Exception e){e.printStackTrace();}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void setParametrosDispositivo(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		/**
		 *   Para móviles las resoluciones de partida son bastante estándar:
		 * HdpiDensity=240 ANCHO=480 ALTO=800
		 * mdpiDensity=160 ANCHO=320 ALTO=480
		 * ldpiDensity=120 ANCHO=240 ALTO=320
		 *  Para estas tenemos:
		 *   TIPO_APLICACION=3=Defecto
		 *   TIPO_APLICACION=16 para ANCHO=320
		 *   TIPO_APLICACION=15 para ANCHO=480
		 *   TIPO_APLICACION=17 para ANCHO=240
		 */
		switch (metrics.widthPixels) {
			case 480:			//android.util.DisplayMetrics.DENSITY_HIGH = 240
				TIPO_APLICACION = 15;
				break;

			case 320:			//android.util.DisplayMetrics.DENSITY_MEDIUM = 160
				TIPO_APLICACION = 16;
				break;

			case 240:			//android.util.DisplayMetrics.DENSITY_LOW = 120
				TIPO_APLICACION = 17;
				break;

			default:
				TIPO_APLICACION = 3;
				break;
		}//switch

		// Stored statically next to TIPO_APLICACION for use by other classes.
		VERSION_PLATAFORMA = Build.VERSION.RELEASE;
		MODELO_DISPOSITIVO = Build.MODEL;
	}


}
