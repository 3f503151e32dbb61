package notebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, as the phone does, before each test.
 * Soft keys and keys reach the MIDlet on the emulator's event thread, as
 * on the phone.
 */
public abstract class MidletRun {

	/**
	 * The running MIDlet instance, refreshed by startMidlet before every test.
	 */
	nbMain app;

	@Before
	public void startMidlet() throws Exception {
		// Cleared before the launch so that the assertNotNull below proves this launch set a new
		// instance.
		nbMain.instance = null;
		Headless.main(new String[] {"--appclassloader", "system", "notebook.nbMain"});
		app = nbMain.instance;
		assertNotNull(app);
		// Tests may start only once the note list is on screen.
		waitFor(app.noteList);
	}

	/**
	 * Runs the job through callSerially and blocks until it finishes. If the job throws, countDown
	 * is never reached, so the 5-second await fails the test.
	 */
	void onEventThread(Runnable job) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		app.display.callSerially(() -> {
			job.run();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	// setCurrent is asynchronous in the emulator
	Displayable waitFor(Predicate<Displayable> shown) throws InterruptedException {
		// Starts as null, so the predicate's first test sees null, and a predicate that accepts
		// null returns at once.
		Displayable[] current = new Displayable[1];
		// Makes at most 200 checks, with no sleep before the first and 10 ms before each later
		// one, so about two seconds in all. On timeout it returns the last screen seen.
		for (int i = 0; i < 200 && !shown.test(current[0]); i++) {
			Thread.sleep(i == 0 ? 0 : 10);
			onEventThread(() -> current[0] = app.display.getCurrent());
		}
		return current[0];
	}

	void waitFor(Displayable shown) throws InterruptedException {
		// assertSame turns a timeout into a test failure.
		assertSame(shown, waitFor(current -> current == shown));
	}

	void press(Command c) throws InterruptedException {
		// Calls commandAction directly, with whatever is on screen as the source, instead of
		// pressing a soft key.
		onEventThread(() -> app.commandAction(c, app.display.getCurrent()));
	}

	void select(int row) throws InterruptedException {
		onEventThread(() -> app.noteList.setSelectedIndex(row, true));
		// Selecting the row first makes the list's SELECT_COMMAND act on that row.
		press(List.SELECT_COMMAND);
	}

	void writeNewNote(String text) throws InterruptedException {
		press(app.newNoteCommand);
		waitFor(app.newNoteBox);
		onEventThread(() -> app.newNoteBox.setString(text));
	}

	void addNote(String text) throws InterruptedException {
		writeNewNote(text);
		press(app.saveNewCommand);
		waitFor(app.noteList);
	}

	String stored(int row) throws Exception {
		// Reads each char from two bytes, low byte first, so the bytes 'h', 0 become 'h'; the
		// record must have an even number of bytes.
		byte[] data = app.recordStore.getRecord(app.notes[row].slot);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i += 2) {
			text.append((char) ((data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8));
		}
		return text.toString();
	}
}
