/*
 * Shows one stored news item on its own screen: onCreate reads the int "id" extra set by the
 * Noticias list, asks GestorApp.leerNoticia for that item, and fills in the headline, body and
 * image. If setting the image throws, the launcher icon is shown instead, and the back image only
 * finishes the activity.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class NoticiaInfo extends Activity {
	
	private GestorApp gestorApp;
	private Context contexto;
	
	private TextView 
		tv_titular_infoNoticia, 
		tv_texto_infoNoticia;
	private ImageView img_infoNoticia, img_atras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.noticia_info);
		contexto = this;
		gestorApp = (GestorApp) getApplicationContext();
		
		tv_titular_infoNoticia = (TextView)findViewById(R.id.tv_titular_infoNoticia);
		tv_texto_infoNoticia = (TextView)findViewById(R.id.tv_texto_infoNoticia);
		img_infoNoticia = (ImageView)findViewById(R.id.img_infoNoticia);
		img_atras = (ImageView)findViewById(R.id.img_atras);
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Bundle.getInt returns 0 when the "id" key is absent, and that 0 is passed on to
		// leerNoticia.
		int id = b.getInt("id");
		
		NoticiaObj noticia = gestorApp.leerNoticia(id);
		// A news item no longer stored (null) has nothing to show.
		if(noticia == null){
			finish();
			return;
		}
		
		tv_titular_infoNoticia.setText(noticia.getTitular());
		tv_texto_infoNoticia.setText(noticia.getTexto());
		
		// The path joins the external storage root, GestorApp.CARPETA_NOTICIAS and the item's
		// image name with no separator added here, so any slashes must come from those two values.
		Uri imagen = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() +GestorApp.CARPETA_NOTICIAS+noticia.getImagen_noticia());
		
		try{
			img_infoNoticia.setImageURI(imagen);					
		}catch(Exception e){
			img_infoNoticia.setImageResource(R.drawable.ic_launcher);
		}

		img_atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
}
