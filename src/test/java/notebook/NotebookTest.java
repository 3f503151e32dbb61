/*
 * Drives the note list MIDlet through its commands and checks both the screens and the record
 * store. Notes are added through the new-note box, and stored text is checked byte-for-byte
 * through stored() in MidletRun. The tests cover listing at start, creating, viewing, editing,
 * deleting and sending a note, and exit. Screens change asynchronously, so each command is
 * followed by waitFor on the screen expected next.
 */
package notebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NotebookTest extends MidletRun {

	@Test
	public void startShowsTheListWithItsTickerAndARowPerNote() throws Exception {
		assertEquals(0, app.noteList.size());
		assertTrue(app.noteList.getTicker().getString().length() > 0);
		assertTrue(app.noteList.getTitle().length() > 0);

		// Writes a record straight into the store in two-bytes-per-char form; startApp must then
		// reload the list from the store.
		app.recordStore.addRecord(new byte[] {'h', 0, 'i', 0}, 0, 4);
		onEventThread(app::startApp);
		assertEquals(1, app.noteList.size());
		assertTrue(app.noteList.getString(0).endsWith("hi"));
	}

	@Test
	public void newNoteIsStoredAndListed() throws Exception {
		addNote("abcdefghijklmnopqrstuvwxyz");

		byte[] data = app.recordStore.getRecord(app.notes[0].slot);
		// 26 characters at two bytes each give 52 bytes.
		assertEquals(52, data.length);
		assertArrayEquals(new byte[] {'a', 0, 'b', 0}, new byte[] {data[0], data[1], data[2], data[3]});
		String row = app.noteList.getString(0);
		assertTrue(row.startsWith("1"));
		// The row ends with only the first 20 characters of the note.
		assertTrue(row.endsWith("abcdefghijklmnopqrst"));

		// Saving empty text must store nothing, and cancelling must store nothing, so one record
		// remains.
		addNote("");
		writeNewNote("not saved");
		press(app.cancelNewCommand);
		waitFor(app.noteList);
		assertEquals(1, app.recordStore.getNumRecords());
		assertEquals(1, app.noteList.size());
	}

	@Test
	public void nonLatinTextComesBackUnchanged() throws Exception {
		addNote("Привет, мир");
		assertEquals("Привет, мир", stored(0));
		assertEquals("Привет, мир", app.notes[0].text);
	}

	@Test
	public void selectingARowShowsTheWholeNote() throws Exception {
		// Selecting in an empty list must keep the list on screen.
		press(List.SELECT_COMMAND);
		waitFor(app.noteList);

		addNote("first");
		addNote("a note longer than twenty characters");
		// The test does not assume the order of the notes, so it picks the row that holds the long
		// note.
		select(app.notes[0].text.equals("first") ? 1 : 0);
		waitFor(app.detailForm);
		assertEquals("a note longer than twenty characters",
				((StringItem) app.detailForm.get(0)).getText());
	}

	void editNote(int row, String text, Command key) throws InterruptedException {
		select(row);
		press(app.editNoteCommand);
		waitFor(app.editBox);
		// The edit box must open filled with the selected note's current text.
		assertEquals(app.notes[row].text, app.editBox.getString());
		onEventThread(() -> app.editBox.setString(text));
		press(key);
		waitFor(app.noteList);
	}

	@Test
	public void editUpdatesTheNoteUnlessEmptyOrCancelled() throws Exception {
		addNote("one");
		addNote("two");
		// Kept to prove that editing row 1 leaves row 0 untouched.
		String other = app.notes[0].text;
		select(1);
		waitFor(app.detailForm);
		press(app.detailBackCommand);
		waitFor(app.noteList);

		editNote(1, "new", app.saveEditCommand);
		assertEquals("new", stored(1));
		assertTrue(app.noteList.getString(1).endsWith("new"));

		// An empty save and a cancelled edit must both leave the stored text as "new".
		editNote(1, "", app.saveEditCommand);
		editNote(1, "dropped", app.cancelEditCommand);
		assertEquals("new", stored(1));
		assertEquals(other, stored(0));
		// Editing rewrites the existing record instead of adding another one.
		assertEquals(2, app.recordStore.getNumRecords());
	}

	@Test
	public void deleteAsksThenRemovesTheSelectedNote() throws Exception {
		addNote("one");
		addNote("two");
		addNote("three");
		String text = app.notes[1].text;
		int slot = app.notes[1].slot;
		onEventThread(() -> app.noteList.setSelectedIndex(1, true));

		press(app.deleteCommand);
		waitFor(app.deleteForm);
		press(app.cancelDeleteCommand);
		waitFor(app.noteList);
		assertEquals(3, app.recordStore.getNumRecords());

		press(app.deleteCommand);
		press(app.confirmDeleteCommand);
		waitFor(app.noteList);
		assertEquals(2, app.recordStore.getNumRecords());
		assertEquals(2, app.noteList.size());
		// The deleted text must no longer appear in either remaining note.
		assertTrue(!text.equals(app.notes[0].text) && !text.equals(app.notes[1].text));
		try {
			// The deleted record's ID must now be invalid in the store.
			app.recordStore.getRecord(slot);
			fail("the record stays");
		} catch (InvalidRecordIDException expected) {
		}
	}

	@Test
	public void smsFormSendsTheNumberAndTheNote() throws Exception {
		addNote("meet at six");
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Redirects standard output so the test can read what sending the SMS printed.
		System.setOut(new PrintStream(sent, true, "UTF-8"));
		try {
			press(app.smsCommand);
			waitFor(app.smsForm);
			assertEquals("meet at six", ((TextField) app.smsForm.get(1)).getString());
			onEventThread(() -> ((TextField) app.smsForm.get(0)).setString("+123456"));
			press(app.sendSmsCommand);
			waitFor(app.noteList);

			press(app.smsCommand);
			waitFor(app.smsForm);
			// The number field must be empty again when the form is reopened.
			assertEquals("", ((TextField) app.smsForm.get(0)).getString());
			press(app.cancelSmsCommand);
			waitFor(app.noteList);
		} finally {
			System.setOut(out);
		}
		String[] lines = sent.toString("UTF-8").split("\n");
		// Exactly one line proves the cancelled send printed nothing.
		assertEquals(1, lines.length);
		assertTrue(lines[0], lines[0].contains("+123456") && lines[0].contains("meet at six"));
	}

	@Test
	public void exitClosesTheStoreAndEndsTheMidlet() throws Exception {
		press(app.exitCommand);
		// Exit must clear the static instance and end the MIDlet.
		assertNull(nbMain.instance);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
		try {
			// The store must be closed, so any call on it throws RecordStoreNotOpenException.
			app.recordStore.getNumRecords();
			fail("the store stays open");
		} catch (RecordStoreNotOpenException expected) {
		}
	}
}
