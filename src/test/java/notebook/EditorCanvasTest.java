package notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class EditorCanvasTest extends MidletRun {

	EditorCanvas openFromNewNote(String text) throws Exception {
		press(app.newNoteCommand);
		waitFor(app.newNoteBox);
		app.newNoteBox.setString(text);
		press(app.cancelEditCommand);
		waitFor(app.editor);
		return app.editor;
	}

	void type(EditorCanvas editor, int... codes) {
		for (int code : codes) {
			editor.keyPressed(code);
		}
	}

	@Test
	public void keypadTextGoesIntoTheBoxAndIsSaved() throws Exception {
		EditorCanvas editor = openFromNewNote("ok ");
		assertEquals("ok ", editor.getText());
		editor.paint(Image.createImage(editor.getWidth(), editor.getHeight()).getGraphics());
		type(editor, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM3);
		press(app.smsBackCommand);
		waitFor(app.newNoteBox);
		assertEquals("ok cac", app.newNoteBox.getString());
		press(app.saveNewCommand);
		waitFor(app.noteList);
		assertEquals("ok cac", stored(0));

		press(List.SELECT_COMMAND);
		press(app.detailOkCommand);
		waitFor(app.editBox);
		press(app.cancelEditCommand);
		waitFor(editor);
		assertEquals("ok cac", editor.getText());
		type(editor, Canvas.KEY_NUM1);
		press(app.editorSaveCommand);
		waitFor(app.editBox);
		assertEquals("ok cac", app.editBox.getString());
	}

	@Test
	public void pagesShiftAndLocaleChooseTheCharacter() throws Exception {
		EditorCanvas editor = openFromNewNote("");
		type(editor, -62, Canvas.KEY_NUM1, -61, -61, Canvas.KEY_NUM1, -62, Canvas.KEY_NUM1);
		assertEquals("m<a", editor.getText());

		type(editor, -59, Canvas.KEY_NUM1, -60, Canvas.KEY_NUM1);
		assertEquals("m<aAa", editor.getText());

		type(editor, -11, -11, -11, -11, Canvas.KEY_NUM2, -11, Canvas.KEY_NUM1);
		assertEquals("m<aAa>A", editor.getText());

		type(editor, -12, Canvas.KEY_NUM1, -59, Canvas.KEY_NUM1, -12, Canvas.KEY_NUM1);
		assertEquals("m<aAa>AАаa", editor.getText());

		type(editor, -1, -1);
		assertEquals("m<aAa>AА", editor.getText());
	}

	@Test
	public void heldKeysGiveDigitsAndPunctuation() throws Exception {
		EditorCanvas editor = openFromNewNote("");
		type(editor, Canvas.KEY_NUM2);
		editor.keyRepeated(Canvas.KEY_NUM2);
		editor.keyRepeated(Canvas.KEY_NUM2);
		type(editor, Canvas.KEY_STAR);
		editor.keyRepeated(Canvas.KEY_STAR);
		type(editor, Canvas.KEY_POUND);
		editor.keyRepeated(Canvas.KEY_POUND);
		assertEquals("2.,", editor.getText());

		type(editor, -62);
		editor.keyRepeated(-62);
		type(editor, Canvas.KEY_NUM1);
		assertEquals("2.,y", editor.getText());
	}

	@Test
	public void aFullNoteShowsTheOverflowAlert() throws Exception {
		StringBuffer full = new StringBuffer();
		for (int i = 0; i < app.maxLength; i++) {
			full.append('x');
		}
		EditorCanvas editor = openFromNewNote(full.toString());
		type(editor, Canvas.KEY_NUM1);
		assertEquals(300, editor.getText().length());
		for (int i = 0; i < 500 && !(app.display.getCurrent() instanceof Alert); i++) {
			Thread.sleep(10);
		}
		assertTrue(app.display.getCurrent() instanceof Alert);
	}
}
