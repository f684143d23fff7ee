/*
 * Adapts pending services for a list, reading each row straight from parallel static lists in
 * Servicios by row position. A right-to-left swipe or a plain tap slides the row and reveals a
 * remove button. Pressing it opens a confirmation dialog, which sends a cancel request on a
 * ThreadConexion with the phone, pin and service id at that index. handlerCancelar receives the
 * reply; when the server admits it, the handler removes that index from every list and refreshes.
 * The lists must stay the same length and in step, because one position addresses all of them.
 */
package com.fenroLix.Views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.MyButton;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.Utils.SwipeDetector;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.activities.Servicios;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Estandar;

import java.io.Serializable;
import java.util.ArrayList;

public class ADPSwipeListView extends BaseAdapter {

	private Animation btnToLeft = null;
	private Animation btnToRigth = null;
	private Animation celdaPush = null;
	private Animation celdaToLeft = null;
	private Animation celdaToRigth = null;
	private SwipeDetector mSwipeDetector = null;
	/**
	 * Row slide distance: 100 dp converted to pixels in the constructor.
	 */
	private int translatePixels = 0;
	private Context mContext = null;
	private View.OnClickListener mClicklistener = null;
	private ArrayList<Item> listItems;
	LayoutInflater inflater = null;
	private Bundle mExtras;
	private XMLParser xmlp;
	private XmlBuilder xmlb;
	private int posPulsado;
	/**
	 * Position confirmed for cancelling, written by the dialog and read by handlerCancelar; one
	 * value is held at a time.
	 */
	private int destroyPosition;

	/**
	 * Kept on each row under the tag key R.layout.listitem, separate from the Integer position
	 * stored as the view's plain tag.
	 */
	class ViewHolder {

		MyButton btn_remove;
		RelativeLayout celda;

	}

	private class myAnimationListener implements Animation.AnimationListener {

		public myAnimationListener() {

		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Captures the position from the button tag when built, so getView makes a fresh one each time
	 * a row is bound.
	 */
	private class MyClickListener implements View.OnClickListener {

		private ViewHolder mHolder;
		private int pos;

		public MyClickListener(ViewHolder _holder) {
			mHolder = _holder;
			pos = ((Integer) mHolder.btn_remove.getTag()).intValue();
		}

		/**
		 * The row is only hidden here; its data is removed later, and only if the server accepts.
		 */
		public void onClick(View v) {
			hideButton(mHolder);
			deleteItem(pos);
		}

	}

	public void deleteItem(final int _position) {
		try {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.ask_exit_service)
					.setCancelable(false)
					.setTitle(R.string.cancel_button)
					.setPositiveButton(R.string.accept_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Saved before the request starts so the handler knows which
									// index to drop.
									destroyPosition = _position;
									ThreadConexion thread;
									try {
										thread = new ThreadConexion(
												handlerCancelar,
												xmlb.xmlEstandar(
														Servicios.telefonos
																.get(_position),
														Servicios.pines
																.get(_position),
														Servicios.servicio_id
																.get(_position)),
												Tags.URL_Cancelar);
										thread.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
		}

	}

	public ADPSwipeListView(Context _context) {

		mContext = _context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listItems = loadItems();
		xmlp = new XMLParser();
		xmlb = new XmlBuilder();
		btnToLeft = AnimationUtils.loadAnimation(mContext,
				R.anim.btnrigth2left);
		btnToRigth = AnimationUtils.loadAnimation(mContext,
				R.anim.btnleft2rigth);
		celdaPush = AnimationUtils.loadAnimation(mContext, R.anim.scale_down);
		celdaPush.setAnimationListener(new myAnimationListener());
		mSwipeDetector = new SwipeDetector();
		// At density 2.0 this gives 200 px; at 1.5, 150 px.
		translatePixels = getPx(100);
		// One listener is shared by all rows; it finds the row's holder and position through the
		// tags that getView sets.
		mClicklistener = new View.OnClickListener() {

			public void onClick(View view) {

				ViewHolder holder = (ViewHolder) view
						.getTag(R.layout.listitem);
				int position = ((Integer) view.getTag()).intValue();

				// The same detector is every row's touch listener, so it reports the gesture from
				// the touch that led to this click.
				if (mSwipeDetector.swipeDetected()) {

					if (mSwipeDetector.getAction() == SwipeDetector.Action.RL) {

						if (!holder.btn_remove.isShown())
							showButton(holder);

					} else if (mSwipeDetector.getAction() == SwipeDetector.Action.LR) {

						if (holder.btn_remove.isShown())
							hideButton(holder);

					}

				} else {

					// A click without a swipe toggles the button and plays the press animation.
					if (!holder.btn_remove.isShown())
						showButton(holder);

					else
						hideButton(holder);
					posPulsado = position;

					holder.celda.startAnimation(celdaPush);
				}

			}
		};

	}

	/**
	 * Row count follows servicio_id; every other Servicios list read in getView must hold at least
	 * as many entries.
	 */
	public int getCount() {
		return Servicios.servicio_id.size();
	}

	public Object getItem(int position) {
		return Servicios.servicio_id.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int position, View contentView, ViewGroup viewGroup) {

		// This holder is used only when a row is inflated; a recycled row brings its own holder
		// from the tag.
		ViewHolder mHolder = new ViewHolder();
		View mView = null;

		if (contentView == null) {

			mView = inflater.inflate(R.layout.listitem, null);
			mView.setTag(R.layout.listitem, mHolder);

		} else

			mView = contentView;
		mHolder = (ViewHolder) mView.getTag(R.layout.listitem);
		TextView txtCalle = ((TextView) mView.findViewById(R.id.txtCalle));
		txtCalle.setText(Servicios.calle.get(position));
		TextView txtFechaHora = ((TextView) mView.findViewById(R.id.txtFechaHora));
		txtFechaHora.setText(Servicios.fecha.get(position) + " " + Servicios.hora.get(position));
		TextView txtNumero = ((TextView) mView.findViewById(R.id.txtNumero));
		txtNumero.setText(Servicios.numero.get(position));
		TextView txtPiso = ((TextView) mView.findViewById(R.id.txtPiso));
		txtPiso.setText(Servicios.piso.get(position));
		String avatarURL = Servicios.avatar.get(position);
		RoundedImageView avatar = (RoundedImageView) mView.findViewById(R.id.imagen);
		// Rows without an avatar URL hide the image; otherwise the image loads in the background.
		if (avatarURL != null && !avatarURL.isEmpty()) {
			try {
				new DownloadImageTask(avatar).execute(Servicios.avatar
						.get(position));
				avatar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				avatar.setVisibility(View.GONE);
			}
		} else {
			avatar.setVisibility(View.GONE);
		}
		// Position tags are rewritten on every bind, because recycled views move between
		// positions.
		mView.setTag(Integer.valueOf(position));
		mView.setOnTouchListener(mSwipeDetector);
		mView.setOnClickListener(mClicklistener);

		mHolder.btn_remove = (MyButton) mView.findViewById(R.id.btn_remove);
		mHolder.celda = (RelativeLayout) mView.findViewById(R.id.celda);

		// Must be set before MyClickListener is built on the next line, which reads it.
		mHolder.btn_remove.setTag(Integer.valueOf(position));
		mHolder.btn_remove.setOnClickListener(new MyClickListener(mHolder));
		return mView;
	}

	private ArrayList<Item> loadItems() {
		ArrayList<Item> items = new ArrayList<Item>();

		items.add(new Item("a", "a", "a", "a", "a", "a", "a", "a", "a", "a"));
		return items;
	}

	public void hideButton(final ViewHolder _holder) {
		// Slides the row from -translatePixels back to 0 in 150 ms; the button is set GONE after
		// the same 150 ms, so it disappears once the slide ends.
		celdaToRigth = new TranslateAnimation(-translatePixels, 0, 0, 0);
		celdaToRigth.setFillAfter(true);
		celdaToRigth.setDuration(150);
		_holder.btn_remove.startAnimation(btnToRigth);
		_holder.celda.startAnimation(celdaToRigth);
		_holder.btn_remove.postDelayed(new Runnable() {

			public void run() {
				_holder.btn_remove.setVisibility(View.GONE);
			}
		}, 150);
	}

	private void showButton(ViewHolder _holder) {
		celdaToLeft = new TranslateAnimation(0, -translatePixels, 0, 0);
		celdaToLeft.setFillAfter(true);
		celdaToLeft.setDuration(150);
		// Made visible first so its slide-in animation can be seen.
		_holder.btn_remove.setVisibility(View.VISIBLE);
		_holder.celda.startAnimation(celdaToLeft);
		_holder.btn_remove.startAnimation(btnToLeft);
	}

	public int getPx(int _dimensionDp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel: 100 dp at density 2.625 gives 263 px.
		return (int) (_dimensionDp * density + 0.5f);
	}

	public class Item implements Serializable {

		public String fecha;
		public String hora;
		public String calle;
		public String numero;
		public String piso;
		public String servicio_id;
		public String codigo_estado;
		public String estado;
		public String t;
		public String p;

		public Item(String _calle, String _fecha, String _hora, String _numero,
				String _piso, String _servicio_id, String _codigo_estado,
				String _estado, String _t, String _p) {
			calle = _calle;
			fecha = _fecha;
			hora = _hora;
			numero = _numero;
			piso = _piso;
			servicio_id = _servicio_id;
			codigo_estado = _codigo_estado;
			estado = _estado;
			t = _t;
			p = _p;
		}

	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the adapter and
	 * handles replies there.
	 */
	private Handler handlerCancelar = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Tags.CONEXION_CORRECTA) {

				Estandar es = xmlp.parseaestandar(msg.obj.toString());
				// Only SOLICITUD_ADMITIDA removes the row; any other code shows a connection
				// error.
				if (es.codigo.equals(Tags.SOLICITUD_ADMITIDA)) {

					// Cancellation accepted: drop the service from the shared lists
					Servicios.calle.remove(destroyPosition);
					// Every list is cut at the same index so rows stay aligned; skipping one would
					// pair later entries with the wrong service.
					Servicios.fecha.remove(destroyPosition);
					Servicios.hora.remove(destroyPosition);
					Servicios.numero.remove(destroyPosition);
					Servicios.piso.remove(destroyPosition);
					Servicios.servicio_id.remove(destroyPosition);
					Servicios.codigo_estado.remove(destroyPosition);
					Servicios.estado.remove(destroyPosition);
					Servicios.avatar.remove(destroyPosition);
					Servicios.telefonos.remove(destroyPosition);
					Servicios.pines.remove(destroyPosition);
					ADPSwipeListView.this.notifyDataSetChanged();

				} else {

					Toast.makeText(mContext,
							mContext.getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();

				}

			} else {

				// SERVER_ERROR gets its own message; every other failure code shows the connection
				// error.
				if (msg.what == Tags.SERVER_ERROR) {

					Toast.makeText(mContext,
							mContext.getString(R.string.server_error),
							Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(mContext,
							mContext.getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();

				}

			}
		}
	};
}
