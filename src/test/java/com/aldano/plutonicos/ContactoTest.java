/*
 * Exercises the contact screen under Robolectric. Each test first lets GestorApp download the
 * contact data, then opens Contacto and drives its views. It checks the intents the screen fires,
 * the dialogs and toasts it shows, and the line appended to mensajes.txt in the data folder.
 * preparar gives every test its own data folder and app. abrirTrasDescargar must run before campo,
 * escribir or any assertion that reads the contacto field, since they all go through it.
 */
package com.aldano.plutonicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** La pantalla de contacto y el envio de mensajes al servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class ContactoTest {
	/**
	 * Folder returned by Pruebas.servidor(). Tests read mensajes.txt from it and point the app at
	 * a missing child of it to make a download fail.
	 */
	private File datos;
	private GestorApp app;
	/**
	 * Set by abrirTrasDescargar, or reassigned when a test reopens the screen; null until one of
	 * those runs.
	 */
	private Contacto contacto;

	@Before
	public void preparar() throws Exception {
		datos = Pruebas.servidor();
		app = Pruebas.app();
	}

	/**
	 * The download has to come first because the screen fills its contact list when it opens;
	 * opened earlier it shows zero entries, as the second test checks.
	 */
	private void abrirTrasDescargar() {
		app.descargarDatosContacto();
		contacto = Pruebas.abrir(Contacto.class);
	}

	private EditText campo(int id) {
		return contacto.findViewById(id);
	}

	private void escribir(String nombre, String telf, String mensaje) {
		campo(R.id.edit_contacto_nombre).setText(nombre);
		campo(R.id.edit_contacto_telf).setText(telf);
		campo(R.id.edit_contacto_mensaje).setText(mensaje);
	}

	/**
	 * Reads the message of the most recent alert dialog, so it only makes sense right after an
	 * action that is expected to show one.
	 */
	private String mensajeDelDialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void losContactosLlamanYEscriben() {
		abrirTrasDescargar();
		LinearLayout contactos = contacto.findViewById(R.id.ll_contactos);
		// The first entry shows the phone and the reason on two lines, and the second shows the
		// mail address.
		assertEquals(2, contactos.getChildCount());
		assertEquals("600000000\nContratación", ((TextView) contactos.getChildAt(0)).getText().toString());
		assertEquals("banda@plutonicos.example", ((TextView) contactos.getChildAt(1)).getText().toString());
		contactos.getChildAt(0).performClick();
		// siguiente takes the next started intent, so each click must be checked before the next
		// click, in the same order.
		assertEquals("tel:600000000", Pruebas.siguiente(contacto).getDataString());
		contactos.getChildAt(1).performClick();
		assertEquals("mailto:banda@plutonicos.example", Pruebas.siguiente(contacto).getDataString());
	}

	@Test
	public void antesDeLaPrimeraDescargaNoHayContactosYUnaDescargaFallidaNoBorraLosGuardados() throws Exception {
		Principal principal = Pruebas.abrir(Principal.class);
		// With nothing downloaded yet, the mail icon has no address and fires a bare "mailto:".
		assertEquals("mailto:", Pruebas.pulsar(principal, principal.findViewById(R.id.img_correo_ic)).getDataString());
		contacto = Pruebas.abrir(Contacto.class);
		assertEquals(0, ((LinearLayout) contacto.findViewById(R.id.ll_contactos)).getChildCount());

		abrirTrasDescargar();
		// Pointing the app at a folder that does not exist makes the next download fail. The two
		// contacts and the mail address saved by the earlier download must still be there
		// afterwards.
		Pruebas.usar(new File(datos, "no_existe"));
		app.descargarDatosContacto();
		contacto = Pruebas.abrir(Contacto.class);
		assertEquals(2, ((LinearLayout) contacto.findViewById(R.id.ll_contactos)).getChildCount());
		assertEquals("banda@plutonicos.example", app.getCorreoPlutonicos());
	}

	@Test
	public void losDibujosAbrenElFormularioYAtrasLoCierraAntesDeSalir() throws Exception {
		abrirTrasDescargar();
		View formulario = contacto.findViewById(R.id.ll_formulario);
		assertFalse(formulario.isShown());
		// The click and the 600 ms advance are retried until the form shows, so the test does not
		// depend on how long the opening animation takes.
		Pruebas.esperar(() -> {
			contacto.findViewById(R.id.rl_dibujos_contacto).performClick();
			Pruebas.pasar(600);
			return formulario.isShown();
		});
		assertTrue(formulario.isShown());
		// The first back press only hides the form and leaves the activity running; only the back
		// arrow, with the form closed, finishes it.
		contacto.onBackPressed();
		Pruebas.pasar(600);
		assertFalse(formulario.isShown());
		assertFalse(contacto.isFinishing());
		contacto.findViewById(R.id.img_atras).performClick();
		assertTrue(contacto.isFinishing());
	}

	@Test
	public void unMensajeEnviadoLlegaConSuMotivoYVaciaElFormulario() throws Exception {
		abrirTrasDescargar();
		escribir("Ana", "600111222", "Queremos contrataros");
		((RadioGroup) contacto.findViewById(R.id.rg_contacto_motivo)).check(R.id.rb_motivo_contratacion);
		contacto.findViewById(R.id.btn_contacto_enviar).performClick();
		// The send completes asynchronously, so the test polls until some toast has appeared
		// before reading its text.
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.envio_correct), ShadowToast.getTextOfLatestToast());
		// The fields are joined by tabs with one trailing newline, and the reason is written as
		// its label, so rb_motivo_contratacion becomes "Contratación".
		assertEquals("Ana\t600111222\tContratación\tQueremos contrataros\n",
				new String(Files.readAllBytes(new File(datos, "mensajes.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("", campo(R.id.edit_contacto_telf).getText().toString());
		assertEquals("", campo(R.id.edit_contacto_mensaje).getText().toString());
		assertEquals(R.id.rb_motivo_otro, ((RadioGroup) contacto.findViewById(R.id.rg_contacto_motivo)).getCheckedRadioButtonId());

		// La pantalla que se cierra durante el envio no deja abierto su dialogo
		ActivityController<Contacto> control = Pruebas.controlar(new Intent(app, Contacto.class));
		contacto = control.get();
		escribir("Ana", "600111222", "Otra vez");
		contacto.findViewById(R.id.btn_contacto_enviar).performClick();
		Dialog enviando = ShadowDialog.getLatestDialog();
		assertTrue(enviando.isShowing());
		// By the time destroy has run, the dialog must no longer be showing.
		control.pause().stop().destroy();
		assertFalse(enviando.isShowing());
	}

	@Test
	public void sinTelefonoSinConexionOConElEnvioRechazadoNoSeEnvia() throws Exception {
		abrirTrasDescargar();
		// A phone made only of spaces counts as empty and stops the send.
		escribir("Ana", "  ", "Hola");
		contacto.findViewById(R.id.btn_contacto_enviar).performClick();
		assertEquals(app.getString(R.string.escribir_contacto), mensajeDelDialogo());
		EditText telf = campo(R.id.edit_contacto_telf);
		assertTrue(telf.isFocused());
		// The empty field is marked by a ColorDrawable background of exactly this color. Typing
		// into it replaces that background with a drawable of another kind.
		assertEquals(0x44AA2222, ((ColorDrawable) telf.getBackground()).getColor());
		telf.setText("600111222");
		assertFalse(telf.getBackground() instanceof ColorDrawable);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// A null active network is how the test simulates being offline. Nothing reaches
		// mensajes.txt, and the typed phone is kept.
		shadowOf(cm).setActiveNetworkInfo(null);
		contacto.findViewById(R.id.btn_contacto_enviar).performClick();
		assertEquals(app.getString(R.string.sin_conexion_mensaje), mensajeDelDialogo());
		assertEquals("600111222", telf.getText().toString());
		assertFalse(new File(datos, "mensajes.txt").exists());

		shadowOf(cm).setActiveNetworkInfo(red);
		// Making mensajes.txt a directory makes the append fail, so the send reports envio_error
		// and the form keeps its text.
		assertTrue(new File(datos, "mensajes.txt").mkdir());
		contacto.findViewById(R.id.btn_contacto_enviar).performClick();
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.envio_error), ShadowToast.getTextOfLatestToast());
		assertEquals("600111222", telf.getText().toString());
	}
}
