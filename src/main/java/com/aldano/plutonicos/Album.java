/*
 * Shows the photos of one named album in a grid and opens a full-screen gallery when a cell is
 * tapped. onCreate reads the album name from the intent and configures the image loader. It then
 * starts a background task that asks GestorApp for the file names and builds one URI per photo:
 * local files for the "Carteles" album, and remote full-size and "peq_" URLs for any other album.
 * The task's onPostExecute publishes these arrays, and the adapter reads them in getView. While
 * the activity is resumed, a permission-protected receiver shows toasts or dialogs on request.
 * onPause unregisters it and, if eliminarAlSalir is set, deletes the album's local folder.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Album extends Activity {

	private Context contexto;
	private final String TAG = "Album";
	private GestorApp gestorApp;
	private GridView gv_album;
	private ImageAdapter adapterFotos;
	private ImageView img_atras;
	private TextView tv_album;
	private ProgressBar progress_tit;

	private String nombreAlbum;
	/**
	 * True by default, so onPause deletes the album folder on every pause unless something sets
	 * this to false.
	 */
	protected boolean eliminarAlSalir = true;

	/**
	 * While this is false, getView reads fotosArr. fotosArrPeq is filled only for albums other
	 * than "Carteles".
	 */
	public static final boolean USAR_FOTOS_PEQ = false;
	protected ArrayList<String> fotos;
	protected String[] fotosArr;
	protected String[] fotosArrPeq;

	// Imageloader variables
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album);

		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();
		tv_album = (TextView) findViewById(R.id.tv_album);
		gv_album = (GridView) findViewById(R.id.gv_album);
		img_atras = (ImageView) findViewById(R.id.img_atras);
		progress_tit = (ProgressBar) findViewById(R.id.progress_tit);

		Typeface typeFace = Typeface.createFromAsset(contexto.getAssets(),"Euphemia.ttf");
		tv_album.setTypeface(typeFace);

		// With no extras the activity closes, and the return stops onCreate before the name is
		// read.
		if (getIntent().getExtras() == null) {
			finish();
			return;
		}
		nombreAlbum = getIntent().getStringExtra(Util.NOMBRE_ALBUM);
		Log.i(TAG, "Nombre album: " + nombreAlbum);
		// Underscores display as spaces; for example, "Concierto_Madrid" shows as "Concierto
		// Madrid".
		tv_album.setText(nombreAlbum.replace("_", " "));

		// Imageloader stuff
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(contexto);
		imageLoader.init(config);
		// An empty URI shows the launcher icon. Images are cached in memory and on disc, and
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Starts empty so getCount returns 0, not a NullPointerException, until the task publishes
		// its list.
		fotos = new ArrayList<String>();

		adapterFotos = new ImageAdapter();
		gv_album.setAdapter(adapterFotos);
		// The two true flags pause image loading while the grid scrolls and while it flings.
		gv_album.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// Grid positions match indices in fotosArr, so the gallery opens on the tapped
				// photo.
				Intent intent = new Intent(contexto, GalleryActivity.class);
				intent.putExtra(Util.IMAGES, fotosArr);
				intent.putExtra(Util.IMAGE_POSITION, position);
				startActivity(intent);

			}
		});

		progress_tit.setVisibility(View.VISIBLE);

		// Obtiene la lista de fotos del album y construye sus rutas
		new AsyncTask<Void, Void, Integer>() {
			// The task's own lists hide the activity's while they are built off the UI thread;
			// onPostExecute hands them to the grid on the UI thread, right before notifying it.
			private ArrayList<String> fotos;
			private String[] fotosArr, fotosArrPeq;

			@Override
			protected Integer doInBackground(Void... params) {

				fotos = gestorApp.getFotosAlbum(nombreAlbum);
				if(fotos.isEmpty()){
					// This runs off the UI thread; tostada posts itself to the UI thread.
					tostada("No hay fotos en este album :(");
					return -1;
				}
				fotosArr = new String[fotos.size()];
				fotosArrPeq = new String[fotos.size()];
				for (int i = 0; i < fotos.size(); i++) {
					// For example, in album "X" the file "a.jpg" becomes ".../galeria/X/a.jpg" and
					// ".../galeria/X/peq_a.jpg" under the remote gallery base. "Carteles" files
					// are instead read from the concerts folder on external storage.
					if (nombreAlbum.equals("Carteles")) {
						fotosArr[i] = "file:///" + Environment.getExternalStorageDirectory() + GestorApp.CARPETA_CONCIERTOS + fotos.get(i);
					} else {
						fotosArr[i] = ("http://www.appmaker.example/plutonicos/galeria/" + nombreAlbum + "/" + fotos.get(i));
						fotosArrPeq[i] = ("http://www.appmaker.example/plutonicos/galeria/" + nombreAlbum + "/peq_" + fotos.get(i));
					}
				}
				return 0;
			}

			protected void onPostExecute(Integer result) {
				progress_tit.setVisibility(View.GONE);
				// finish() does not return, so the fields below are still assigned. With an empty
				// list, the grid simply shows 0 cells.
				if(result==-1){
					finish();
				}
				Album.this.fotos = fotos;
				Album.this.fotosArr = fotosArr;
				Album.this.fotosArrPeq = fotosArrPeq;
				adapterFotos.notifyDataSetChanged();
			};
		}.execute();

		img_atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}// Fin onCreate

	private void tostada(final String mensaje) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
		else
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
	}

	public void alerta(final String mensaje) {

		if (Looper.getMainLooper().getThread() == Thread.currentThread()){
			AlertDialogPlutonico alertDialog = new AlertDialogPlutonico(contexto);
			alertDialog.setTitle("ATENCION");
			alertDialog.setMessage(mensaje);
			alertDialog.show();
		}
		else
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


	private final BroadcastReceiver receiverEventos = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i(TAG, "Entra en receiverEventos. Action: " + intent.getAction());
			
			// Comprobar acción del intent recibido
			if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_TOSTADA)) {
				String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				tostada(mensaje);
				
			} else if (intent.getAction().equals(GestorApp.ACTION_MOSTRAR_DIALOG)) {
				String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
				alerta(mensaje);
			} 
			
			else if (intent.getAction().equals(GestorApp.ACTION_RECARGAR_DATOS)) {
				
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();

		// Asignar filtros a los eventos que queremos recibir.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		intentFilter.addAction(GestorApp.ACTION_RECARGAR_DATOS);
		registerReceiver(receiverEventos, intentFilter, GestorApp.PERMISO_EVENTOS, null);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiverEventos);
		
		if(eliminarAlSalir){
			File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Plutonicos/Galeria");
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + GestorApp.CARPETA_GALERIA + nombreAlbum;
			File dir = new File(path);
			// Deletion happens only if the canonical album path lies under the gallery base. A
			// name such as "../Otra" that resolves outside it deletes nothing.
			if (estaDentro(base, dir) && dir.isDirectory()) {
				String[] children = dir.list();
				// Only direct children are removed. File.delete returns false on a non-empty
				// subfolder, and the album folder then stays as well.
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
				dir.delete();
			}
		}
	}

	/**
	 * The added separator stops "/x/Galeria2" from matching the base "/x/Galeria". The base itself
	 * does not match either. An IOException gives false, so onPause skips deletion.
	 */
	private static boolean estaDentro(File base, File fichero) {
		try {
			String rutaBase = base.getCanonicalPath() + File.separator;
			return fichero.getCanonicalPath().startsWith(rutaBase);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clase interna para rellenar el GridView
	 **/
	public class ImageAdapter extends BaseAdapter {

		public ImageAdapter() {
		}

		/**
		 * Follows whatever list fotos currently holds. It is 0 until the background task's
		 * onPostExecute replaces it.
		 */
		public int getCount() {
			return fotos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused; a new one is inflated only when none is passed in.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.album_foto_item, null);
			ImageView img_foto = (ImageView) convertView.findViewById(R.id.img_foto);
			final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_foto);
			// The spinner starts hidden; the listener below shows it when loading starts and hides
			// it on completion, failure or cancellation.
			progress.setVisibility(View.GONE);

			String url = USAR_FOTOS_PEQ ? fotosArrPeq[position] : fotosArr[position];

			imageLoader.displayImage(url, img_foto, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
				}
			});

			return convertView;
		}
	}

	/**
	 * Clase interna para descargar las fotos sin el UI
	 **/
	public class DescargarFotos extends AsyncTask<String, Void, Integer> {

		/**
		 * Downloads the photo named in params[0] through GestorApp. onPostExecute ignores the
		 * returned integer and only refreshes the grid.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return gestorApp.descargarFoto(nombreAlbum, params[0]);
		}

		protected void onPostExecute(Integer result) {
			adapterFotos.notifyDataSetChanged();
		};
	}

}
