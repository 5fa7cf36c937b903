/*
 * Uncaught-exception handler: when a thread dies it renders the stack trace to text, logs it, and
 * opens an e-mail view intent with that text as the body. It then passes the exception to
 * whichever default handler was set when the instance was built. Both constructors capture that
 * previous handler and the GestorApp application object from the given context.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";
	private static final String ID_PROYECTO = "2";
	private static final String URL_FALLOS = "http://informes.example/fallos_apps/process.php";

	private Thread.UncaughtExceptionHandler defaultUEH;
    private String url;
    private String ficheroPath;
    Context contexto;
	GestorApp gestorApp;

    public CustomExceptionHandler(Context contexto, String ficheroPath, String url) {
        this.ficheroPath = ficheroPath;
        this.url = url;
        // Captures the handler that is default at construction time; uncaughtException forwards to
        // it last.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.contexto = contexto;
    		gestorApp = (GestorApp) contexto.getApplicationContext();
    }
    
    public CustomExceptionHandler(Context contexto) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.contexto = contexto;
		gestorApp = (GestorApp) contexto.getApplicationContext();
    }

    /*
     * if any error occurred this function will be called.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	
        String fecha = Util.getFechaHora();
        String filename = fecha + ".stacktrace";
        
            String stacktrace = "";
            // printStackTrace into a StringWriter yields the whole trace, causes included, as one
            // string.
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            stacktrace = result.toString();
            printWriter.close();
            
            Log.e(TAG, "Entra en Gestor de Excepciones\n"+stacktrace);
            Log.i(TAG, "Antes de sendByEmail");
            sendByEmail(stacktrace, filename);
        
        // Forwarding comes last, so the previous handler still runs after the mail intent has been
        // started.
        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String stacktrace, String filename) {
        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(filename));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void sendByEmail(String stacktrace, String filename) {        
        
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:errores@soporte.example"));
		// NEW_TASK is required when starting an activity from a context that is not an Activity,
		// which contexto may be.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.putExtra(Intent.EXTRA_SUBJECT, "Error Plutonicos App");
		// The stack trace becomes the message body under a fixed subject.
		intent.putExtra(Intent.EXTRA_TEXT, stacktrace);
		contexto.startActivity(intent);
    }
}
