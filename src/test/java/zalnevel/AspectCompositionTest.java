/*
 * Runs the aspect composition through EclipseHost with the popup and the view action on a sample
 * bank model. It checks the composed output and the error shown when no model is loaded. It also
 * checks that nothing is produced when the aspect model is absent.
 */
package zalnevel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.*;
import org.junit.Test;

public class AspectCompositionTest {
	private static final String SAMPLE = "src/test/resources/sample/";

	/**
	 * The composed file must name both the base class and the aspect's class, proving both models
	 * were merged.
	 */
	private static void assertComposed(File folder) throws Exception {
		String composed = new String(Files.readAllBytes(new File(folder, "Bank_Composed.uml").toPath()));
		assertTrue(composed.contains("name=\"Account\"") && composed.contains("name=\"Logger\""));
	}

	@Test
	public void popupActionComposesBaseAndAspect() throws Exception {
		assertComposed(EclipseHost.run("popup", SAMPLE + "Bank.uml"));
	}

	@Test
	public void viewActionComposesLoadedModel() throws Exception {
		assertComposed(EclipseHost.run("view", SAMPLE + "Bank.uml"));
	}

	@Test
	public void viewActionWithoutModelShowsError() throws Exception {
		final String[] message = new String[1];
		final Display display = Display.getDefault();
		// The timer callback reads the message from the second child of the first open shell, then
		// closes that shell so the run can finish.
		display.timerExec(1000, new Runnable() {
			public void run() {
				Shell shell = display.getShells()[0];
				message[0] = ((Label) shell.getChildren()[1]).getText();
				shell.close();
			}
		});
		// With no model, no files are copied into the run folder and nothing is composed, so it
		// stays empty.
		assertEquals(0, EclipseHost.run("view", null).list().length);
		assertEquals("No UML model loaded in the Repository.", message[0]);
	}

	@Test
	public void missingAspectModelComposesNothing() throws Exception {
		// its Bank_Aspect_Aspect.uml is missing
		File folder = EclipseHost.run("popup", SAMPLE + "Bank_Aspect.uml");
		// Only the absence of the composed file is checked; the run itself must still complete.
		assertFalse(new File(folder, "Bank_Aspect_Composed.uml").exists());
	}
}
