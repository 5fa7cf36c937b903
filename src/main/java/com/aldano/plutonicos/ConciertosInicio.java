/*
 * Lets the user choose between upcoming and past concerts, and opens the Conciertos screen with
 * Util.PROXIMOS_CONCIERTOS set to true or false accordingly. The back image closes this screen. A
 * single onClick serves all three views, told apart by their ids.
 */
package com.aldano.plutonicos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ConciertosInicio extends Activity implements OnClickListener{
	private final String TAG = "ConciertosInicio";

	private GestorApp gestorApp;

    private ImageView img_atras;
	private RelativeLayout img_proximos_conc;
	private RelativeLayout img_conciertos_superados;

    private Context contexto;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.conciertos_inicio);
		
        contexto = this;
		gestorApp = (GestorApp)this.getApplicationContext();
		
		img_atras = (ImageView)findViewById(R.id.img_atras);
		img_proximos_conc = (RelativeLayout)findViewById(R.id.img_proximos_conc);
		img_conciertos_superados = (RelativeLayout)findViewById(R.id.img_conciertos_superados);

		img_proximos_conc.setOnClickListener(this);
		img_conciertos_superados.setOnClickListener(this);
        img_atras.setOnClickListener(this);
	}

	/**
	 * Unlike alerta, this does not switch threads, so it must be called on the main thread.
	 */
	private void tostada(String mensaje) {
		Toast.makeText(contexto, mensaje, Toast.LENGTH_LONG).show();
	}

    /**
     * On the main thread the dialog is built at once; from any other thread the same dialog is
     * posted through runOnUiThread.
     */
    public void alerta(final String mensaje) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle("ATENCION");
            builder.setMessage(mensaje);
            builder.setNegativeButton(R.string.volver, null);
            builder.show();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                    builder.setTitle("ATENCION");
                    builder.setMessage(mensaje);
                    builder.setNegativeButton(R.string.volver, null);
                    builder.show();
                }
            });
        }
    }

	/**
	 * The back case returns before startActivity, so only the two choices launch Conciertos. Any
	 * other id reaches default and starts it without the extra, which Conciertos reads as true,
	 * meaning upcoming concerts.
	 */
	@Override
	public void onClick(View v) {
		Intent intent =new Intent(contexto, Conciertos.class); 
		switch (v.getId()) {
		case R.id.img_proximos_conc:
			intent.putExtra(Util.PROXIMOS_CONCIERTOS, true);
			break;
		case R.id.img_conciertos_superados:
			intent.putExtra(Util.PROXIMOS_CONCIERTOS, false);
			break;
		case R.id.img_atras:
			finish();
			return;
		default:
			break;
		}
		
		startActivity(intent);
	}
}
