package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not the band's server: a small HTTP server on 127.0.0.1:80 that plays the band's
 * server and YouTube for the app, from a data folder (the system property "stubs.datos", read at
 * every request; stubs/datos by default). The hosts file beside it points the hosts the app names
 * at 127.0.0.1.
 *
 * datos/conciertos.json, noticias.json, contactos.json, videos.json: what the operations answer;
 * datos/carteles, noticias, galeria/ALBUM, youtube/ID/0.jpg: the images; youtube/ID/titulo.txt:
 * each video's title; mensajes.txt: the messages received.
 */
public class ServidorStub {

	/** host, start of the path, folder of the data that serves the rest of the path */
	private static final String[][] CARPETAS = {
			{ "www.app-server.example", "/datos/Carteles/", "carteles" },
			{ "www.app-server.example", "/datos/noticias/", "noticias" },
			{ "www.app-server.example", "/app/Carteles/", "carteles" },
			{ "www.app-server.example", "/app/galeria/", "galeria" },
			{ "www.carteles.example", "/Carteles/", "carteles" },
			{ "www.appmaker.example", "/plutonicos/Carteles/", "carteles" },
			{ "www.appmaker.example", "/plutonicos/galeria/", "galeria" },
			{ "img.youtube.com", "/vi/", "youtube" } };

	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");

	/** Starts the server once per process; a second call finds the port taken and leaves it. */
	public static void arrancar() throws IOException {
		try {
			HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			servidor.createContext("/", ServidorStub::atender);
			servidor.start();
		} catch (BindException e) {
			// ya arrancado
		}
	}

	static File datos() {
		return new File(System.getProperty("stubs.datos", "stubs/datos"));
	}

	private static void atender(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String ruta = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> form = leerFormulario(ex);
			if (host.equals("www.app-server.example") && ruta.equals("/datos/recibir_datos.php"))
				responder(ex, 200, operacion(form.get("operacion"), form.get("objeto")));
			else if (host.equals("www.app-server.example") && ruta.equals("/datos/envio_mensaje.php"))
				responder(ex, 200, guardarMensaje(form));
			else if (host.equals("gdata.youtube.com") && ruta.startsWith("/feeds/api/videos/"))
				responder(ex, 200, tituloVideo(ruta.substring("/feeds/api/videos/".length())));
			else
				servirFichero(ex, host, ruta);
		} catch (Exception e) {
			responder(ex, 404, new byte[0]);
		}
	}

	private static byte[] operacion(String operacion, String objeto) throws IOException {
		String respuesta;
		switch (operacion) {
		case "GET_CONCIERTOS":
			respuesta = leer("conciertos.json");
			break;
		case "GET_NOTICIAS":
			respuesta = leer("noticias.json");
			break;
		case "GET_CONTACTO":
			respuesta = leer("contactos.json");
			break;
		case "GET_VIDEOS":
			respuesta = leer("videos.json");
			break;
		case "GET_ULTIMO_CONCIERTO":
			respuesta = String.valueOf(idMaximo(leer("conciertos.json")));
			break;
		case "GET_ULTIMA_NOTICIA":
			respuesta = String.valueOf(idMaximo(leer("noticias.json")));
			break;
		case "GET_ALBUMES":
			respuesta = listaJson(new File(datos(), "galeria"), true);
			break;
		case "GET_FOTOS_ALBUM":
			File album = objeto.equals("Carteles") ? new File(datos(), "carteles") : dentro("galeria", objeto);
			respuesta = listaJson(album, false);
			break;
		default:
			throw new IOException("operacion desconocida: " + operacion);
		}
		return respuesta.getBytes(StandardCharsets.UTF_8);
	}

	private static int idMaximo(String json) {
		int max = -1;
		Matcher m = ID.matcher(json);
		while (m.find())
			max = Math.max(max, Integer.parseInt(m.group(1)));
		return max;
	}

	/** Lista JSON con los nombres de las carpetas (o de los ficheros) de una carpeta */
	private static String listaJson(File carpeta, boolean carpetas) {
		StringBuilder sb = new StringBuilder("[");
		File[] ficheros = carpeta.listFiles();
		if (ficheros != null) {
			Arrays.sort(ficheros);
			for (File f : ficheros)
				if (f.isDirectory() == carpetas)
					sb.append(sb.length() > 1 ? "," : "").append('"').append(f.getName()).append('"');
		}
		return sb.append("]").toString();
	}

	/** Un mensaje sin telefono se rechaza; si no, se anade al fichero y se responde 1 */
	private static byte[] guardarMensaje(Map<String, String> form) {
		String telf = form.get("telf");
		if (telf == null || telf.trim().isEmpty())
			return "0".getBytes();
		String linea = form.get("nombre") + "\t" + telf + "\t" + form.get("motivo") + "\t"
				+ form.get("mensaje").replace("\n", " ") + "\n";
		try {
			Files.write(new File(datos(), "mensajes.txt").toPath(), linea.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "1".getBytes();
		} catch (IOException e) {
			return "0".getBytes();
		}
	}

	private static byte[] tituloVideo(String id) throws IOException {
		String titulo = new String(Files.readAllBytes(new File(dentro("youtube", id), "titulo.txt").toPath()),
				StandardCharsets.UTF_8).trim().replace("\\", "\\\\").replace("\"", "\\\"");
		return ("{\"entry\":{\"title\":{\"$t\":\"" + titulo + "\"}}}").getBytes(StandardCharsets.UTF_8);
	}

	private static void servirFichero(HttpExchange ex, String host, String ruta) throws IOException {
		for (String[] c : CARPETAS) {
			if (host.equals(c[0]) && ruta.startsWith(c[1])) {
				File f = dentro(c[2], ruta.substring(c[1].length()));
				if (f.isFile()) {
					responder(ex, 200, Files.readAllBytes(f.toPath()));
					return;
				}
			}
		}
		responder(ex, 404, new byte[0]);
	}

	/** Fichero de una carpeta de datos; un nombre que sale de ella no se sirve */
	private static File dentro(String carpeta, String nombre) throws IOException {
		File base = new File(datos(), carpeta).getCanonicalFile();
		File f = new File(base, nombre).getCanonicalFile();
		if (!f.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("fuera de la carpeta: " + nombre);
		return f;
	}

	private static String leer(String fichero) throws IOException {
		return new String(Files.readAllBytes(new File(datos(), fichero).toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> leerFormulario(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		// El juego de caracteres que dice el cliente; sin el, ISO-8859-1, el que manda la app
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String juego = tipo.contains("charset=") ? tipo.substring(tipo.indexOf("charset=") + 8).trim() : "ISO-8859-1";
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				form.put(URLDecoder.decode(par.substring(0, igual), juego), URLDecoder.decode(par.substring(igual + 1), juego));
		}
		return form;
	}

	private static void responder(HttpExchange ex, int codigo, byte[] cuerpo) throws IOException {
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}
}
