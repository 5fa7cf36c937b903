/*
 * Contact screen that lists the app's phone numbers and e-mail addresses as tappable entries, and
 * holds a message form revealed by animating two hand drawings apart. The six animations load on
 * background tasks into fields. Taps on the drawings, the back key and the back arrow all check
 * those fields and the formularioOculto flag, which the form animations' start callbacks flip.
 * Sending needs a connection and a non-empty phone field, and runs the GestorApp send call on an
 * AsyncTask behind a progress dialog. Toasts and alerts are moved to the UI thread when called
 * from elsewhere.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Contacto extends Activity {
	
	private final String TAG = "Contacto";
	private EditText edit_contacto_nombre, 
					 edit_contacto_telf,
					 edit_contacto_mensaje;
	private Button btn_contacto_enviar;
	private RadioGroup rg_contacto_motivo;
	private LinearLayout ll_contactos;
	private ImageView img_atras,
					 img_dibujo_contacto_izda,
					 img_dibujo_contacto_dcha;
	private RelativeLayout rl_dibujos_contacto;			  
	private LinearLayout ll_formulario;
	private Animation	anim_mostrar_formulario,
						anim_ocultar_formulario,
						anim_mano_izda_abrir,
						anim_mano_izda_cerrar,
						anim_mano_dcha_abrir,
						anim_mano_dcha_cerrar;
	
	/**
	 * True while the form is hidden or its hide animation has started. It flips at an animation's
	 * start, not its end, so a back press during the reveal already takes the hide path instead of
	 * finishing.
	 */
	private boolean formularioOculto = true;
	/**
	 * Set while a tap-triggered reload of the animations runs, so repeated taps start only one
	 * extra load; cleared in that task's onPostExecute.
	 */
	protected boolean cargandoAnim;
	private Context contexto;
	/**
	 * Background of the phone field saved just before it is tinted as missing; the text watcher
	 * puts it back.
	 */
	protected Drawable viejoBG;
	private GestorApp gestorApp;
	/** The sending dialog, dismissed in onDestroy if the screen goes before the send ends */
	private ProgressDialog dialogEnvio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto);
		
		edit_contacto_nombre = (EditText) findViewById(R.id.edit_contacto_nombre);
		edit_contacto_telf = (EditText) findViewById(R.id.edit_contacto_telf);
		edit_contacto_mensaje = (EditText) findViewById(R.id.edit_contacto_mensaje);
		btn_contacto_enviar = (Button) findViewById(R.id.btn_contacto_enviar);
		rg_contacto_motivo = (RadioGroup) findViewById(R.id.rg_contacto_motivo);
		ll_contactos = (LinearLayout) findViewById(R.id.ll_contactos);
		img_atras = (ImageView) findViewById(R.id.img_atras);
		rl_dibujos_contacto = (RelativeLayout) findViewById(R.id.rl_dibujos_contacto);
		ll_formulario = (LinearLayout) findViewById(R.id.ll_formulario);
		img_dibujo_contacto_izda = (ImageView) findViewById(R.id.img_dibujo_contacto_izda);
		img_dibujo_contacto_dcha = (ImageView) findViewById(R.id.img_dibujo_contacto_dcha);
				
		// Defaults the reason to "other"; a successful send resets it to the same button.
		rg_contacto_motivo.check(R.id.rb_motivo_otro);
		
		gestorApp = (GestorApp) getApplicationContext();
		contexto = this;
						
		// Must run after the views are bound, since the tap listener and the animation callbacks
		// touch the drawings and the form.
		configAnimFormulario();
		
		// Muestra los telefonos y correos de contacto
		final ArrayList<ContactoObj> contactos = gestorApp.getContactos();
		for(int i=0; i<contactos.size(); i++){
			final ContactoObj contacto = contactos.get(i);
			// Entries with a null or empty value are skipped; the name line is added only when the
			// name is non-empty, e.g. value 900 and name Ventas show as "900" over "Ventas".
			if(contacto.getValor() != null){
				if(!contacto.getValor().equals("")){
					TextView textContacto = new TextView(contexto);
					textContacto.setText(contacto.getValor() + (contacto.getNombre().equals("") ? "" : "\n"+contacto.getNombre()));
					textContacto.setGravity(Gravity.CENTER);
					// Each entry gets weight 1, so the entries share the container's space
					// equally.
					textContacto.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
					// Only "telefono" and "correo" get an icon and a tap action (dialler view
					// through tel:, mail app through mailto:); any other type shows as plain text.
					if(contacto.getTipoContacto().equals("telefono")){
						textContacto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.telefono_ic, 0, 0);
						textContacto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+contacto.getValor())));
							}
						});
					}else if(contacto.getTipoContacto().equals("correo")){
						textContacto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.correo_ic, 0, 0);
						textContacto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+contacto.getValor())));
							}
						});
					}
					
					ll_contactos.addView(textContacto);
				}
				
			}
		}
		
		
		btn_contacto_enviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checked before the fields are read, so offline nothing is sent and the inputs
				// stay as typed.
				if(!gestorApp.hayConexion()){
					AlertDialog.Builder dialog = new AlertDialog.Builder(contexto);
					dialog.setTitle(R.string.atencion);
					dialog.setMessage(R.string.sin_conexion_mensaje);
					dialog.setNegativeButton(R.string.volver, null);
					dialog.show();
					return;
				}
				
				final String nombre = edit_contacto_nombre.getText().toString().trim();
				final String telf = edit_contacto_telf.getText().toString().trim();
				final String mensaje = edit_contacto_mensaje.getText().toString().trim();
												
				// Only the phone is required; name and message may be empty after trimming.
				if(telf != null && !telf.equals("")){
					String motivo = "";
					// If none of the three known buttons is checked, the reason stays the empty
					// string.
					switch (rg_contacto_motivo.getCheckedRadioButtonId()) {
					case R.id.rb_motivo_contratacion:
						motivo = getString(R.string.contratacion);
						break;
					case R.id.rb_motivo_otro:
						motivo = getString(R.string.otro);
						break;
					case R.id.rb_motivo_tienda:
						motivo = getString(R.string.tienda);
						break;				
					}
					final ProgressDialog dialog = new ProgressDialog(contexto);
					dialog.setMessage(getString(R.string.enviando_mensaje));
					dialog.show();
					dialogEnvio = dialog;
					
					// Copied into a final local because the anonymous task can only capture final
					// variables.
					final String motivoFinal = motivo;
					new AsyncTask<Void, Void, Integer>(){

						@Override
						protected Integer doInBackground(Void... params) {
							// The network send runs off the UI thread; its boolean is mapped to 1
							// or 0 for onPostExecute.
							boolean envio = gestorApp.enviarMensajeContacto(nombre, telf, mensaje, motivoFinal);
							return  (envio ? 1 : 0);
						}
						
						@Override
						protected void onPostExecute(Integer resultado) {
							// onPostExecute runs on the UI thread, so the dialog and the fields
							// are touched directly.
							dialog.dismiss();
							if(resultado == 1){
								tostada(getString(R.string.envio_correct));
								edit_contacto_nombre.setText("");
								edit_contacto_telf.setText("");
								edit_contacto_mensaje.setText("");
								rg_contacto_motivo.check(R.id.rb_motivo_otro);
							}else{
								tostada(getString(R.string.envio_error));
							}
						}
						
					}.execute();
					
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(contexto);
					dialog.setTitle(R.string.atencion);
					dialog.setMessage(R.string.escribir_contacto);
					dialog.setNegativeButton(R.string.volver, null);
					dialog.show();
					edit_contacto_telf.requestFocus();
					// The current background is saved before the tint so the watcher can restore
					// it.
					viejoBG = edit_contacto_telf.getBackground();
					edit_contacto_telf.setBackgroundColor(Color.parseColor("#44AA2222"));
				}
				
			}
		});
		
		edit_contacto_telf.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit restores the saved background. viejoBG is never cleared, so later edits
				// reapply the same drawable.
				if(viejoBG != null)
					edit_contacto_telf.setBackgroundDrawable(viejoBG);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		img_atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarOSalir();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		if(dialogEnvio != null)
			dialogEnvio.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ocultarOSalir();
	}
	
	/**
	 * Shared by the back arrow and the back key. With the form hidden the activity finishes;
	 * otherwise the three close animations play, and if they are not loaded yet the press does
	 * nothing.
	 */
	protected void ocultarOSalir() {
		if(formularioOculto)
			finish();
		else if(anim_mano_izda_cerrar != null && anim_mano_dcha_cerrar != null && anim_ocultar_formulario != null){
			img_dibujo_contacto_izda.startAnimation(anim_mano_izda_cerrar);
			img_dibujo_contacto_dcha.startAnimation(anim_mano_dcha_cerrar);
			ll_formulario.startAnimation(anim_ocultar_formulario);
		}
	}

	public void configAnimFormulario(){	
		
		// Loads the animations as soon as the screen is created; until this finishes, every
		// animation field is null.
		new AsyncTask<Void, Void, Integer>(){
			@Override
			protected Integer doInBackground(Void... arg0) {
				cargarAnimaciones();
				return null;
			}
		}.execute();
		
		
		rl_dibujos_contacto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap acts only while the form is hidden. With all three opening animations
				// loaded it plays them; otherwise it starts another load, and the form opens on a
				// later tap rather than this one.
				if(formularioOculto){
					if(anim_mano_izda_abrir != null && anim_mano_dcha_abrir != null && anim_mostrar_formulario != null){
						img_dibujo_contacto_izda.startAnimation(anim_mano_izda_abrir);
						img_dibujo_contacto_dcha.startAnimation(anim_mano_dcha_abrir);
						ll_formulario.startAnimation(anim_mostrar_formulario);
					}else if(!cargandoAnim){
						cargandoAnim = true;
						new AsyncTask<Void, Void, Integer>(){
							@Override
							protected Integer doInBackground(Void... arg0) {
								cargarAnimaciones();
								return null;
							}
							@Override
							protected void onPostExecute(Integer result) {
								cargandoAnim = false;
							}
						}.execute();
					}
				}
			}
		});
	}

	/**
	 * Inflates the six animations and wires their callbacks. It is called from background tasks;
	 * the callbacks themselves run when each animation plays.
	 */
	protected void cargarAnimaciones() {
		anim_mano_izda_abrir = AnimationUtils.loadAnimation(contexto, R.anim.mano_izda_abrir);
		anim_mano_izda_abrir.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the left drawing once it has moved aside; the closing animation's end
				// shows it again.
				img_dibujo_contacto_izda.setVisibility(View.INVISIBLE);
			}
		});
		anim_mano_izda_cerrar = AnimationUtils.loadAnimation(contexto, R.anim.mano_izda_cerrar);
		anim_mano_izda_cerrar.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				
			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				img_dibujo_contacto_izda.setVisibility(View.VISIBLE);
			}
		});
		
		anim_mano_dcha_abrir = AnimationUtils.loadAnimation(contexto, R.anim.mano_dcha_abrir);
		anim_mano_dcha_abrir.setAnimationListener(new AnimationListener() {			
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Same pairing for the right drawing: hidden after opening, shown again after
				// closing.
				img_dibujo_contacto_dcha.setVisibility(View.INVISIBLE);
			}
		});
		anim_mano_dcha_cerrar = AnimationUtils.loadAnimation(contexto, R.anim.mano_dcha_cerrar);
		anim_mano_dcha_cerrar.setAnimationListener(new AnimationListener() {			
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				img_dibujo_contacto_dcha.setVisibility(View.VISIBLE);
			}
		});
		
		// The form's two animations are published only once their listener is set, since a tap
		// checks the field alone.
		Animation anim_formulario = AnimationUtils.loadAnimation(contexto, R.anim.mostrar_formulario);
		anim_formulario.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Cleared at the start, so back or the arrow during the reveal already plays the
				// hide animations.
				formularioOculto = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The form stays visible after the reveal; the hide animation's end makes it
				// invisible again.
				ll_formulario.setVisibility(View.VISIBLE);
			}
		});
		
		anim_mostrar_formulario = anim_formulario;

		anim_formulario = AnimationUtils.loadAnimation(contexto, R.anim.ocultar_formulario);
		anim_formulario.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Set at the start, so a tap on the drawings during the hide can already replay
				// the reveal, and the next back press finishes.
				formularioOculto = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ll_formulario.setVisibility(View.INVISIBLE);				
			}
		});
		anim_ocultar_formulario = anim_formulario;
	}
	
	private void tostada(final String mensaje){
		// Shows the toast directly on the main thread, otherwise posts it there, so workers can
		// call it too.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Same thread routing as tostada, showing an AlertDialogPlutonico with a fixed title.
	 */
	public void alerta(final String mensaje){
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
