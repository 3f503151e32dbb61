package notebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, as the phone does, before each test;
 * the tests press its soft keys through commandAction.
 */
public abstract class MidletRun {

	nbMain app;

	@Before
	public void startMidlet() throws Exception {
		nbMain.instance = null;
		Headless.main(new String[] {"--appclassloader", "system", "notebook.nbMain"});
		for (int i = 0; i < 500 && (nbMain.instance == null || nbMain.instance.noteList == null); i++) {
			Thread.sleep(10);
		}
		app = nbMain.instance;
		assertNotNull(app);
		waitFor(app.noteList);
	}

	// setCurrent is asynchronous in the emulator
	void waitFor(Displayable shown) throws InterruptedException {
		for (int i = 0; i < 500 && app.display.getCurrent() != shown; i++) {
			Thread.sleep(10);
		}
		assertSame(shown, app.display.getCurrent());
	}

	void press(Command c) {
		app.commandAction(c, app.display.getCurrent());
	}

	void addNote(String text) throws InterruptedException {
		press(app.newNoteCommand);
		waitFor(app.newNoteBox);
		app.newNoteBox.setString(text);
		press(app.saveNewCommand);
		waitFor(app.noteList);
	}

	String stored(int row) throws Exception {
		byte[] data = app.recordStore.getRecord(app.notes[row].slot);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i += 2) {
			text.append((char) ((data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8));
		}
		return text.toString();
	}
}
