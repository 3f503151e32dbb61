package notebook;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EditorCanvas extends Canvas {

    /**
     * Set while a repeated key is being handled, so that it is not handled
     * again; cleared on every keyPressed()
     */
    boolean repeatGuard = false;

    boolean keypadShown = true;
    boolean redraw = true;

    Display display;

    /**
     * current text buffer of the editor
     */
    StringBuffer text;

    /**
     * buffer for temporarily stored visible part of text
     */
    StringBuffer visibleText; // last characters of text, visible on screen

    /**
     * buffer intended for efficient conversion of StringBuffer to String
     */
    char[] charBuffer = new char[50]; // for conversion StringBuffer->String

    // canvas-related values

    /**
     * width of the canvas
     */
    int width;

    /**
     * height of the canvas
     */
    int height;

    /**
     * font to be used for text input
     */
    Font font = null; // will be obtained and cached on initial paint

    // Back buffer values
    Image backBuffer = null;
    Graphics backGraphics = null;

    /**
     * number of current page of virtual keypad
     */
    int pageIndex = 0;

    /**
     * text editor mode; not used here
     */
    int mode = 0;

    /**
     * character capacity is equal to max number of characters that can be
     * contained in the text buffer
     */
    int capacity;

    /**
     * currently used keybuttons' map
     */
    char[][][] currentKeys;

    /**
     * currently used primary keybuttons' map
     */
    char[][][] baseKeys;

    /**
     * alternative (shift) keybuttons map corresponding to current primary map
     */
    char[][][] altKeys;

    // keypad maps: locale primary/alternative and default primary/alternative
    char[][][] localeKeys = {
        {{'а', 'б', 'в'}, {'г', 'д', 'е'}, {'ё', 'ж', 'з'}, {'и', 'й', 'к'}},
        {{'л', 'м', 'н'}, {'о', 'п', 'р'}, {'с', 'т', 'у'}, {'ф', 'х', 'ц'}},
        {{'ч', 'ш', 'щ'}, {'ъ', 'ы', 'ь'}, {'э', 'ю', 'я'}, {' ', '.', ','}},
        {{'?', '!', '\''}, {'"', '-', ':'}, {';', '(', ')'}, {'@', '&', '+'}},
        {{'=', '*', '%'}, {'#', '$', '_'}, {'<', '>', '['}, {']', '/', '№'}}};
    char[][][] localeAltKeys = {
        {{'А', 'Б', 'В'}, {'Г', 'Д', 'Е'}, {'Ё', 'Ж', 'З'}, {'И', 'Й', 'К'}},
        {{'Л', 'М', 'Н'}, {'О', 'П', 'Р'}, {'С', 'Т', 'У'}, {'Ф', 'Х', 'Ц'}},
        {{'Ч', 'Ш', 'Щ'}, {'Ъ', 'Ы', 'Ь'}, {'Э', 'Ю', 'Я'}, {' ', ':', ';'}},
        {{'=', '*', '%'}, {'#', '$', '_'}, {'<', '>', '['}, {']', '/', '№'}},
        {{'?', '!', '\''}, {'"', '-', ':'}, {';', '(', ')'}, {'@', '&', '+'}}};
    char[][][] defaultKeys = {
        {{'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'}, {'j', 'k', 'l'}},
        {{'m', 'n', 'o'}, {'p', 'q', 'r'}, {'s', 't', 'u'}, {'v', 'w', 'x'}},
        {{'y', 'z', ' '}, {'.', ',', '?'}, {'!', '\'', '"'}, {'-', ':', ';'}},
        {{'(', ')', '@'}, {'&', '/', '+'}, {'=', '*', '%'}, {'#', '$', '_'}},
        {{'<', '>', '['}, {']', '{', '}'}, {'~', '^', '|'}, {'\\', '`', '€'}}};
    char[][][] defaultAltKeys = {
        {{'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}},
        {{'M', 'N', 'O'}, {'P', 'Q', 'R'}, {'S', 'T', 'U'}, {'V', 'W', 'X'}},
        {{'Y', 'Z', ' '}, {':', ';', '¿'}, {'¡', '"', '\''}, {'_', '.', ','}},
        {{'<', '>', '['}, {']', '{', '}'}, {'~', '^', '|'}, {'\\', '`', '€'}},
        {{'(', ')', '@'}, {'&', '/', '+'}, {'=', '*', '%'}, {'#', '$', '_'}}};

    /** Number of editors created while TextItem.unlimited is set */
    public static int created = 0;

    // xor-encoded messages used by the overflow alert
    private static String[] messages = {
        xorToString(toXorChars("\u0015'Uo\u0016.;Uo\u00112oV:\u0014-")),
        xorToString(toXorChars("\u000f D*X':\\#"))};

    EditorCanvas(Display display, int chars, String text) {
        super();
        this.display = display;
        capacity = chars;
        this.text = new StringBuffer(capacity); // pre-allocate a full StringBuffer
        this.text.append(text);
        this.visibleText = new StringBuffer(50);

        updateLayout();

        if (TextItem.unlimited) {
            created++;
        }
    }

    void updateLayout() {
        width = getWidth();
        height = getHeight();

        baseKeys = defaultKeys;
        altKeys = defaultAltKeys;
        currentKeys = baseKeys;

        if (backGraphics == null || backBuffer == null)
        {
            backBuffer = Image.createImage(width, height);
            backGraphics = backBuffer.getGraphics();
        }

    }

    /**
     * Get current text from the editor
     */
    public String getText() {
        return text.toString();
    }

    /**
     * Set text to the editor
     */
    public void setText(String newText) {
        text.delete(0, capacity);
        text.append(newText);
    }

    /**
     * Returns width of given StringBuffer in pixels on current font
     */
    int measureWidth(StringBuffer buffer) {
        return font.stringWidth(buffer.toString());
    }

    // line height in pixels on current font
    int getLineHeight() {
        return font.getHeight();
    }

    /*
    This method provides rendering of the text editor as a whole.
     */
    public void paint(Graphics graphics) {

        // distances between corresponding pixels of two neighbouring buttons
        // on the keypad popup
        int bw; // --> width of one button (21 pixels)

        final int bh = 4; // --> height of the keypad is equal to (bh*lineHeight + bh + 1) - see below

        int keyMapX, // --> x position of keymap on the canvas buffer
                keyMapY; // --> y position of keymap on the canvas buffer

        if (font == null) {
            font = graphics.getFont();
        }

        final int lineHeight = getLineHeight();

        bw = 21; // width of a key button in pixels

        final int keyWidth = 3 * bw + 1; // width
        /** height of keys */
        final int keyHeight = bh * lineHeight + bh + 1;


        int dy = 1; // vertical offset of the keypad popup


        int textWidth;

        // Calculate starting position of keypad popup's upper-left corner
        keyMapX = (width - keyWidth) / 2;
        keyMapY = (height - keyHeight + lineHeight) / 2 + dy;
        if (keyMapY <= lineHeight + 2) {
            keyMapY = lineHeight + 2;
        }

        // Prepare to draw the text from the constant (right) position in a box
        textWidth = width - 4; // left and right borders + 1 horiz. pixel inside

        // we need to display the LAST (not 1st) characters of this.text
        // while taking the real width of the rendered text into account on variable-width fonts
        visibleText.delete(0, visibleText.length());


        // adding characters to the beginning of the visible part of text one by one
        // until exceeding the visible width
        int i = text.length() - 1;
        boolean done = false;

        do {
            // 1st: check length of the cropped (visible) part
            if (measureWidth(visibleText) < textWidth) {
                // can add left char, if available
                if (i >= 0) {
                    char ch = text.charAt(i--);
                    visibleText.insert(0, ch);
                } else {
                    done = true; // we are done - all characters contained in visibleText
                }

            } else {
                // too wide - remove the leftmost character
                visibleText.deleteCharAt(0);
                done = true; // we are done!
            }
        } while (!done);

        // prepare temporary high-speed rendering converter
        int textLength = visibleText.length();
        if (textLength > charBuffer.length) {
            charBuffer = new char[textLength];
        }
        visibleText.getChars(0, textLength, charBuffer, 0);
        String visibleString = new String(charBuffer, 0, textLength); // visible text for standard drawString()

        if (redraw) {
            backGraphics.setColor(0xffffff); //background of the screen
            backGraphics.fillRect(0, 0, width, height);
            //draw border
            backGraphics.setColor(0x00); //black
            backGraphics.drawRect(0, 0, width - 1, lineHeight + 2);
        }

        // if no popup is displayed - display current text immediately with high speed
        if (!keypadShown || redraw) {
            // blank the upper half
            backGraphics.setColor(0xffffff); //white
            backGraphics.fillRect(1, 1, width - 2, lineHeight + 1);

            // draw current editor text here
            backGraphics.setColor(0x00);


            //draw text
            backGraphics.drawString(visibleString, 2, 2, Graphics.LEFT | Graphics.TOP);
            int w = font.stringWidth(visibleString);
            backGraphics.setColor(0xff0000);
            backGraphics.drawLine(w + 2, 2, w + 2, lineHeight);
            backGraphics.setColor(0x00);

        }

        // if popup is displayed, display popup keypad
        if (keypadShown || redraw) {
            // Draw popup key buttons map
            // 1st: Draw background
            backGraphics.setColor(0xc0c0c0); // Lt. gray
            backGraphics.fillRect(keyMapX, keyMapY, keyWidth, keyHeight);

            // Draw popup borders
            backGraphics.setColor(0);
            backGraphics.drawRect(keyMapX, keyMapY, keyWidth, keyHeight);

            // next - draw the vertical and horisontal dividing lines
            for (int dx = 1; dx < 3; dx++) {
                backGraphics.drawLine(keyMapX + dx * bw, keyMapY, keyMapX + dx * bw, keyMapY + keyHeight);
            }

            for (int dy2 = 1; dy2 < 4; dy2++) {
                backGraphics.drawLine(keyMapX, keyMapY + dy2 * (lineHeight + 1), keyMapX + keyWidth, keyMapY + dy2 * (lineHeight + 1));
            }

            // fill all the key buttons with characters appropriate for the current mode
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {
                    backGraphics.drawChar(currentKeys[pageIndex][row][col], keyMapX + bw / 2 + col * bw + 1, keyMapY + row * (lineHeight + 1) + 2, Graphics.TOP | Graphics.HCENTER);

                }
            }
        }

        graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        redraw = true;
    } // end paint()

    void appendChar(char ch) {
        if (text.length() < capacity) {
            text.append(ch);

        } else {
            // show appropriate warning for this operation
            Alert overflowAlert = new Alert(EditorCanvas.messages[1], EditorCanvas.messages[0], null, AlertType.INFO);
            overflowAlert.setTimeout(1500);

            display.setCurrent(overflowAlert);
            repeatGuard = true; // nothing was appended, so holding the key replaces nothing
        }
    }

    void deleteLast() {
        int delpos = text.length();
        if (delpos > 0) {
            text = text.deleteCharAt(delpos - 1);

        }
    }

    public void handleKey(int code) {
        boolean barrier = TextItem.unlimited;

        keypadShown = true;
        redraw = false;

        if (!barrier) {
            switch (code) {
                case -11:
                    // cycle keypad pages forward; on wrap-around switch between primary and shift keys
                    if (pageIndex < 4) {
                        pageIndex++;
                    } else {
                        pageIndex = 0;
                        if (currentKeys == baseKeys) {
                            currentKeys = altKeys; // switch to shift keys
                        } else {
                            currentKeys = baseKeys; // switch to primary keys
                        }
                    }
                    break;

                case -12: // switch between the default and the locale key maps
                    boolean primaryShown = false; // whether the primary map is currently shown
                    if (currentKeys == baseKeys) {
                        primaryShown = true;
                    }

                    if (baseKeys == localeKeys) {
                        baseKeys = defaultKeys;
                        altKeys = defaultAltKeys;
                    } else {
                        baseKeys = localeKeys;
                        altKeys = localeAltKeys;
                    }
                    if (primaryShown) {
                        currentKeys = baseKeys;
                    } else {
                        currentKeys = altKeys;
                    }
                    break;

                case -1: // delete the last character
                    deleteLast();
                    redraw = true;
                    break;

                case -62: // next page
                    if (pageIndex < 4) {
                        pageIndex++;
                    } else {
                        pageIndex = 0;
                    }
                    break;

                case -61: // previous page
                    if (pageIndex > 0) {
                        pageIndex--;
                    } else {
                        pageIndex = 4;
                    }
                    break;

                case -60:
                case -59: // switch between primary and shift keys
                    if (currentKeys == baseKeys) {
                        currentKeys = altKeys; // switch to shift keys
                    } else {
                        currentKeys = baseKeys; // switch to primary keys
                    }
                    break;

                default:
                    // if a number key is pressed, append its character and hide the popup keypad
                    keypadShown = false;
                    if (code == KEY_NUM1) {
                        appendChar(currentKeys[pageIndex][0][0]);
                    } else if (code == KEY_NUM2) {
                        appendChar(currentKeys[pageIndex][0][1]);
                    } else if (code == KEY_NUM3) {
                        appendChar(currentKeys[pageIndex][0][2]);
                    } else if (code == KEY_NUM4) {
                        appendChar(currentKeys[pageIndex][1][0]);
                    } else if (code == KEY_NUM5) {
                        appendChar(currentKeys[pageIndex][1][1]);
                    } else if (code == KEY_NUM6) {
                        appendChar(currentKeys[pageIndex][1][2]);
                    } else if (code == KEY_NUM7) {
                        appendChar(currentKeys[pageIndex][2][0]);
                    } else if (code == KEY_NUM8) {
                        appendChar(currentKeys[pageIndex][2][1]);
                    } else if (code == KEY_NUM9) {
                        appendChar(currentKeys[pageIndex][2][2]);
                    } else if (code == KEY_STAR) {
                        appendChar(currentKeys[pageIndex][3][0]);
                    } else if (code == KEY_NUM0) {
                        appendChar(currentKeys[pageIndex][3][1]);
                    } else if (code == KEY_POUND) {
                        appendChar(currentKeys[pageIndex][3][2]);
                    } else {
                        keypadShown = true;
                    }
                    break;
            }
        } else if (code == KEY_NUM1) {
            appendChar(currentKeys[pageIndex][3][2]);
        }


        repaint();
    } // end handleKey

    /**
     * Handle pressed keys that are registered by the canvas; all processing
     * is done in handleKey().
     */
    public void keyPressed(int code) {
        repeatGuard = false;
        handleKey(code);
    }

    public void keyRepeated(int code) {

        if (repeatGuard == true) {
            return;
        } else {
            repeatGuard = true;
        }

        // navigation, shift and delete keys are handled as repeated presses
        if (code == -1 || code == -11 || code == -12
                || code <= -59 && code >= -62) {
            handleKey(code);
            repeatGuard = false;
        }

        // holding a number key replaces the appended character with the digit itself
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            deleteLast();
            appendChar((char) ('0' + (code - '0')));
        }
        if (code == Canvas.KEY_STAR) {
            deleteLast();
            appendChar('.');
        }
        if (code == Canvas.KEY_POUND) {
            deleteLast();
            appendChar(',');
        }


        repaint();
    }


    /**
     * Converts xor-obfuscated hidden text from String to char[]
     */
    private static char[] toXorChars(String str) {
        char[] xorChars = str.toCharArray();

        // special case for texts shorter than 2 characters
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 'x');
        }

        return xorChars;
    }

    /**
     * Decodes xor-obfuscated hidden text from char[] to String
     */
    private static String xorToString(char[] xorChars) {
        for (int i = 0, len = xorChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    xorChars[i] = (char) (xorChars[i] ^ 'A');
                    break;
                case 1:
                    xorChars[i] = (char) (xorChars[i] ^ 'O');
                    break;
                case 2:
                    xorChars[i] = (char) (xorChars[i] ^ '0');
                    break;
                case 3:
                    xorChars[i] = (char) (xorChars[i] ^ 'O');
                    break;
                default:
                    xorChars[i] = (char) (xorChars[i] ^ 'x');
                    break;
            }
        }
        return new String(xorChars);
    }



}
