/*
 * Shows the details of one finished service passed in the intent under "service": it cancels that
 * service's notification, fills in the address, date, status, total and driver panels, and hides
 * each panel that has no data. When coordinates exist, a static map image sized to half the screen
 * width and a sixth of its height is downloaded asynchronously. The pay button opens Payments with
 * request code 104. When that screen returns RESULT_OK, this activity passes RESULT_OK back to its
 * own caller and finishes.
 */
package com.fenroLix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.items.Servicio;
import com.gc.materialdesign.views.ButtonRectangle;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

@SuppressLint("NewApi")
public class FinalizedServiceInfo  extends Activity {
	
	private ButtonRectangle backButton;
	private float total_amount;
	private Servicio service;
	private ImageView imageMap;
	private TextView tvAddress;	
	private TextView tvStatus;	
	private TextView tvAmount;
	private LinearLayout amountLayout;
	private LinearLayout taxiLayout;
	private TextView tvDate;
	private TextView tvModel;
	private TextView tvTaxiDriver;
	private TextView tvLicense;
	private RoundedImageView avatar;
	private ButtonRectangle payButton;

	public void onCreate(Bundle savedInstanceState) {
		        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalized_service_info);
		
		// The extras must hold a Servicio parcelable under "service", because every later step
		// reads it.
		service = getIntent().getExtras().getParcelable("service");
		
		NotificationManager mNotificationManager = (NotificationManager)
		getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the service id read as an int; Integer.parseInt
		// throws if that id is not numeric.
		mNotificationManager.cancel(Integer.parseInt(service.servicio_id));
		
		imageMap = (ImageView)findViewById(R.id.mapImage);
        tvAddress = (TextView)findViewById(R.id.valueAddress);
        tvDate = (TextView)findViewById(R.id.valueDate);
        tvStatus = (TextView)findViewById(R.id.valueStatus);
        tvAmount = (TextView)findViewById(R.id.valueAmount);
        amountLayout = (LinearLayout)findViewById(R.id.amountLayout);
        taxiLayout = (LinearLayout)findViewById(R.id.layoutTaxi);
        avatar = (RoundedImageView)findViewById(R.id.user_image);
        tvLicense = (TextView)findViewById(R.id.valueLicense);
        tvModel = (TextView)findViewById(R.id.valueModel);
        tvTaxiDriver = (TextView)findViewById(R.id.valueTaxiDriver);
        
		// An empty latitude or longitude hides the map with INVISIBLE, so the image keeps its
		// space in the layout.
		if(service.latitude.equals("") || service.longitude.equals("")) {
			imageMap.setVisibility(View.INVISIBLE);
		}
		else {		
			Display display = getWindowManager().getDefaultDisplay();
			int width = 0;			
			int height = 0;
			
			// Display.getSize needs API 13; older devices use getWidth/getHeight. For example, a
			// 1080x1920 screen requests a 540x320 map.
			if(Build.VERSION.SDK_INT >= 13) {
				Point size = new Point();
				display.getSize(size);
				width = size.x/2;
				height = size.y/6;				
			} else {
				width = display.getWidth()/2;
				height = display.getHeight()/6; 		
			}
			
			// scale=2 asks for double-density pixels at the same size, and the marker sits on the
			// centre coordinates; %7C is the encoded pipe that separates the marker options.
			String googleStaticMap = "http://maps.googleapis.com/maps/api/staticmap?" +
			"center=" + service.latitude + "," + service.longitude + "&scale=2" +
			"&zoom=16" +
			"&size=" + Integer.toString(width) + 
			"x" + Integer.toString(height) +
			"&maptype=hybrid" +
			"&sensor=false" +
			"&markers=color:red%7C" +
			"label:S%7C" +
			"size:normal%7C" + service.latitude + "," + service.longitude;
			
			new DownloadImageTask(imageMap).execute(googleStaticMap);	
		}
		
		// Driver details appear only when a taxi is attached and hasInfo() is true; otherwise the
		// panel and the avatar are both removed from the layout.
		if(service.taxi != null && service.taxi.hasInfo()) {
			tvTaxiDriver.setText(service.taxi.nombretaxista);
			tvLicense.setText(service.taxi.licencia);
			tvModel.setText(service.taxi.modelo);
			
			// An empty avatar string skips the download, so the view keeps its layout image.
			if(!service.taxi.avatar.equals("")) {
				new DownloadImageTask(avatar).execute(service.taxi.avatar);
			}
			
			// Keeps the avatar drawn above any views it overlaps.
			avatar.bringToFront();
		}
		else {
			taxiLayout.setVisibility(View.GONE);
			avatar.setVisibility(View.GONE);
		}
				
        tvAddress.setText(service.address);
 
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());       
        String formattedDate = df.format(service.started_at);
        tvDate.setText(formattedDate);
        
        tvStatus.setText(service.estado);
        
        // For example, 12.5 without tip plus a 2.0 tip gives 14.5; a total of zero or less hides
        // the amount row.
        total_amount = service.total_amount_without_tip + service.tip; 
        
        if(total_amount > 0) {
        	// The format starts from the service's locale and then takes the service's currency,
        	// so the symbol shown matches that currency.
        	NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(service.locale());
        	currencyFormat.setCurrency(service.currency());
        	tvAmount.setText(currencyFormat.format(total_amount));
        }
        else {
        	amountLayout.setVisibility(View.GONE);
        }
		
        backButton = (ButtonRectangle)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();				
			}
		});

        payButton = (ButtonRectangle)findViewById(R.id.pay);
        // The pay action is wired only for services that can be paid; otherwise the button is
        // removed.
        if(service.can_be_paid) {
        	payButton.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setClass(getApplicationContext(), Payments.class);
					i.putExtra("service", service);
					// The request code is also sent as an extra, alongside being passed to
					// startActivityForResult.
					i.putExtra("requestCode", 104);
					startActivityForResult(i, 104);
					
        		}
        	});
	    } else {
	    	payButton.setVisibility(View.GONE);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Payments request is handled. A successful payment ends this screen with
		// RESULT_OK and an empty intent, and any other result leaves it open.
		switch (requestCode) {
		case 104: {
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			}

			break;
		}

		default:
			break;
		}
    }	
}
