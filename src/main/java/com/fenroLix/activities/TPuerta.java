/*
 * Shows that the taxi is at the door. It fills the licence, model, phone and driver-name views
 * from the intent extras, starts an avatar download when an address is given, and raises a
 * notification with the default sound, vibration and lights. Its button sets Tags.RESULT_FINISH as
 * the result and closes the screen.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.Utils.Tags;
import com.gc.materialdesign.views.ButtonRectangle;

public  class TPuerta extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.tpuerta);
        
        
        ButtonRectangle fin = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
        NotificationManager mNM	= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Tcamino passes its own extras here, so the keys match those it reads; getCharSequence
    	// also returns values stored as String, since String is a CharSequence.
    	Bundle mExtras	= getIntent().getExtras();
   
        ((TextView) findViewById(R.id.licenciaTaxi)).setText(mExtras.getCharSequence("licencia"));
        ((TextView) findViewById(R.id.modeloTaxi)).setText(mExtras.getCharSequence("modelo"));
        ((TextView) findViewById(R.id.telefonoTaxi)).setText(mExtras.getCharSequence("telefonotaxi"));
        ((TextView) findViewById(R.id.driver_name)).setText(mExtras.getString("nombretaxista"));
        
        RoundedImageView avatar = (RoundedImageView) findViewById(R.id.user_image);
        // The "avatar" extra must be present, because equals is called on it; an empty string
        // skips the download.
        if (!mExtras.getString("avatar").equals("")) {
        	new DownloadImageTask(avatar).execute(mExtras.getString("avatar"));
        }  	

    	// Alert the user with the default sound, vibration and lights
    	Notification not = new Notification(); 
    	// Default sound, vibration and lights, with no content but the app's icon, which a
    	// notification must have.
    	not.icon = R.drawable.ic_launcher;
    	not.defaults = Notification.DEFAULT_ALL; 
    	// ID 0 each time, so a new alert from here replaces the previous one instead of adding
    	// another.
    	mNM.notify(0, not);        
                
        fin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Tags.RESULT_FINISH);
				finish();
			}
		});
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
}
