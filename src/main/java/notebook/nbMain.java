package notebook;

import com.siemens.mp.gsm.SMS;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class nbMain extends MIDlet implements CommandListener, Runnable{

	public static nbMain instance;
	public Display display;

	RecordStore recordStore;

	Ticker ticker = new Ticker(strings[20]);

	// TextBox that currently has focus.
	TextBox activeTextBox = null;

	TextBox newNoteBox = null;
	List noteList = null;

	Form deleteForm = null;
	Form detailForm = null;
	Form smsForm = null;
	StringItem detailText = null;

	TextBox editBox = null;
	EditorCanvas editor = null;

	int maxLength = 300;

	TextItem[] notes;
	int selectedIndex = 0;

	Command exitCommand = new Command(strings[17], Command.BACK, 6);
	Command newNoteCommand = new Command(strings[19], Command.OK, 3);
	Command deleteCommand = new Command(strings[12], Command.OK, 2);
	Command smsCommand = new Command(strings[23], Command.OK, 4);
	Command confirmDeleteCommand = new Command(strings[13], Command.OK, 2);
	Command cancelDeleteCommand = new Command(strings[24], Command.BACK, 1);
	Command saveNewCommand = new Command(strings[16], Command.OK, 1);
	Command cancelNewCommand = new Command(strings[14], Command.BACK, 2);
	Command editNoteCommand = new Command(strings[21], Command.OK, 2);
	Command detailBackCommand = new Command(strings[22], Command.BACK, 1);
	Command saveEditCommand = new Command(strings[16], Command.OK, 1);
	Command cancelEditCommand = new Command(strings[14], Command.BACK, 2);
	Command editorCommand = new Command(strings[15], Command.OK, 3);
	Command sendSmsCommand = new Command(strings[18], Command.OK, 1);
	Command cancelSmsCommand = new Command(strings[14], Command.BACK, 2);
	Command saveEditorCommand = new Command(strings[16], Command.OK, 1);
	Command cancelEditorCommand = new Command(strings[14], Command.OK, 2);

	public nbMain() {

		super();

		boolean temp = TextItem.unlimited;

		// Display for the midlet.
		instance = this;
		display = Display.getDisplay(this);

		if (EditorCanvas.created != 0) {
			TextItem.unlimited = !temp;
		}
	}

	public void startApp() {
		openStore();
		showList();
	}

	public void pauseApp() {
		closeStore();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitApp() {
		closeStore();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public synchronized void run() {

		loadRecords();

		this.notifyAll();
	}

	private byte[] encodeText(String text) {
		byte[] bytes = new byte[text.length() * 2];

		char[] chars = text.toCharArray();
		for (int i = 0; i < text.length(); i++) {
			bytes[i * 2] = (byte) (chars[i] % 256);
			bytes[i * 2 + 1] = (byte) (chars[i] / 256);
		}

		return bytes;
	}

	private String decodeText(byte[] bytes) {
		if (bytes.length == 0) {
			return "";
		}

		char[] chars = new char[bytes.length / 2];
		for (int i = 0; i < bytes.length / 2; i++) {
			chars[i] = (char) ((bytes[i * 2] & 0xFF) + (bytes[i * 2 + 1] & 0xFF) * 256);
		}

		return new String(chars);
	}

	private String truncate(String text) {
		int max = text.length() > 20 ? 20 : text.length();

		return text.substring(0, max);
	}

	private void refreshList() {
		int size = noteList.size();
		for (int i = 0; i < size; i++) {
			noteList.delete(0);
		}

		if (notes != null) {
			for (int i = 0; i < notes.length; i++) {
				if (notes[i].text != null) {
					noteList.append(i + 1 + strings[25]
									+ truncate(notes[i].head(20)),
							null);
				}
			}
		}
	}

	private void allocateNotes(int num) {

		notes = new TextItem[num];

		for (int i = 0; i < num; i++) {
			notes[i] = new TextItem();
		}
	}

	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore(strings[1], true);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	private void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException ex1) {
			ex1.printStackTrace();
		} catch (RecordStoreException ex1) {
			ex1.printStackTrace();
		}
	}

	private void loadRecords() {
		try {
			RecordEnumeration enumeration =
					recordStore.enumerateRecords(null, null, false);

			int numRecords = enumeration.numRecords();

			if (notes == null) {
				allocateNotes(numRecords + 10);
			} else if (numRecords > notes.length) {
				allocateNotes(numRecords + 10);
			} else {
				for (int i = 0; i < notes.length; i++) {
					notes[i].setContent(0, null);
				}
			}

			if (numRecords > 0) {
				for (int i = 0; i < numRecords; i++) {
					int recordId = enumeration.nextRecordId();

					if (recordStore.getRecord(recordId) instanceof byte[]) {
						String text = decodeText(recordStore.getRecord(recordId));
						notes[i].setContent(recordId, text);
					}
				}
			}
			enumeration.destroy();

		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	private void addRecord(String text) {

		try {
			byte[] data = encodeText(text);

			recordStore.addRecord(data, 0, data.length);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			display.setCurrent(newNoteBox);
		}
	}

	private void updateRecord(String text, int slot) {

		try {
			byte[] data = encodeText(text);

			recordStore.setRecord(slot, data, 0, data.length);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			display.setCurrent(editBox);
		}
	}

	private void deleteRecord(int slot) {

		try {
			recordStore.deleteRecord(slot);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	private void showList() {
		if (noteList == null) {

			noteList = new List(strings[11], List.IMPLICIT);
			noteList.setTicker(ticker);
			noteList.addCommand(exitCommand);
			noteList.addCommand(newNoteCommand);
			noteList.addCommand(deleteCommand);
			noteList.addCommand(smsCommand);

			noteList.append(strings[10], null);
			noteList.append(strings[9], null);
			noteList.append(strings[8], null);

			noteList.setSelectedIndex(2, true);
			noteList.setCommandListener(this);
		}

		loadRecords();

		refreshList();

		display.setCurrent(noteList);
	}

	private void showNewNote() {
		if (newNoteBox == null) {

			newNoteBox = new TextBox(strings[0], "", maxLength, 0);
			newNoteBox.addCommand(saveNewCommand);
			newNoteBox.addCommand(cancelNewCommand);
			newNoteBox.addCommand(editorCommand);
			newNoteBox.setCommandListener(this);
		}
		newNoteBox.setString("");

		activeTextBox = newNoteBox;
		display.setCurrent(newNoteBox);
	}

	private void showSmsForm() {
		if (smsForm == null) {

			smsForm = new Form(strings[6]);
			smsForm.addCommand(sendSmsCommand);
			smsForm.addCommand(cancelSmsCommand);
			smsForm.setCommandListener(this);

			smsForm.append(new TextField(strings[5], "", 30,
					TextField.PHONENUMBER));
			smsForm.append(new TextField(strings[4], "",
					maxLength, TextField.ANY));
		}
		((TextField) smsForm.get(0)).setString("");

		int index = noteList.getSelectedIndex();
		if (index < 0) {
			return;
		}

		((TextField) smsForm.get(1)).setString(notes[index].text);

		display.setCurrent(smsForm);
	}

	private void sendSms() {
		try {
			SMS.send(((TextField) smsForm.get(0)).getString(),
					((TextField) smsForm.get(1)).getString());
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		display.setCurrent(noteList);
	}

	private void returnToList() {
		display.setCurrent(noteList);
	}

	private void showDeleteForm() {
		if (deleteForm == null) {

			deleteForm = new Form(strings[3]);
			deleteForm.append(strings[2]);
			deleteForm.addCommand(confirmDeleteCommand);
			deleteForm.addCommand(cancelDeleteCommand);
			deleteForm.setCommandListener(this);
		}

		int index = noteList.getSelectedIndex();
		if (index >= 0) {
			display.setCurrent(deleteForm);
		}
	}

	private void deleteNote() {

		display.setCurrent(noteList);

		int index = noteList.getSelectedIndex();

		if (index >= 0) {
			deleteRecord(notes[index].slot);
			notes[index].setContent(0, null);
		}

		loadRecords();

		refreshList();
	}

	private void closeDeleteForm() {
		display.setCurrent(noteList);
	}

	private void saveNewNote() {
		display.setCurrent(noteList);
		if (!newNoteBox.getString().equals("")) {
			addRecord(newNoteBox.getString());
			loadRecords();
			refreshList();
		}
	}

	private void cancelToList() {
		display.setCurrent(noteList);
	}

	private void showDetail(int index) {
		if (index < 0) {
			return;
		}
		if (detailForm == null) {
			detailForm = new Form(strings[26]);

			detailForm.addCommand(editNoteCommand);
			detailForm.addCommand(detailBackCommand);
			detailForm.setCommandListener(this);
			detailText = new StringItem("", "");
			detailForm.append(detailText);
		}
		detailText.setText(notes[index].text);
		selectedIndex = index;
		display.setCurrent(detailForm);
	}

	private void showEditNote() {
		if (editBox == null) {

			editBox = new TextBox(strings[7], "", maxLength, 0);
			editBox.addCommand(saveEditCommand);
			editBox.addCommand(cancelEditCommand);
			editBox.addCommand(editorCommand);
			editBox.setCommandListener(this);
		}
		editBox.setString(notes[selectedIndex].text);

		activeTextBox = editBox;
		display.setCurrent(editBox);
	}

	private void closeDetail() {
		display.setCurrent(noteList);
	}

	private void saveEditedNote() {
		display.setCurrent(noteList);
		if (!editBox.getString().equals("")) {
			updateRecord(editBox.getString(), notes[selectedIndex].slot);
		}

		loadRecords();

		refreshList();
	}

	private void showEditor() {
		if (editor == null) {
			editor = new EditorCanvas(display, maxLength, "");
			editor.addCommand(saveEditorCommand);
			editor.addCommand(cancelEditorCommand);
			editor.setCommandListener(this);
		}
		editor.setText(activeTextBox.getString());
		display.setCurrent(editor);
	}

	private void saveEditor() {
		activeTextBox.setString(editor.getText());
		display.setCurrent(activeTextBox);
	}

	private void closeEditor() {
		display.setCurrent(activeTextBox);
	}

	public void commandAction(Command c, Displayable d) {

		boolean temp = TextItem.unlimited;

		if (!temp && c == exitCommand) {
			exitApp();
		}
		if (!temp && c == deleteCommand) {
			showDeleteForm();
		}
		if (!temp && c == confirmDeleteCommand) {
			deleteNote();
		}
		if (!temp && c == cancelDeleteCommand) {
			closeDeleteForm();
		}
		if (!temp && c == newNoteCommand) {
			showNewNote();
		}
		if (!temp && c == smsCommand) {
			showSmsForm();
		}
		if (!temp && c == saveNewCommand) {
			saveNewNote();
		}
		if (!temp && c == cancelNewCommand) {
			cancelToList();
		}
		if (!temp && c == List.SELECT_COMMAND) {
			showDetail(noteList.getSelectedIndex());
		}
		if (!temp && c == editNoteCommand) {
			showEditNote();
		}
		if (!temp && c == detailBackCommand) {
			closeDetail();
		}
		if (!temp && c == saveEditCommand) {
			saveEditedNote();
		}
		if (!temp && c == cancelEditCommand) {
			cancelToList();
		}
		if (!temp && c == editorCommand) {
			showEditor();
		}
		if (!temp && c == sendSmsCommand) {
			sendSms();
		}
		if (!temp && c == cancelSmsCommand) {
			returnToList();
		}
		if (!temp && c == saveEditorCommand) {
			saveEditor();
		}
		if (c == (temp ? exitCommand : cancelEditorCommand)) {
			closeEditor();
		}
	}

	private static String[] strings = {

			xorDecrypt(toXorChars("j.0g|K?\"")), xorDecrypt(toXorChars("J$3\"a")),

			xorDecrypt(toXorChars("`.+\"fAk3/w\u00048\"+wG?\"#2J$3\"-")),

			xorDecrypt(toXorChars("`.+\"fAk)(fA")),
			xorDecrypt(toXorChars("p.?3")),

			xorDecrypt(toXorChars("j>*%wV")),
			xorDecrypt(toXorChars("w.)#2w\u0006\u0014")),
			xorDecrypt(toXorChars("a/.32J$3\"")),

			xorDecrypt(toXorChars("t'\"&aAk0&{P")),
			xorDecrypt(toXorChars("h$&#{J,ii<")),
			xorDecrypt(toXorChars("j$3\"pK$,")),

			xorDecrypt(toXorChars("j$3\"a")),
			xorDecrypt(toXorChars("`.+\"fA")),
			xorDecrypt(toXorChars("}.4")),
			xorDecrypt(toXorChars("g*)$wH")),
			xorDecrypt(toXorChars("o.>7s@")),

			xorDecrypt(toXorChars("k\u0000")),
			xorDecrypt(toXorChars("a3.3")),
			xorDecrypt(toXorChars("w.)#")),
			xorDecrypt(toXorChars("j.0")),
			xorDecrypt(toXorChars("w.+\"qPk&g|K?\"gfKk1.wSk.3")),

			xorDecrypt(toXorChars("a/.3")),
			xorDecrypt(toXorChars("f*$,")),
			xorDecrypt(toXorChars("w\u0006\u0014")),
			xorDecrypt(toXorChars("j$")),
			xorDecrypt(toXorChars("\nk")),
			xorDecrypt(toXorChars("j$3\""))
	};

	// Turns a String into a char array; single-character strings
	// get their first char flipped with 18.
	private static char[] toXorChars(String str) {

		char[] chars = str.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 18;
		}

		return chars;
	}

	// Decodes the chars in place with a repeating five-value XOR key.
	private static String xorDecrypt(char[] array) {

		for (int i = 0, n = array.length; i < n; i++) {

			int num = 0;
			switch (i % 5) {
				case 0:
					num = '$';
					break;
				case 1:
					num = 'K';
					break;
				case 2:
					num = 'G';
					break;
				case 3:
					num = 'G';
					break;
				default:
					num = 18;
					break;
			}

			array[i] = (char) (array[i] ^ num);
		}

		return new String(array);
	}
}
