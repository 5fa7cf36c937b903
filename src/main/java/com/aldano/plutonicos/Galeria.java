/*
 * Album list screen that fetches album names from GestorApp on a background task, shows them in a
 * grid, and marks each album not yet opened with a "new" label. Tapping a name opens the Album
 * activity with that name and records it as seen; onResume refreshes the grid so the label is gone
 * on return. Without a connection no fetch starts and a dialog offers only a way back.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class Galeria extends Activity {
	protected static final String TAG = "Galeria";
	
	private GridView gv_albumes;	
	private ArrayList<String> albumes;
	private ProgressBar progress_albumes, progress_videos;
	private AdapterAlbum adapterAlbum;
	private GestorApp gestorApp;
	private ImageView img_atras;
	private Context contexto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.galeria);
		
		gestorApp = (GestorApp) getApplicationContext();
		contexto = this;
		
		gv_albumes = (GridView) findViewById(R.id.gv_albumes);
		progress_albumes = (ProgressBar) findViewById(R.id.progress_albumes);
		progress_videos = (ProgressBar) findViewById(R.id.progress_videos);
		img_atras = (ImageView) findViewById(R.id.img_atras);
		
		// Starts empty, so the grid shows nothing until the fetch finishes.
		albumes = new ArrayList<String>();
		adapterAlbum = new AdapterAlbum();
		gv_albumes.setAdapter(adapterAlbum);
		
		// Connectivity is checked once here; offline, the dialog's button closes the screen.
		if(gestorApp.hayConexion()){
			
			new AsyncTask<Void, Void, ArrayList<String>>() {
				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					return gestorApp.getAlbumes();
				}
				
				@Override
				protected void onPostExecute(ArrayList<String> resultado) {
					
					// The list is replaced, not filled, so it takes whatever the fetch returned; a
					// null result makes getCount report 0.
					albumes = resultado;
					adapterAlbum.notifyDataSetChanged();
					gv_albumes.invalidate();
					
					// The spinner is hidden only after a fetch; offline it stays until the screen
					// closes.
					progress_albumes.setVisibility(View.GONE);
				}
				
			}.execute();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(contexto);
			dialog.setTitle("ATENCION");
			dialog.setMessage("Es necesaria una conexion a internet para ver los" +
					"albumes y videos. " +
					"\nVuelve cuando estes conectado. Gracias");
			dialog.setNegativeButton("Volver", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.show();
		}
		
		img_atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the cells so an album marked seen while Album was open loses its "new" label.
		adapterAlbum.notifyDataSetChanged();
	}
	
	private class AdapterAlbum extends BaseAdapter{
		
		@Override
		public int getCount() {
			if(albumes == null)
				return 0;
			else
				return albumes.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int posic, View convertView, ViewGroup parent) {
			
			// A fresh cell is inflated on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.albumes_iconos, null);
			final TextView tvAlbum = (TextView) v.findViewById(R.id.tv_nombreAlbum);
			final TextView tvNuevo = (TextView) v.findViewById(R.id.tv_nuevo_album);
			
			// Underscores display as spaces, e.g. "Fiesta_Verano" shows as "Fiesta Verano"; the
			// raw name is still used for the seen check and the intent.
			tvAlbum.setText(albumes.get(posic).replace("_", " "));
			
			if(gestorApp.isAlbumVisto(albumes.get(posic))){
				tvNuevo.setVisibility(View.GONE);
			}else{
				tvNuevo.setVisibility(View.VISIBLE);
			}
			
			// Only the name text responds to taps, not the whole cell.
			tvAlbum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(contexto, Album.class);
					intent.putExtra(Util.NOMBRE_ALBUM, albumes.get(posic));
					startActivity(intent);
					// Marked seen after Album starts; the label clears when onResume refreshes the
					// grid.
					gestorApp.setAlbumVisto(albumes.get(posic));
				}
			});
						
			return v;
		}
	}
	
	
	
	/********************************************************
	*********************************************************
	*********************** AUXILIAR ************************
	*********************************************************
	********************************************************/
	
	
	public void alerta(final String mensaje){
		// Shows the dialog at once on the main thread, otherwise posts it there with the same
		// fixed title.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialogPlutonico alert = new AlertDialogPlutonico(contexto);
			alert.setTitle("ATENCION");
			alert.setMessage(mensaje);
			alert.show();
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialogPlutonico alert = new AlertDialogPlutonico(contexto);
					alert.setTitle("ATENCION");
					alert.setMessage(mensaje);
					alert.show();
				}
			});
		}
	}

	
}
