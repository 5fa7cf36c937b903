package com.aldano.plutonicos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import servidor.ServidorStub;

/** Ayudas de las pruebas: los datos del servidor sustituto y el papel de Android. */
final class Pruebas {

	/** El servidor sustituto, sobre una copia de stubs/datos que cada prueba puede cambiar. */
	static File servidor() throws IOException {
		Path origen = new File("stubs/datos").toPath(), destino = Files.createTempDirectory("datos");
		try (Stream<Path> rutas = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) rutas::iterator)
				if (!p.equals(origen))
					Files.copy(p, destino.resolve(origen.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		usar(destino.toFile());
		return destino.toFile();
	}

	static void usar(File datos) throws IOException {
		ServidorStub.arrancar();
		System.setProperty("stubs.datos", datos.getPath());
		// El telefono tiene un sonido de notificacion que se puede reproducir.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static void escribir(File datos, String fichero, String texto) throws IOException {
		Files.write(new File(datos, fichero).toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}

	static GestorApp app() {
		return (GestorApp) RuntimeEnvironment.getApplication();
	}

	/** Abre la pantalla del intent como Android: creada, visible y con el foco. */
	static <T extends Activity> T abrir(Intent intent) {
		return Pruebas.<T>controlar(intent).get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controlar(Intent intent) {
		try {
			Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(clase, intent).setup().windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T abrir(Class<T> clase) {
		return abrir(new Intent(app(), clase));
	}

	static Intent siguiente(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Pulsa una vista y deja acabar su animacion; devuelve lo que se abre. */
	static Intent pulsar(Activity activity, View vista) throws InterruptedException {
		vista.performClick();
		Intent[] abierto = new Intent[1];
		esperar(() -> (abierto[0] = siguiente(activity)) != null);
		return abierto[0];
	}

	/** Deja correr el hilo principal (y el reloj) hasta que se cumpla la condicion. */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(20);
			pasar(50);
		}
	}

	static void pasar(long milis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milis));
	}
}
