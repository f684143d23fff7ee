/*
 * Checks that the installed build matches the version published on the server before the app can
 * go on. onCreate reads the installed versionName and starts a ThreadVersion on Tags.URL_UPDATE,
 * which reports back through handlerVersion. If the published version equals the installed one,
 * the progress bar and text are hidden and the continue button appears, which opens Fenrolix. If
 * it differs, the store page opens and this screen closes.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.io.ThreadVersion;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

/**
 * Esta clase se encarga de indicar la nueva version de esta app para que el usuario 
 * actualice la app
 *
 */

public class CVersion extends Activity{
	
	private Context mContext;
	private String mVersionName;
	private ButtonRectangle btn_continue;
	private ProgressBarIndeterminate progressBarTaxi;
	private TextView textView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comp_version);
		
		progressBarTaxi = (ProgressBarIndeterminate) findViewById(R.id.ProgressBarTaxi);
		textView1 = (TextView) findViewById(R.id.textView1);
		
		btn_continue = (ButtonRectangle) findViewById(R.id.ButtonContinuar);
		btn_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext is only assigned later in onCreate, but a tap cannot arrive before
				// onCreate returns, so it is set by then.
				startActivity(new Intent(mContext, Fenrolix.class));
				finish();
			}
		});
		
		mContext = this; 
				
        // Stays empty if the package lookup fails, so any non-empty published version then differs
        // and the user is sent to the store.
        mVersionName = "";
		try {
			mVersionName =  getPackageManager().getPackageInfo(Tags.PACKAGE_NAME, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		 TextView version = (TextView) findViewById(R.id.versionName);
		 version.setText(mVersionName);
		
		// The handler is created during construction on the main thread, so handleMessage runs
		// there and may touch the views.
		ThreadVersion thread = new ThreadVersion(handlerVersion, Tags.URL_UPDATE);
		thread.start();
	}
	
	/**
	 * Si la version es diferente a la nueva publicada
	 * lleva al usuario a ir a la apps para actualizar
	 */
	private Handler handlerVersion = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Tags.CONEXION_CORRECTA) {
				
				String newVersion = (String)msg.obj;
				
				// Plain string equality, so "1.2" and "1.2.0" count as different versions.
				if (newVersion.equals(mVersionName)) {
					progressBarTaxi.setVisibility(View.INVISIBLE);
					textView1.setVisibility(View.INVISIBLE);
					btn_continue.setVisibility(View.VISIBLE);					
				} else {
					Toast.makeText(mContext, getString(R.string.wrong_version), Toast.LENGTH_LONG).show();
					
					try { 
						// The exception is caught so that finish still runs when no app can open
						// the market URI.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Tags.PACKAGE_NAME)));						
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
					finish();
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else {
				// Any other result code is treated as a connection failure and closes the screen.
				Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
}
