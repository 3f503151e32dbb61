/*
 * Drives the keypad editor canvas by feeding raw key codes on the emulator event thread and
 * checking the text it builds. Each test opens the editor from a new note's text box, so the
 * editor starts with that box's text. Saving hands the edited text back to the box it came from,
 * and cancelling leaves that box as it was. The tests cover plain keypad entry, the special key
 * codes that change the resulting character, held keys, and the alert shown at the length limit.
 */
package notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EditorCanvasTest extends MidletRun {

	/**
	 * Puts the text into the new-note box first and opens the editor from there, so the editor
	 * starts with that text and later returns to that box.
	 */
	EditorCanvas openFromNewNote(String text) throws Exception {
		writeNewNote(text);
		press(app.editorCommand);
		waitFor(app.editor);
		return app.editor;
	}

	/**
	 * Sends each code as a separate keyPressed call, in order, on the event thread.
	 */
	void type(int... codes) throws InterruptedException {
		for (int code : codes) {
			onEventThread(() -> app.editor.keyPressed(code));
		}
	}

	void hold(int code) throws InterruptedException {
		// Sends one keyRepeated call, which is what a held key produces.
		onEventThread(() -> app.editor.keyRepeated(code));
	}

	@Test
	public void keypadTextGoesIntoTheBoxAndIsSaved() throws Exception {
		EditorCanvas editor = openFromNewNote("ok ");
		assertEquals("ok ", editor.getText());
		// Paints onto an off-screen image of the canvas's size, so drawing runs without a real
		// screen.
		onEventThread(() -> editor.paint(
				Image.createImage(editor.getWidth(), editor.getHeight()).getGraphics()));
		type(Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM3);
		press(app.saveEditorCommand);
		waitFor(app.newNoteBox);
		assertEquals("ok cac", app.newNoteBox.getString());
		press(app.saveNewCommand);
		waitFor(app.noteList);
		assertEquals("ok cac", stored(0));

		select(0);
		press(app.editNoteCommand);
		waitFor(app.editBox);
		press(app.editorCommand);
		waitFor(editor);
		assertEquals("ok cac", editor.getText());
		// This key is typed and then discarded by cancel, so the edit box must still show the
		// saved text.
		type(Canvas.KEY_NUM1);
		press(app.cancelEditorCommand);
		waitFor(app.editBox);
		assertEquals("ok cac", app.editBox.getString());
	}

	@Test
	public void pagesShiftAndLocaleChooseTheCharacter() throws Exception {
		EditorCanvas editor = openFromNewNote("");
		// Only the expected text is checked here: the negative codes choose page, shift or locale
		// for the KEY_NUM1 presses that follow.
		type(Canvas.KEY_POUND, -62, Canvas.KEY_NUM1, -61, -61, Canvas.KEY_NUM1, -62, Canvas.KEY_NUM1);
		assertEquals("lm<a", editor.getText());

		type(-59, Canvas.KEY_NUM1, -60, Canvas.KEY_NUM1);
		assertEquals("lm<aAa", editor.getText());

		type(-11, -11, -11, -11, Canvas.KEY_NUM2, -11, Canvas.KEY_NUM1);
		assertEquals("lm<aAa>A", editor.getText());

		type(-12, Canvas.KEY_NUM1, -59, Canvas.KEY_NUM1, -12, Canvas.KEY_NUM1);
		// The expected text now includes Cyrillic letters as well as Latin ones.
		assertEquals("lm<aAa>AАаa", editor.getText());

		// The assertions show that these two presses remove the last two characters.
		type(-1, -1);
		assertEquals("lm<aAa>AА", editor.getText());
	}

	@Test
	public void heldKeysGiveDigitsAndPunctuation() throws Exception {
		EditorCanvas editor = openFromNewNote("");
		type(Canvas.KEY_NUM2);
		hold(Canvas.KEY_NUM2);
		type(Canvas.KEY_STAR);
		hold(Canvas.KEY_STAR);
		type(Canvas.KEY_POUND);
		hold(Canvas.KEY_POUND);
		// Each press followed by a hold leaves one character, so three pairs give the three
		// characters "2.,".
		assertEquals("2.,", editor.getText());

		type(-62);
		hold(-62);
		type(Canvas.KEY_NUM1);
		// Pressing and holding -62 adds no character, and the KEY_NUM1 press after it gives "y".
		assertEquals("2.,y", editor.getText());
	}

	@Test
	public void aFullNoteShowsTheOverflowAlert() throws Exception {
		StringBuffer full = new StringBuffer();
		for (int i = 0; i < app.maxLength; i++) {
			full.append('x');
		}
		EditorCanvas editor = openFromNewNote(full.toString());
		// The note already holds maxLength characters, so this key must leave the length unchanged
		// and bring up an Alert.
		type(Canvas.KEY_NUM1);
		assertEquals(300, editor.getText().length());
		assertTrue(waitFor(current -> current instanceof Alert) instanceof Alert);
	}
}
