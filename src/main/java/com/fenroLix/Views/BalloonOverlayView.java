package com.fenroLix.Views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.items.Taxi;
import com.fenroLix.map.OverlayTaxi;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.maps.MapController;

/**
 * Esta clase es una globo parecido al que se utiliza
 * en "Google Maps" para ubicaciones comunes, para este
 * globo, se muestran los datos correspondientes al taxi
 */
public class BalloonOverlayView extends FrameLayout {
	/**
	 * itentifica el linearLayout
	 */
	private LinearLayout layout;
	/**
	 * identifica el View
	 */
	private View v;
	/**
	 * identifica los iconos de imagenes redondeados
	 */
	private RoundedImageView avatar;
	/**
	 * Los datos de los taxis que se van a pintar en el globo
	 */
	private TextView licencia;
	/**
	 * Los datos de los taxis que se van a pintar en el globo
	 */
	private TextView nombre;
	/**
	 * Los datos de los taxis que se van a pintar en el globo
	 */
	private RatingBar rating;
	/**
	 * Botón que muestra sobre el globo
	 */
	private ButtonRectangle btnCallTaxi;
	/**
	 * Taxi que se muestra actualmente en el globo
	 */
	private Taxi mTaxi;

	/**
	 * Esta es la interface que define la llamada al listener para el btn clic
	 */
	public interface BalloonButtonListener {
		public void callTaxi(Taxi taxi);
	}

	/**
	 * Listener que recibe la pulsación del botón
	 */
	private BalloonButtonListener callTaxi;

	/**
	 * Asigna el Listener al que se llama cuando el usuario pulsa el boton
	 */
	public void setBalloonButtonListener(BalloonButtonListener listener) {
		callTaxi = listener;
	}
	
	/**
	 * Dibuja el globo y detecta cuando es clicado
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset, MapController mapController) {
		super(context);
		setPadding(0, 0, 0, 0);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root given, inflate attaches the balloon layout to it and returns that root, so v
		// is the same view as layout.
		v = inflater.inflate(R.layout.balloon_overlay, layout);
		avatar = (RoundedImageView) v.findViewById(R.id.avatar);
		licencia = (TextView) v.findViewById(R.id.licenciaTexto);
		nombre = (TextView) v.findViewById(R.id.nombreTexto);
		rating = (RatingBar) v.findViewById(R.id.ratingBar);
		btnCallTaxi = (ButtonRectangle) v.findViewById(R.id.btn_call_taxi);
		
		btnCallTaxi.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Passes whichever taxi setData stored last, or null if it never accepted one. The
	        	// listener has to be set before the button can be pressed.
	        	callTaxi.callTaxi(mTaxi);
	        }
		});

		// Wrap-content with no gravity keeps the balloon at its natural size in the frame's
		// top-left corner.
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Guarda los taxis en el globo
	 * @param item
	 */
	public void setData(OverlayTaxi item) {
		// The balloon only fills in when the item has a taxi marked as pressed. Otherwise the
		// whole layout is hidden, and mTaxi keeps the previous taxi.
		if ((item.getTaxi() != null) && item.getTaxi().getItemPulsado()) {
			// The avatar starts hidden. Only the empty-avatar branch below makes it visible again
			// here.
			avatar.setVisibility(View.INVISIBLE);
			
			mTaxi = item.getTaxi();
			layout.setVisibility(VISIBLE);
			licencia.setVisibility(View.VISIBLE);
			nombre.setVisibility(View.VISIBLE);
			licencia.setText(mTaxi.licencia);
			nombre.setText(mTaxi.nombretaxista);
			rating.setRating(mTaxi.rating);
			if (!mTaxi.avatar.equals("")) {
				new DownloadImageTask(avatar).execute(mTaxi.avatar);
			}else{
				avatar.setImageResource(com.gc.materialdesign.R.drawable.ic_launcher);
				avatar.setVisibility(View.VISIBLE);
			}
			
			// Free taxis get the free background; other taxis none, so a reused balloon drops it.
			if (item.isFree())
				v.setBackgroundResource(R.drawable.balloon_overlay_bg_free);
			else
				v.setBackgroundResource(0);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

}
