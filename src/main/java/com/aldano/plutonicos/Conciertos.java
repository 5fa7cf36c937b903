/*
 * Shows concerts as swipeable pages with a row of date tabs above them. The list comes from the
 * application object GestorApp, and a flag on the launching intent picks upcoming or past
 * concerts. The inner adapter builds pages on demand from the shared conciertos list, and
 * recargarPestanas rebuilds the tab row from that same list, so both must be refreshed together
 * whenever the list is replaced. A page-change listener keeps one tab selected and scrolled into
 * view, and tapping a tab moves the pager. While resumed, a broadcast receiver shows toasts or
 * dialogs and reloads the list; each page can open the poster, a map, external links or a reminder
 * dialog.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Conciertos extends Activity{
	protected static final String TAG = "Conciertos";
	private ViewPager vp_conciertos;
	private ViewPagerAdapter pagerAdapter;
	private LinearLayout ll_pestanas_conciertos;
	private TextView tv_noConciertos;
	private RelativeLayout ll_siConciertos;
	private GestorApp gestorApp;
	/**
	 * Shared by the adapter, the tabs and the receiver: page i and tab i both stand for element i.
	 * It is replaced as a whole on each load rather than edited in place.
	 */
	ArrayList<ConciertoObj> conciertos = new ArrayList<ConciertoObj>();
	/**
	 * Built in the same order as conciertos, so a pager position can index it directly.
	 */
	private ArrayList<TextViewPestana> pestanas;
	private Context contexto;
	/**
	 * Screen width in pixels, set only at the end of recargarPestanas; it stays 0 until the first
	 * tab build.
	 */
	private int ancho_pantalla;
	private HorizontalScrollView h_scroll;
	private Animation anim_ic_redes;
	private Animation anim_ic_redes_2;
	/**
	 * Last link icon tapped; onResume clears its animation when the user comes back from the
	 * opened link.
	 */
	public ImageView img;
	
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach this screen only
	 * while it is in front. Registering with GestorApp.PERMISO_EVENTOS limits senders to apps
	 * holding that permission.
	 */
	private final BroadcastReceiver receiverEventos = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
        	Log.i(TAG, "Entra en receiverEventos. Action: " + intent.getAction());
        	if(intent.getAction().equals(GestorApp.ACTION_MOSTRAR_TOSTADA)){
        		final String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
        		tostada(mensaje);
        		
        	}
        	else if(intent.getAction().equals(GestorApp.ACTION_MOSTRAR_DIALOG)){
        		final String mensaje = intent.getExtras().getString(GestorApp.MENSAJE);
        		alerta(mensaje);
        	}
        	else if(intent.getAction().equals(GestorApp.ACTION_RECARGAR_DATOS)){
        		// A reload reads the list (ProximosConciertos) this screen was opened with, and the
        		// empty message and the pages follow it, as in onCreate.
        		conciertos = gestorApp.leerConciertos(getIntent().getBooleanExtra(Util.PROXIMOS_CONCIERTOS, true));
        		tv_noConciertos.setVisibility(conciertos.size()==0 ? View.VISIBLE : View.GONE);
        		ll_siConciertos.setVisibility(conciertos.size()==0 ? View.GONE : View.VISIBLE);
        		pagerAdapter.notifyDataSetChanged();
        		recargarPestanas();
        	}
				
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conciertos);
		gestorApp = (GestorApp)this.getApplicationContext();

        contexto = this;
        conciertos = new ArrayList<ConciertoObj>();
        
        vp_conciertos = (ViewPager)findViewById(R.id.vp_conciertos);
        ll_pestanas_conciertos = (LinearLayout)findViewById(R.id.ll_pestanas_conciertos);
        tv_noConciertos = (TextView) findViewById(R.id.tv_noConciertos);
        ll_siConciertos = (RelativeLayout) findViewById(R.id.ll_siConciertos);
        h_scroll = (HorizontalScrollView)findViewById(R.id.Hscroll_pestanas);

        final RelativeLayout rl_explic = (RelativeLayout)findViewById(R.id.rl_explic);
        Button btn_cerrar = (Button)findViewById(R.id.btn_cerrar);

        ImageView img_atras = (ImageView)findViewById(R.id.img_atras);
        img_atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // The first rotation plays before a link opens; its end listener launches the intent and
        // then starts the second rotation.
        anim_ic_redes = AnimationUtils.loadAnimation(this, R.anim.rotar_ic_1);
        anim_ic_redes_2 = AnimationUtils.loadAnimation(this, R.anim.rotar_ic_2);

        // The adapter is attached before the list is read; getCount reads conciertos, so the
        // notifyDataSetChanged after loading is what makes the pages appear.
        pagerAdapter = new ViewPagerAdapter();
        vp_conciertos.setAdapter(pagerAdapter);
        pestanas = new ArrayList<TextViewPestana>();

        boolean proximosConc = getIntent().getBooleanExtra(Util.PROXIMOS_CONCIERTOS, true);
        conciertos = gestorApp.leerConciertos(proximosConc);
        // The page-change listener is attached on an empty list too, so the tabs follow the pages
        // that a reload brings; with no pages it is never called.
        if(conciertos.size()==0){
        	tv_noConciertos.setVisibility(View.VISIBLE);
        	ll_siConciertos.setVisibility(View.GONE);
        }
        else{
        	tv_noConciertos.setVisibility(View.GONE);
        	ll_siConciertos.setVisibility(View.VISIBLE);
        	
        	pagerAdapter.notifyDataSetChanged();
            
            recargarPestanas();
        }
        
        vp_conciertos.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int posicion) {
				// Every tab is unselected first, then only the tab of the new page is selected.
				for(int i=0; i<pestanas.size(); i++){
					pestanas.get(i).seleccionar(false);
				}
				pestanas.get(posicion).seleccionar(true);
				
				pestanaAlaVista(posicion);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	if(getIntent().getExtras()!=null){
    		// Se espera un poco a que las pestañas estén colocadas antes de ir al concierto pedido
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 0 stands for an absent key (or one already gone to), and is skipped by the
					// idConc>0 check. The loop does not break, so with duplicate ids the last match wins.
					int idConc = getIntent().getIntExtra("idConcierto", 0);
					Log.i(TAG, "Entra en extras, idConcierto: " + idConc);
					// The idConc>0 check alone decides, because any extra, such as the proximos
					// flag, makes getExtras non-null.
					if(idConc>0){
						for(int i=0; i<conciertos.size(); i++){
							if(conciertos.get(i).getId() == idConc){
		 						vp_conciertos.setCurrentItem(i);
		 						Log.i(TAG, "left: " + pestanas.get(i).getLeft());
			    				// Scrolls the tab row so the target tab starts at the left edge.
			    				h_scroll.scrollTo(pestanas.get(i).getLeft(), 0);
							}
						}
						// Only the first resume goes to it, so returning later keeps the page shown.
						getIntent().removeExtra("idConcierto");
					}
				}
			}, 20);
    	}
    }
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the measured width is the tab's natural width.
     * When the tab's right edge passes the visible right edge (screen width plus current scroll),
     * the row scrolls so the tab starts at the left edge. Example: width 480, scroll 0, a tab at
     * left 400 and width 120 ends at 520 > 480, so the row scrolls to 400.
     */
    protected void pestanaAlaVista(int actual) {
    	pestanas.get(actual).measure(0, 0);
    	int widthTextView = pestanas.get(actual).getMeasuredWidth();
    	if(pestanas.get(actual).getLeft() + widthTextView > (ancho_pantalla + h_scroll.getScrollX()))
    		h_scroll.scrollTo(pestanas.get(actual).getLeft(), 0);
    	else if(pestanas.get(actual).getLeft() < h_scroll.getScrollX())
    		h_scroll.scrollTo(pestanas.get(actual).getLeft() + widthTextView - ancho_pantalla, 0);
    }

	/**
	 * Clears the row and the list before adding, so repeated calls never duplicate tabs. Each tab
	 * keeps its index i, which its click listener passes to setCurrentItem. On a non-empty list
	 * the first tab is selected and the pager goes to page 0, so every reload returns to the
	 * start.
	 */
	protected void recargarPestanas() {
    	ll_pestanas_conciertos.removeAllViews();
    	pestanas.clear();
        for(int i=0; i<conciertos.size(); i++){
        	TextViewPestana tv = new TextViewPestana(contexto, conciertos.get(i).getFechaPestana(), i);
    		tv.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				vp_conciertos.setCurrentItem(((TextViewPestana)v).getPosicion());
    			}
    		});
    		pestanas.add(tv);
    		ll_pestanas_conciertos.addView(tv);
        }
        if(conciertos.size()>0){
        	pestanas.get(0).seleccionar(true);
        	vp_conciertos.setCurrentItem(0);
        }
        
        
        //obtenemos las medidas de la pantalla
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ancho_pantalla=dm.widthPixels;
	}
	
	public Intent getFacebookIntent(String url) {
	    try {
	        contexto.getPackageManager().getPackageInfo("com.facebook.katana", 0); 
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
	    } catch (Exception e) {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    }
	}
	
    /**
     * Pages map one-to-one to conciertos: instantiateItem inflates a fresh view each time and
     * returns it as the key, and destroyItem removes that same view.
     */
    private class ViewPagerAdapter extends PagerAdapter {

    	@Override
    	public int getCount() {
    		return conciertos.size();
    	}
    	
    	@Override
    	public Object instantiateItem(final View collection, int position) {

    		View view = getLayoutInflater().inflate(R.layout.concierto_nuevo, null);
		
    		ImageView img_cad = (ImageView) view.findViewById(R.id.img_cartel);
			TextViewAbduction tv_fecha = (TextViewAbduction) view.findViewById(R.id.tv_fecha_concierto);
			LinearLayout ll_enlaces = (LinearLayout) view.findViewById(R.id.ll_enlaces);
			TextView imgbtn_mapa = (TextView) view.findViewById(R.id.tvImg_mapa);
			TextView tv_avisar = (TextView) view.findViewById(R.id.tvImg_avisar);
			
			final ConciertoObj concierto = conciertos.get(position);

			// The poster is looked for on external storage under GestorApp.CARPETA_CONCIERTOS. If
			// the file is absent, it is shown from the web through setUrlBitmap and also passed to
			// descargarImagen.
			File imgFile = new File(Environment.getExternalStorageDirectory().getPath()+ GestorApp.CARPETA_CONCIERTOS + concierto.getImagen_cartel());
			if(imgFile.isFile()){
	    		img_cad.setImageURI(Uri.parse(imgFile.getPath()));
        	}
			else{
				String urlImagen = "http://www.carteles.example/Carteles/" + concierto.getImagen_cartel();
				gestorApp.setUrlBitmap(urlImagen, img_cad);
				gestorApp.descargarImagen(concierto.getImagen_cartel(), GestorApp.CONCIERTO_IMAGEN);
			}
	    	img_cad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(contexto, Cartel.class);
					intent.putExtra(Util.NOMBRE_CARTEL, concierto.getImagen_cartel());
					startActivity(intent);
				}
			});
        	
			tv_avisar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calendar months are zero-based, hence getMes()-1: month 6 becomes 5, which
					// is June. Seconds and milliseconds keep the current time's values, since this
					// set call does not touch them.
					Calendar cal = Calendar.getInstance();
					cal.set(concierto.getAno(), 
							concierto.getMes()-1, 
							concierto.getDia(), 
							concierto.getHora(), 
							concierto.getMinuto());
					dialogAvisar(cal, concierto.getId());
				}
			});
			
			// Four blocks separated by blank lines: date, time, place and address.
			tv_fecha.setText(concierto.getFechaPantalla()
					+ "\n\n" + concierto.getHoraStr()
					+ "\n\n" + concierto.getLugar()
					+ "\n\n" + concierto.getDireccion());
			
			imgbtn_mapa.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Coordinates are used only when non-empty and containing both ',' and '.', as
					// in "12.5,3.25". Otherwise a non-empty address is searched from geo:0,0, and
					// with neither the tap does nothing.
					if(!concierto.getCoordenadas().equals("") 
							&& concierto.getCoordenadas().contains(",")
							&& concierto.getCoordenadas().contains(".")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					            .parse("geo:" + concierto.getCoordenadas() + "?z=16&q=" + concierto.getCoordenadas() + "(" + concierto.getLugar() + ")"));
						startActivity(intent);
					}
					else if (!concierto.getDireccion().equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					            .parse("geo:0,0?z=16&q=" + concierto.getDireccion() + "(" + concierto.getLugar() + ")"));
						startActivity(intent);
					}
				}
			});
			
			// One params object is shared by every icon; the weight of 1 spreads the icons evenly
			// across ll_enlaces.
			LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			params.setMargins(5, 5, 5, 5);
			for(int i=0; i<concierto.getEnlaces().size(); i++){
				final ImageView img = new ImageView(contexto);
				img.setLayoutParams(params);
				img.setImageResource(concierto.getEnlaces().get(i).getIconoEnlace());
				// Copied to a final local so the listener reads the index of this pass.
				final int indiceEnlace = i;
				img.setOnClickListener(new OnClickListener() {
					private Intent intent;

					@Override
					public void onClick(View v) {
						// Stored so onResume can stop this icon's rotation after returning.
						Conciertos.this.img = img;
						if(concierto.getEnlaces().get(indiceEnlace).getTipoEnlace().equals("Facebook")){
							intent = getFacebookIntent(concierto.getEnlaces().get(indiceEnlace).getEnlace());
						}
						else if(concierto.getEnlaces().get(indiceEnlace).getTipoEnlace().equals("Youtube")){
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + Util.getYoutubeID(concierto.getEnlaces().get(indiceEnlace).getEnlace())));
						}
						else{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(concierto.getEnlaces().get(indiceEnlace).getEnlace()));
						}
						
						// The listener is set on the shared animation at each tap, so the latest
						// tap's listener replaces earlier ones. The intent starts only when the
						// first rotation ends.
						anim_ic_redes.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								if(intent!=null)
									startActivity(intent);
								
								img.startAnimation(anim_ic_redes_2);
							}
						});
						img.startAnimation(anim_ic_redes);
						
					}
				});
				ll_enlaces.addView(img);
			}

        	((ViewPager) collection).addView(view, 0);

        	return view;
    	}
    	
    	/**
    	 * Past concerts get only an alert. Otherwise three checkboxes stand for reminders one
    	 * hour, one day and one week before, and index i is the alarm slot passed to GestorApp. A
    	 * box starts checked when getMilisAlarma reports a positive time for its slot, and is
    	 * disabled when its reminder time has already passed.
    	 */
    	protected void dialogAvisar(final Calendar calConcierto, final int idConcierto) {
    		if(calConcierto.before(Calendar.getInstance())){
    			alerta("Ya no necesitas que te avisemos para este concierto :(\n¡Pero atento para los siguientes!");
    		}
    		else{
	    			AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
	    			builder.setTitle(R.string.cuando_avisar);
	    			
	    			final LinearLayout ll = new LinearLayout(contexto);
	    			ll.setOrientation(LinearLayout.VERTICAL);
	    			ll.setBackgroundColor(Color.BLACK);
	    			
	    			final ArrayList<CheckBox> cbs = new ArrayList<CheckBox>(3);
	    			
	    			CheckBox cb1 = new CheckBox(contexto);
	    			cb1.setText(R.string.hora_1);
	    			cb1.setTextColor(Color.WHITE);
	    			CheckBox cb2 = new CheckBox(contexto);
	    			cb2.setText(R.string.dia_1);
	    			cb2.setTextColor(Color.WHITE);
	    			CheckBox cb3 = new CheckBox(contexto);
	    			cb3.setText(R.string.semana_1);
	    			cb3.setTextColor(Color.WHITE);
	    			cbs.add(cb1);
	    			cbs.add(cb2);
	    			cbs.add(cb3);
	    			
	    			for(int i=0; i<cbs.size(); i++){
	    				long millis = gestorApp.getMilisAlarma(idConcierto, i);
	    				if(millis>0){
	    					cbs.get(i).setChecked(true);
	    				}
	    				else{
	    					cbs.get(i).setChecked(false);
	    				}
	    				
	    				// Cloned so each offset starts from the concert time. For a concert at
	    				// 21:00 on the 10th, i=0 gives 20:00 on the 10th, i=1 gives 21:00 on the
	    				// 9th and i=2 gives 21:00 on the 3rd.
	    				Calendar calAviso = (Calendar) calConcierto.clone();
	    				switch (i) {
						case 0:
							calAviso.add(Calendar.HOUR_OF_DAY, -1);
							break;
						case 1:
							calAviso.add(Calendar.DAY_OF_MONTH, -1);
							break;
						case 2:
							calAviso.add(Calendar.WEEK_OF_YEAR, -1);
							break;

						default:
							break;
						}
	    				if(calAviso.getTimeInMillis()<System.currentTimeMillis())
	    					cbs.get(i).setEnabled(false);
	    				
	    				ll.addView(cbs.get(i));
	    			}
	    			
	    			builder.setView(ll);

	    			builder.setPositiveButton(R.string.aceptar,
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int which) {
	    							
	    							// On accept every slot is written: checked boxes are scheduled
	    							// at the same offsets as above, and unchecked ones are
	    							// cancelled. The toast appears only when programarAviso
	    							// returns -1 for an enabled box.
	    							for(int i=0; i<cbs.size(); i++){
	    								Calendar calAviso = (Calendar) calConcierto.clone();
	    								if(cbs.get(i).isChecked()){
	    									
	    									switch (i) {
	    									case 0:
	    										calAviso.add(Calendar.HOUR_OF_DAY, -1);
	    										break;
	    									case 1:
	    										calAviso.add(Calendar.DAY_OF_MONTH, -1);
	    										break;
	    									case 2:
	    										calAviso.add(Calendar.WEEK_OF_YEAR, -1);
	    										break;

	    									default:
	    										break;
	    									}
	    									int posAlarma = gestorApp.programarAviso(calAviso.getTimeInMillis(), idConcierto, i);
	    									if(posAlarma==-1 && cbs.get(i).isEnabled())
	    										tostada(contexto.getString(R.string.alarma_anterior));
	    								}
	    								else{
	    									gestorApp.desprogramarAviso(idConcierto, i);
	    								}
	    							}
	    						}
	    					});

	    			// Cancel only dismisses, leaving every slot as it was.
	    			builder.setNegativeButton(R.string.cancelar,
	    					null);

	    			builder.show();
    		}
    	}

		@Override
    	public void destroyItem(View collection, int position, Object view) {
    		((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
        	return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
        	// Every page is rebuilt on notifyDataSetChanged, so a reload shows the new list.
        	return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved or restored, so the list and tabs are always rebuilt from
         * GestorApp.
         */
        @Override
        public Parcelable saveState() {
        	return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    	
    }
    
    /**
     * Shows the toast directly on the main thread and posts it through runOnUiThread otherwise, so
     * callers on any thread can use it.
     */
    private void tostada(final String mensaje) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
    
    /**
     * Unlike tostada this does not switch threads, so callers must be on the main thread. The
     * receiver and the dialog code both call it from there, because a receiver registered without
     * a handler runs on the main thread.
     */
    public void alerta(final String mensaje) {
			AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
			builder.setMessage(mensaje);
			builder.setNegativeButton(R.string.volver, null);
			builder.show();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Stops the rotation left on the last tapped icon when returning from the link it opened.
		if(img!=null)
			img.clearAnimation();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_DIALOG);
		intentFilter.addAction(GestorApp.ACTION_MOSTRAR_TOSTADA);
		intentFilter.addAction(GestorApp.ACTION_RECARGAR_DATOS);
		registerReceiver(receiverEventos, intentFilter, GestorApp.PERMISO_EVENTOS, null);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(receiverEventos);
	}
}
