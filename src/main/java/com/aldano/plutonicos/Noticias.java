/*
 * Lists stored news items and keeps the list current while the screen is visible. onCreate loads
 * the items from GestorApp into NoticiasArrayAdapter and switches an empty-list view on or off.
 * Between onResume and onPause, a receiver shows toasts or dialogs carrying a GestorApp.MENSAJE
 * extra and reloads the items on ACTION_RECARGAR_DATOS. Tapping a row opens NoticiaInfo with that
 * item's id.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Noticias extends Activity {
	
	private GestorApp gestorApp;
	private Context contexto;
	protected static final String TAG = "Noticias";	
		
	private ImageView img_atras;
	private ListView list;
	private NoticiasArrayAdapter adapterNoticias;
	private View tvEmptyList;
	/**
	 * This is the same list object the adapter was built with, until the first reload assigns a
	 * new list here.
	 */
	private ArrayList<NoticiaObj> noticias;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.noticias);
		list = (ListView) findViewById(R.id.list);
		tvEmptyList = findViewById(R.id.tv_empty_list);
		gestorApp = (GestorApp) getApplicationContext();
		contexto = this;
		
		img_atras = (ImageView)findViewById(R.id.img_atras);
		
		noticias = gestorApp.leerNoticias();
		adapterNoticias = new NoticiasArrayAdapter(contexto, R.layout.noticia_fila, noticias);
		list.setAdapter(adapterNoticias);
		// Show empty view if needed
		tvEmptyList.setVisibility(noticias != null && !noticias.isEmpty() ? View.GONE : View.VISIBLE);
		
		img_atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means broadcasts arrive only while the
		// screen is in the foreground; the two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		filter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		filter.addAction(GestorApp.ACTION_RECARGAR_DATOS);
		// With the permission argument, only senders holding GestorApp.PERMISO_EVENTOS reach the
		// receiver; with a null Handler, onReceive runs on the main thread.
		registerReceiver(receiverEventos, filter, GestorApp.PERMISO_EVENTOS, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiverEventos);
	}
	
	
	
	
	
	/**
	 * Toasts are shown directly on the main thread and posted through runOnUiThread from any other
	 * thread, so background callers can use this method as well as the receiver.
	 */
	private void tostada(final String mensaje){
		if(Looper.getMainLooper().getThread() == Thread.currentThread())
			Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
		else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Uses the same thread check as tostada, showing the app's AlertDialogPlutonico with the
	 * ATENCION title in both branches.
	 */
	public void alerta(final String mensaje){
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialogPlutonico alertDialog = new AlertDialogPlutonico(contexto);
			alertDialog.setTitle("ATENCION");
			alertDialog.setMessage(mensaje);
			alertDialog.show();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					AlertDialogPlutonico alertDialog = new AlertDialogPlutonico(contexto);
					alertDialog.setTitle("ATENCION");
					alertDialog.setMessage(mensaje);
					alertDialog.show();
				}
			});
		}
	}
	
	
	
	
	private final BroadcastReceiver receiverEventos = new BroadcastReceiver() {
		
		// Scratch field shared by the branches below; each branch overwrites it before use.
		String mensaje;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Entra en receiverEventos. Action: "+intent.getAction());
			// The filter built in onResume admits only these three actions, so one of the branches
			// always matches.
			if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_TOSTADA)) {
				mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				tostada(mensaje);
				
			}else if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_DIALOG)) {
				mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				alerta(mensaje);
				
			}else if (intent.getAction().equals(GestorApp.ACTION_RECARGAR_DATOS)) {
				// The adapter's own list is refilled, since it keeps the list it was given.
				noticias = gestorApp.leerNoticias();
				// clear() empties the list the adapter was first given, and addAll copies the
				// fresh items into it, so getView's noticias.get() reads them; ArrayAdapter
				// notifies the ListView of each change by default.
				adapterNoticias.clear();
				adapterNoticias.addAll(noticias);
				tvEmptyList.setVisibility(noticias != null && !noticias.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}
	};
	
	
	
	
	
	/** -------------------------------------------------------------------------------- //
	 * 									+ NoticiasArrayAdapter +
	 * ------------------------------------------------------------------------------- **/
	
	public class NoticiasArrayAdapter extends ArrayAdapter<NoticiaObj>{
		private static final String TAG = "Noticias";
		private Context contexto;
		/**
		 * This points at the list passed to the constructor, the same object that ArrayAdapter's
		 * clear and addAll change, so positions stay in step with getCount().
		 */
		ArrayList<NoticiaObj> noticias;
		private int layout;

		public NoticiasArrayAdapter (Context context, int layout, ArrayList<NoticiaObj> noticias){
			super(context, layout, noticias);
			this.layout = layout;
			this.noticias = noticias;
			contexto = context;
		}
		
		@Override
		public View getView(int posicion, View view, ViewGroup parent){
			
			// A recycled row is reused as given; only a null view is inflated, with no parent, so
			// the list's layout params are not applied at inflation.
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)Noticias.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layout, null, false);
			}
			final NoticiaObj noticia = noticias.get(posicion);
			
			Uri imagen = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() +GestorApp.CARPETA_NOTICIAS+noticia.getImagen_noticia());
			
			TextView tv_titular = (TextView) view.findViewById(R.id.tv_titular);
			TextView tv_fecha = (TextView) view.findViewById(R.id.tv_fecha_noticia);
			ImageView img_noticia = (ImageView) view.findViewById(R.id.img_noticia);
			LinearLayout ll_noticia_fila = (LinearLayout) view.findViewById(R.id.ll_noticia_fila);
			
			tv_titular.setText(noticia.getTitular());
			try{
				// The quoted text is printed literally, followed by a two-digit day, the month
				// abbreviated in the default locale and a four-digit year; if parsing or
				// formatting fails, the error is only logged and the text view is left unchanged.
				SimpleDateFormat sdf = new SimpleDateFormat("'Fecha noticia:' dd MMM yyyy");
				tv_fecha.setText(sdf.format(Util.getDate(noticia.getFecha())));
			}catch(Exception e){
				Log.e(TAG, "Error al parsear / formatear fecha");
			}
			
			try{				
					img_noticia.setImageURI(imagen);
			}catch(Exception e){
				img_noticia.setImageResource(R.drawable.ic_launcher);
			}
			
			// The listener is set again on every call, so a recycled row always opens the item now
			// at its position, passing its id under the "id" key that NoticiaInfo reads.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(contexto, NoticiaInfo.class);
					Bundle b = new Bundle();
					b.putInt("id", noticia.getId());
					i.putExtras(b);
					startActivity(i);
				}
			});	
			
			return view;
		}
	}
}
