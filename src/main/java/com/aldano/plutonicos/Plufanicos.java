/*
 * Shows a follow screen whose four images open external pages through ACTION_VIEW intents. The
 * Facebook and Twitter images first try an app-specific URI and fall back to a web address when
 * that fails. The YouTube image and the fourth image open their web address directly. Each
 * listener is attached once in onCreate.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Plufanicos extends ActivityBase {
	
	private GestorApp gestorApp;
	private Context contexto;
	private static final String TAG = "Plufanicos";
	
	private ImageView img_siguenos_twitter, img_siguenos_facebook, img_siguenos_youtube, img_siguenos_musikaze;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plufanicos);
		gestorApp = (GestorApp)getApplicationContext();
		contexto = this;
		
		img_siguenos_youtube = (ImageView)findViewById(R.id.img_siguenos_youtube);
		img_siguenos_facebook = (ImageView)findViewById(R.id.img_siguenos_facebook);
		img_siguenos_twitter = (ImageView)findViewById(R.id.img_siguenos_twitter);
		img_siguenos_musikaze = (ImageView)findViewById(R.id.img_siguenos_musikaze);
		
		img_siguenos_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {  
					// Throws if the Facebook app is not installed
					contexto.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					
					// This line runs only after the package lookup succeeded, so the fb scheme URI
					// is handed to the installed app.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001")));
					
				} catch (Exception e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/Example-Band/100000000000001")));
				} 				
			}			
		});		
		
		img_siguenos_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {  
					// startActivity throws ActivityNotFoundException when nothing handles the
					// twitter scheme, which sends control to the web fallback below.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_band"));  
				    startActivity(intent);  
				} catch (Exception e) {  
				    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/intent/user?screen_name=example_band")));
				} 
			}
		});
		
		img_siguenos_youtube.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// There is no fallback here: if no activity handles this address, startActivity
				// throws.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleBandOficial")));
			}
		});
		
		img_siguenos_musikaze.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Like the YouTube link, this opens its web address directly with no app-specific
				// attempt first.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.musikaze.com/es/musica/grupos/grupo.php?site=EXAMPLEBAND")));
			}
		});
	}
}
