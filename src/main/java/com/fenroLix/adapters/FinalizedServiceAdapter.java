/*
 * Fills a list view with finished services. Each row shows the address, the start date and time in
 * the device's short format, the first letter of the status, a coloured circle chosen by status
 * code, and the amount including tip when there is one. Rows are built in getView from the list
 * passed to the constructor. That list is held by reference, so getCount follows its current size.
 */
package com.fenroLix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.items.Servicio;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FinalizedServiceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<Servicio> mLista;

	public FinalizedServiceAdapter( Context context, ArrayList<Servicio> lista) {
		super();
		mInflater = LayoutInflater.from(context);
		mLista = lista;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's child views so a recycled row can be rebound without searching its layout
	 * again.
	 */
	static class ViewHolder {
	  TextView textoDireccion;
	  TextView textoFecha;
	  TextView textoImporte;
	  ImageView icono;
	  TextView textoEstado;
	  public TextView textoAgrupacion;
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// Generar un View a partir del layout XML
		ViewHolder holder;
	    // A recycled row already carries its ViewHolder in its tag, so the inflate and the
	    // findViewById lookups run only the first time a row is created.
	    if (convertView == null) {
	    	convertView = mInflater.inflate(R.layout.finalized_service_item, null);
	    	holder = new ViewHolder();
	    	holder.textoDireccion = (TextView) convertView.findViewById(R.id.textDireccion);  
	    	holder.textoFecha = (TextView) convertView.findViewById(R.id.textFecha);  
	    	holder.textoImporte = (TextView) convertView.findViewById(R.id.textImporte);  
	    	holder.textoEstado = (TextView) convertView.findViewById(R.id.textEstado);
	    	holder.icono = (ImageView) convertView.findViewById(R.id.circle);
	    	convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    
	    Servicio s = mLista.get(position);
	    
	    holder.textoDireccion.setText(s.address);
	    
	    // A zero pre-tip amount hides the amount, even when a tip is set. Otherwise the shown
	    // figure is the sum: 12.50 plus a 1.50 tip shows as 14.00 in the service's currency and
	    // locale.
	    if(s.total_amount_without_tip == 0){
        	holder.textoImporte.setText("");
        	holder.textoImporte.setVisibility(View.GONE);
        }else{
    		NumberFormat format = NumberFormat.getCurrencyInstance(s.locale());
			format.setCurrency(s.currency());
	        holder.textoImporte.setText(format.format(s.total_amount_without_tip + s.tip));
	        holder.textoImporte.setVisibility(View.VISIBLE);
	    }
	    
	    // The date uses the device's default locale, not the service locale used for the amount
	    // above.
	    DateFormat output = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	    String formattedTime = output.format(s.started_at);
	    holder.textoFecha.setText(formattedTime);
	    // Only the first character of the status text is shown, and an empty status makes
	    // substring throw.
	    holder.textoEstado.setText(s.estado.substring(0, 1));
	    // Codes are trimmed before comparing, so surrounding spaces don't fall through to grey.
	    // Tags.FINALIZADO gets the green circle, Tags.CANCELADO red, Tags.SINTAXIS yellow, and any
	    // other code grey.
	    if(s.codigo_estado.trim().equals(Tags.FINALIZADO)){
	    	holder.icono.setImageResource(R.drawable.circle_verde);
	    }else if(s.codigo_estado.trim().equals(Tags.CANCELADO)){
	    	holder.icono.setImageResource(R.drawable.circle_rojo);
	    }else if(s.codigo_estado.trim().equals(Tags.SINTAXIS)){
	    	holder.icono.setImageResource(R.drawable.circle_yellow);
	    }else{
	    	holder.icono.setImageResource(R.drawable.circle_gris);
	    }
	    
	    return convertView;
	}

}
