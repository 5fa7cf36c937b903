/*
 * Shows the gallery start screen: two tiles that open the photo gallery and the "Carteles" album,
 * and a horizontal strip of YouTube videos. In onCreate, if gestorApp reports a connection, a
 * background task fetches the video links and keeps only those Util.getYoutubeID can parse.
 * DescargarVideos then fills in each VideoObj's image and title one at a time, refreshing the
 * adapter after each one. The adapter reads the shared videos list on every getView and shows the
 * "new" label from gestorApp's watched state. Tapping a row opens the YouTube app and records the
 * video as watched, and onResume redraws the rows. Without a connection an alert is shown and the
 * strip stays empty.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class GaleriaInicio extends Activity implements OnClickListener{

	private final String TAG = "GaleriaInicio";
	private ImageView img_atras;
	private RelativeLayout rl_fotos,rl_carteles;
	private HorizontalListView hlv_videos;
	private ProgressBar progress_videos;
	private GestorApp gestorApp;
	private ArrayList<VideoObj> videos;
	private Context contexto;
	private AdapterVideos adapterVideos;

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return so a video marked watched by a tap loses its "new" label;
		// adapterVideos is created in onCreate, which runs before onResume.
		adapterVideos.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galeria_inicio);
		contexto = this;
		gestorApp = (GestorApp)getApplicationContext();
		
		img_atras = (ImageView) findViewById(R.id.img_atras);
		rl_fotos = (RelativeLayout) findViewById(R.id.rl_fotos);
		rl_carteles = (RelativeLayout) findViewById(R.id.rl_carteles);
		hlv_videos = (HorizontalListView) findViewById(R.id.hlv_videos);
		progress_videos = (ProgressBar) findViewById(R.id.progress_videos);
		
		img_atras.setOnClickListener(this);
		rl_fotos.setOnClickListener(this);
		rl_carteles.setOnClickListener(this);
		
		videos = new ArrayList<VideoObj>();
		adapterVideos = new AdapterVideos();
		// The adapter is attached while videos is still empty; entries added later appear only
		// after notifyDataSetChanged.
		hlv_videos.setAdapter(adapterVideos);
		//Cogemos los enlaces de los videos.
		if(gestorApp.hayConexion()){
			// The link fetch runs off the UI thread; onPostExecute runs on it, so filling the list
			// and starting DescargarVideos both happen there.
			new AsyncTask<Void,Void,ArrayList<String>>() {

				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					return gestorApp.getEnlacesVideos();
				}
				
				@Override
				protected void onPostExecute(ArrayList<String> enlaces) {
					// A null result leaves the strip empty and its progress bar visible, since
					// DescargarVideos never starts.
					if(enlaces==null) return;
					//Añadimos todos los videos.
					for(int i = 0; i < enlaces.size(); i++){
						// Links with no parseable YouTube id are dropped, so videos can hold fewer
						// entries than enlaces.
						if(Util.getYoutubeID(enlaces.get(i)) != null){
							videos.add(new VideoObj(Util.getYoutubeID(enlaces.get(i)), enlaces.get(i)));
						}
					}
					// Started only after videos is filled, because its doInBackground walks the
					// list by index.
					new DescargarVideos().execute();
					
				}
			}.execute();
		}
		else{
			alerta("Es necesaria una conexion a internet para ver los"+
					"albumes y videos. \nVuelve cuando estes "+
					"conectado. Gracias");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_atras:{
			finish();
			break;
		}
		case R.id.rl_fotos:{
			startActivity( new Intent(contexto, Galeria.class));
			break;
		}
		case R.id.rl_carteles:{
			Intent i = new Intent(contexto, Album.class);
			// The album to open is chosen by name through the Util.NOMBRE_ALBUM extra.
			i.putExtra(Util.NOMBRE_ALBUM, "Carteles");
			startActivity(i);
			break;
		}
		}
	}
	
	private void tostada(String txt) {
		Toast.makeText(contexto, txt, Toast.LENGTH_LONG).show();
	}
	
	public void alerta(final String mensaje){
		// Dialogs must be built on the UI thread; when called from any other thread, the same
		// dialog is posted through runOnUiThread. The negative button has no listener, so it only
		// dismisses the dialog.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
			dialogo.setTitle("ATENCION");
			dialogo.setMessage(mensaje);
			dialogo.setNegativeButton(R.string.volver, null);
			dialogo.show();
		}
		else{
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
					dialogo.setTitle("ATENCION");
					dialogo.setMessage(mensaje);
					dialogo.setNegativeButton(R.string.volver, null);
					dialogo.show();
				}
			});
		}
	}
	
	
	

	private class AdapterVideos extends BaseAdapter{

		@Override
		public int getCount() {
			return videos.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view v is not reused.
			View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, null);
			final ImageView img_Video = (ImageView) vista.findViewById(R.id.img_video);
			final TextView tv_Titulo = (TextView) vista.findViewById(R.id.tv_titulo_video);
			final TextView tv_nuevo = (TextView) vista.findViewById(R.id.tv_nuevo_video);
			final ProgressBar progress = (ProgressBar) vista.findViewById(R.id.progress_video_item);
			final VideoObj video = videos.get(position);
	
			// Until DescargarVideos reaches this entry, the image and title are whatever the
			// VideoObj was built with.
			img_Video.setImageBitmap(video.getImagen());
			tv_Titulo.setText(video.getTitulo());
			//Mostramos "nuevo" siempre y cuando no se haya visto el video todavia.
			if(gestorApp.isVideoVisto(video.getId())){
				tv_nuevo.setVisibility(View.GONE);
			}
			else{
				tv_nuevo.setVisibility(View.VISIBLE);
			}

			vista.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progress.setVisibility(View.VISIBLE);
					progress.bringToFront();
					//Intentamos abrir la aplicacion de YouTube
					Intent videoClient = new Intent(Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube:" + Util.getYoutubeID(video.getEnlace())));
					// The request code 0 is not read back anywhere in this activity.
					startActivityForResult(videoClient, 0);
					//Marcamos el video como visto
					gestorApp.setVideoVisto(Util.getYoutubeID(video.getEnlace()));
					
				}
			});
			return vista;
		}
	}

	public class DescargarVideos extends AsyncTask<String,Void,VideoObj>{

		@Override
		protected VideoObj doInBackground(String... params) {
			//Pedimos los datos (imagen, titulo) de cada video.
			for(int i = 0; i< videos.size(); i++){
				//Cogemos el video modelo(id)
				VideoObj video = gestorApp.getVideoInfo(videos.get(i).getId());
				
				// Only the image and title are copied from the fetched object, so the entry keeps
				// its own id and link.
				videos.get(i).setImagen(video.getImagen());
				videos.get(i).setTitulo(video.getTitulo());
				//Actualizamos cuando tenemos un video.
				publishProgress();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			adapterVideos.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(VideoObj result) {
			// Hides the strip's spinner once every entry has been processed.
			progress_videos.setVisibility(View.GONE);
		}
		
		/**
		 * Linear search by id; returns 0 both for the first entry and when no id matches.
		 */
		private int posicDeVideo(String id){
			//Miramos en que posicion esta el video con el id en el arraylist
			for(int i = 0; i < videos.size(); i++){
				if(videos.get(i).getId().equals(id)) return i;
			}
			return 0;
		}
	}
}
