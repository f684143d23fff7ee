/*
 * Shows the taxi-cancelled notice from the taxi_cancelado layout. Its only button sets
 * Tags.RESULT_FINISH as the activity result and closes the screen, while the back key leaves the
 * default result.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.gc.materialdesign.views.ButtonRectangle;

public class TCancelado extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_cancelado);

		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
		btnSalir.setOnClickListener(new View.OnClickListener() {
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
