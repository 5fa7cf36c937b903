/*
 * Handles the app's traffic with its web server and the storage of fetched files on external
 * storage. Text comes back through POST form requests (descargarDatos, enviarMensajeContacto) or
 * plain GET requests (getDatosDeUrl), and IStoString turns each response into a string. Images are
 * either written to a folder as raw bytes (descargarImagen, descargarFichero) or decoded to a
 * Bitmap and recompressed according to the file extension (descargarImagenEnSD, getBitmapFromURL).
 * Every path that writes a file first uses estaDentroDe to check that the name stays inside the
 * target folder. Most failures are logged and come back as null, false or a plain return.
 */
package com.aldano.plutonicos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GestorCom {

	/**
	 * Endpoint for data queries; descargarDatos posts the operation name to it.
	 */
	public final String URL = "http://www.app-server.example/datos/recibir_datos.php";
	public final String URL_ENVIO_MENSAJE = "http://www.app-server.example/datos/envio_mensaje.php";
	/**
	 * Folder URLs end with a slash because descargarFichero appends the file name directly, e.g.
	 * URL_CARTELES + "a.jpg".
	 */
	public static final String URL_CARTELES = "http://www.app-server.example/datos/Carteles/";
	public static final String URL_GALERIA = "http://www.app-server.example/datos/galeria/";
	public final String URL_IMAGENES_NOTICIAS = "http://www.app-server.example/datos/noticias/";
	
	/**
	 * Application context, kept for its content resolver, which opens the output streams when
	 * images are recompressed.
	 */
	private Context contexto;
	private final static String TAG = "GestorCom";
	
	public GestorCom(Context _contexto){
		contexto = _contexto;
	}
	
	/**
	 * Posts the form field operacion, plus objeto when it is not null, to URL and returns the
	 * response body as a trimmed string. Any exception on the way is logged and yields null,
	 * including a null from IStoString reaching trim, so callers must handle null rather than an
	 * empty string.
	 */
	public String descargarDatos(String operacion, String objeto) {
		 InputStream is = null;
         String datosRecibidos = null;
         
         try{
             HttpClient httpclient = new DefaultHttpClient();
             HttpPost httppost = new HttpPost(URL);
                                  
             ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  // preparamos variables a enviar por POST          
             nameValuePairs.add(new BasicNameValuePair("operacion", operacion));
             if(objeto != null)
            	 nameValuePairs.add(new BasicNameValuePair("objeto", objeto));
             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
             
             // enviamos los datos
             HttpResponse response = httpclient.execute(httppost);
             
             // respuesta que recibimos
             HttpEntity entityRespuesta = response.getEntity();
             is = entityRespuesta.getContent();
                           
            //convertimos la respuesta a un String
    		datosRecibidos = IStoString(is).trim();
 
         }catch(Exception e){
             e.printStackTrace();
             Log.e("log_tag", "Error in http connection "+e.toString());
             return null;
         }finally{
                 // The stream is closed here even after IStoString has closed it, and any error
                 // from this close is ignored so it can't replace the result.
                 try{if(is!=null)is.close();}catch(Exception squish){}
         }
         Log.i(TAG, "Datos recibidos: " + datosRecibidos);
        return datosRecibidos;
	}

	/**
	 * Maps an image kind to its server folder and local folder; any tipo other than the two
	 * handled cases downloads nothing.
	 */
	public void descargarImagen(String nombre, int tipo) {
		switch(tipo){
		case GestorApp.CONCIERTO_IMAGEN: // carteles
			descargarFichero(URL_CARTELES, GestorApp.CARPETA_CONCIERTOS, nombre);
			break;
		case GestorApp.NOTICIA_IMAGEN:	// noticias
			descargarFichero(URL_IMAGENES_NOTICIAS, GestorApp.CARPETA_NOTICIAS, nombre);
			break;
		}
	}
	
	/**
	 * Fetches urlCarpetaFotos + nombre with a POST and streams the body unchanged into nombre
	 * under carpetaDestino on external storage. The folder is created if missing, even when the
	 * name is then refused. Errors are only printed, so the caller cannot tell whether the file
	 * was written.
	 */
	public void descargarFichero(String urlCarpetaFotos, String carpetaDestino, String nombre) {
         try{
        	 DefaultHttpClient httpClient = new DefaultHttpClient();
             HttpPost httpPost = new HttpPost(urlCarpetaFotos + nombre);

        	 // Making HTTP request
             HttpResponse httpResponse = httpClient.execute(httpPost);
             // An error answer, such as a missing image, is not saved as the image.
             if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            	 return;
             
             File ruta_sd = Environment.getExternalStorageDirectory();
             File carpeta = new File(ruta_sd, carpetaDestino);
             if(!carpeta.isDirectory())
     			carpeta.mkdirs();
             File f = new File(carpeta,nombre);
             // Refuses names that resolve outside the folder, such as ones containing ../, before
             // anything is opened for writing.
             if(!estaDentroDe(carpeta, f)){
            	 Log.e(TAG, "Nombre de fichero no valido: " + nombre);
            	 return;
             }
             
             OutputStream salida = new FileOutputStream(f);
             // Closing in finally releases the file even if writeTo fails part way, which leaves a
             // partial file on disk.
             try{
            	 httpResponse.getEntity().writeTo(salida);
             }finally{
            	 salida.close();
             }
         }catch(ClientProtocolException e){
        	 e.printStackTrace();
         }catch(IOException e){
        	 e.printStackTrace();
         }
        return;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
	 * that a sibling folder sharing the prefix, e.g. /sd/Carteles2 against /sd/Carteles, doesn't
	 * count as inside. Throws IOException when a canonical path can't be worked out, and callers
	 * treat that as a failure.
	 */
	private static boolean estaDentroDe(File carpeta, File fichero) throws IOException {
		String rutaCarpeta = carpeta.getCanonicalPath() + File.separator;
		return fichero.getCanonicalPath().startsWith(rutaCarpeta);
	}

	/**
	 * Reads the whole stream as UTF-8 line by line and ends every line with \n, the last one
	 * included, which is why callers trim the result. Closes the stream itself and returns null if
	 * reading fails.
	 */
	private String IStoString(InputStream is) {
		String result = "";
		 BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    while((result = reader.readLine()) != null)
		    	sb.append(result + "\n");
		    is.close();
		    result = sb.toString();
		}
		catch(Exception e){
			Log.e(TAG, "Fallo en IStoString()");
			return null;
		}
			return result;
	}

	
	/**
	 * Copies the stream into nombre_fichero under ruta on external storage. When redimensionar is
	 * set, it also decodes the saved file and writes it back over itself at quality 100, in the
	 * format its extension names. Returns true once the copy is done, even if that rewrite fails,
	 * and false for a refused name or an I/O error during the copy.
	 */
	private boolean guardarFicheroEnSD(InputStream is, String ruta, String nombre_fichero, boolean redimensionar) {
		// creamos la ruta donde guardar el fichero
		File ruta_sd = Environment.getExternalStorageDirectory();
		File carpeta = new File(ruta_sd, ruta);
		if(!carpeta.isDirectory())
			carpeta.mkdirs();
		File f = new File(carpeta,nombre_fichero);
		
		try {
			if(!estaDentroDe(carpeta, f)){
				Log.e(TAG, "Nombre de fichero no valido: " + nombre_fichero);
				return false;
			}
			BufferedInputStream bis = new BufferedInputStream(is, 5);
		    FileOutputStream fos = new FileOutputStream(f);
		    
		    // Copies five bytes per read.
		    byte[] bufferArray = new byte[5];
		    int bytesRead;
		    while ((bytesRead = bis.read(bufferArray)) != -1) {
		        fos.write(bufferArray, 0, bytesRead);
		    }
		    
		    bis.close();
		    fos.flush();
		    fos.close();
		    
		    Log.i(TAG, "\n\n Fichero descargado correctamente a : "+ f.toString());
			
		    // si se pide, se vuelve a guardar la imagen comprimida según su extensión
		    if(redimensionar){
		    	Log.i(TAG, "Redimensionando imagen");
		    	Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			    
			    String extension;
			    try{
			    	// Takes the piece after the first dot, so cartel.png gives png; a name with no
			    	// dot throws and falls back to jpg.
			    	extension = nombre_fichero.split("\\.")[1];
			    }
			    catch(Exception e){
			    	e.printStackTrace();
			    	extension = "jpg";
			    }
			    
			    OutputStream outStream;
				try {
					outStream = contexto.getContentResolver().openOutputStream(Uri.fromFile(f));
				          // Only jpg, jpeg and png are written; any other extension writes nothing
				          // through the opened stream.
				          if(extension.equals("jpg") || extension.equals("jpeg")) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				          else if(extension.equals("png")) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				          
				          Log.i(TAG, "Redimensionado correcto");
				          outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		     }

		    
		    return true;
		    
		} catch (IOException e) {
			Log.e(TAG, "\n\n FALLO AL DESCARGAR FICHERO\n" + e.toString());
			return false;
		}
	    
	}
	
	
	/**
	 * Scales the image down so its longer side equals maxSize while keeping the aspect ratio; an
	 * image with both sides below maxSize comes back unchanged. For 1000x500 with maxSize 400 the
	 * ratio is 2, so width becomes 400, height becomes 200, and both scale factors are 0.4. A
	 * square or portrait image takes the height branch. On any exception the input bitmap is
	 * returned.
	 */
	public Bitmap getResizedBitmap(Bitmap yourSelectedImage, int maxSize) {
	    try {
	    	int width = yourSelectedImage.getWidth();
			int height = yourSelectedImage.getHeight();
			
			// The test is >=, so an image whose larger side equals maxSize is still recreated, at
			// scale 1.
			if(width >= maxSize || height >= maxSize ){			
				float bitmapRatio = (float)width / height;
				if (bitmapRatio > 1) {
					width = maxSize;
					height = (int) (width / bitmapRatio);
				} else {
					height = maxSize;
					width = (int) (height * bitmapRatio);
				}

	        
		        // The factors are taken against the original sizes, because width and height now
		        // hold the target ones.
		        float scaleWidth = ((float) width) / yourSelectedImage.getWidth();
				float scaleHeight = ((float) height) / yourSelectedImage.getHeight();
		        // create a matrix for the manipulation
		        Matrix matrix = new Matrix();
		        // resize the bit map
		        matrix.postScale(scaleWidth, scaleHeight);
		        // recreate the new Bitmap
		        yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, false);
			}
	        return yourSelectedImage;
	    		
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return yourSelectedImage;
	}

	
	/**
	 * Downloads and decodes the image at url, then writes it to nombre_fichero under ruta on
	 * external storage, recompressed at quality 100 as JPEG or PNG according to the name's
	 * extension. The folder is created before the download, so it exists even when nothing is
	 * saved.
	 */
	public void descargarImagenEnSD(String url, String ruta, String nombre_fichero) {
		// creamos la ruta donde guardar el fichero
		File ruta_sd = Environment.getExternalStorageDirectory();
		File carpeta = new File(ruta_sd, ruta);
		if(!carpeta.isDirectory())
			carpeta.mkdirs();
		File f = new File(carpeta,nombre_fichero);
		
		Bitmap bitmap = getBitmapFromURL(url);
		// An image that can't be had leaves no file behind.
		if(bitmap == null)
			return;
	    
	    String extension;
	    try{
	    	// The part after the last dot, in lower case; a name with no dot throws and takes jpg.
	    	String[] partes = nombre_fichero.toLowerCase().split("\\.");
	    	// The index is the last piece but never below 1: foto.PNG gives png, a.b.jpg splits
	    	// into a, b, jpg and takes jpg, and foto splits into one piece, so index 1 throws.
	    	extension = partes[Math.max(partes.length - 1, 1)];
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    	extension = "jpg";
	    }
	    
	    OutputStream outStream;
		try {
			if(!estaDentroDe(carpeta, f)){
				Log.e(TAG, "Nombre de fichero no valido: " + nombre_fichero);
				return;
			}
			// Opened through the content resolver with a file Uri; closing in finally releases it
			// even if compress throws.
			outStream = contexto.getContentResolver().openOutputStream(Uri.fromFile(f));
			try{
				// Extensions other than jpg, jpeg and png write nothing into the opened file.
				if(extension.equals("jpg") || extension.equals("jpeg")) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				else if(extension.equals("png")) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			}finally{
				outStream.close();
			}
	          Log.i(TAG, "Imagen guardado correctamente en: "+ f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * Opens a plain GET connection and decodes the body into a Bitmap. BitmapFactory returns null
	 * for bytes it can't decode, and an IOException, a malformed url included, also gives null.
	 * The stream and connection are released before the result is returned.
	 */
	public Bitmap getBitmapFromURL(String imageUrl) {
 try {
     URL url = new URL(imageUrl);
     HttpURLConnection connection = (HttpURLConnection) url.openConnection();
     connection.setDoInput(true);
     connection.connect();
     InputStream input = connection.getInputStream();
     try {
    	 return BitmapFactory.decodeStream(input);
     } finally {
    	 input.close();
    	 connection.disconnect();
     }
 } catch (IOException e) {
     e.printStackTrace();
     return null;
 }
}
	/**
	 * Works like descargarDatos but sends a GET to any url with no form fields, returning the
	 * trimmed body or null on any exception.
	 */
	public String getDatosDeUrl(String urlBuscar) {
		 InputStream is = null;
	         String datosRecibidos = null;
	         
	         try{
	             URL url = new URL(urlBuscar);
	             HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	             connection.setDoInput(true);
	             connection.connect();
	             is = connection.getInputStream();
	                           
	            //convertimos la respuesta a un String
	    		datosRecibidos = IStoString(is).trim();
	 
	         }catch(Exception e){
	             e.printStackTrace();
	             Log.e("log_tag", "Error in http connection "+e.toString());
	             return null;
	         }finally{
	                 try{if(is!=null)is.close();}catch(Exception squish){}
	         }
		return datosRecibidos;
	}

	/**
	 * Posts a contact message as four form fields to URL_ENVIO_MENSAJE. Returns true only when the
	 * trimmed reply is exactly 1. Any other reply gives false, and so does any exception,
	 * including a null reply reaching trim.
	 */
	public boolean enviarMensajeContacto(String nombre, String telf,
			String mensaje, String motivo) {
		 InputStream is = null;
         boolean success = false;
         try{
             HttpClient httpclient = new DefaultHttpClient();
             HttpPost httppost = new HttpPost(URL_ENVIO_MENSAJE);
                                  
             ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  // preparamos variables a enviar por POST          
             nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
             nameValuePairs.add(new BasicNameValuePair("telf", telf));
             nameValuePairs.add(new BasicNameValuePair("motivo", motivo));
        	 nameValuePairs.add(new BasicNameValuePair("mensaje", mensaje));

             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
             
             // enviamos los datos
             HttpResponse response = httpclient.execute(httppost);
             
             // respuesta que recibimos
             HttpEntity entityRespuesta = response.getEntity();
             is = entityRespuesta.getContent();
                           
            //convertimos la respuesta a un String
            String respuesta = IStoString(is).trim();
            Log.i(TAG, "respuesta envio mensaje: " + respuesta);
            if(respuesta != null){
            	if(respuesta.equals("1"))
            		success = true;
            }
         }catch(Exception e){
             e.printStackTrace();
             Log.e("log_tag", "Error in http connection "+e.toString());
             return false;
         }finally{
                 try{if(is!=null)is.close();}catch(Exception squish){}
         }
        return success;
	}
}
