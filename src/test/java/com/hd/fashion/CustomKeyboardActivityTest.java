/*
 * Drives CustomKeyboardActivity with real touch events. start launches it with optional text in
 * editor_text_arg, tapText presses the EditText at a character offset, and tapKey presses the
 * centre of an on-screen key. The chosen language is stored under languageSelectedPositionKey
 * through AppUtils; with nothing stored, the first start opens a picker with seven entries.
 * Positions 1 to 6 map to the pairs of keyboard XML sheets in SHEETS, and assertSheet identifies a
 * sheet by its key labels joined in order. The last test pastes the clipboard and checks that Done
 * returns the edited text.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.android.customkeyboard.CustomKeyboardView;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The text editor as the photo editor and the shayari dialog open it. */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardActivityTest {

    /**
     * Row language-1 holds the first and second sheets for stored positions 1 to 6; position 0 has
     * no row here.
     */
    private static final int[][] SHEETS = {
            {R.xml.kbd_hin1, R.xml.kbd_hin2}, {R.xml.kbd_guj1, R.xml.kbd_guj2}, {R.xml.kbd_mar1, R.xml.kbd_mar2},
            {R.xml.kbd_knd1, R.xml.kbd_knd2}, {R.xml.kbd_tam1, R.xml.kbd_tam2}, {R.xml.kbd_punj1, R.xml.kbd_punj2}};

    /**
     * Robolectric gives each test a fresh application, so each test starts with no stored
     * language.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseOpensThePickerAndTheChoiceIsKept() {
        // Nothing is stored yet, so this start opens the language picker.
        CustomKeyboardActivity first = start(null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, picker.getListView().getAdapter().getCount());
        // Item 1 stores position 1, and the keyboard shows the first sheet of SHEETS row 0.
        shadowOf(picker).clickOnItem(1);
        assertEquals(1, AppUtils.getInt(context, AppConstants.languageSelectedPositionKey, -1));
        assertSheet(R.xml.kbd_hin1, keyboard(first));

        // Clears the recorded dialog, so the null check below proves that the second start opened
        // no picker.
        ShadowAlertDialog.reset();
        CustomKeyboardActivity next = start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a stored language the keyboard stays GONE until the text field is touched.
        assertEquals(View.GONE, keyboard(next).getVisibility());
        tapText(next, 0);
        assertEquals(View.VISIBLE, keyboard(next).getVisibility());
        assertSheet(R.xml.kbd_hin1, keyboard(next));
    }

    @Test
    public void keysTypeAtTheTappedCursorAndEnterAndDeleteWork() {
        AppUtils.putInt(context, AppConstants.languageSelectedPositionKey, 1);
        CustomKeyboardActivity activity = start("abcd");
        EditText text = activity.findViewById(R.id.meditText);
        // Given text starts with the cursor after its last character, which is offset 4 in abcd.
        assertEquals(4, text.getSelectionEnd());
        tapText(activity, 2);
        assertEquals(2, text.getSelectionEnd());

        CustomKeyboardView keys = keyboard(activity);
        // The key types at the cursor: ab|cd becomes abख|cd, and the cursor moves to 3.
        tapKey(keys, key(keys, "ख"));
        assertEquals("abखcd", text.getText().toString());
        assertEquals(3, text.getSelectionEnd());
        // The key with code 66 puts a line break at the cursor, after ख.
        tapKey(keys, code(keys, 66));
        assertEquals("abख\ncd", text.getText().toString());
        // Each press of code 67 removes the character before the cursor, first the line break and
        // then ख, which gives abcd again.
        tapKey(keys, code(keys, 67));
        tapKey(keys, code(keys, 67));
        assertEquals("abcd", text.getText().toString());
    }

    @Test
    public void switchKeysMoveBetweenTheTwoSheetsOfEveryLanguage() {
        // Every position with two sheets is tried, each in a freshly started activity.
        for (int language = 1; language <= 6; language++) {
            AppUtils.putInt(context, AppConstants.languageSelectedPositionKey, language);
            CustomKeyboardActivity activity = start("ab");
            // The first tap shows the keyboard, which assertSheet needs to be visible.
            tapText(activity, 1);
            CustomKeyboardView keys = keyboard(activity);
            assertSheet(SHEETS[language - 1][0], keys);
            // The switch key is looked up again on each sheet, because each sheet has its own
            // keys.
            tapKey(keys, switchKey(keys));
            assertSheet(SHEETS[language - 1][1], keys);
            // a tap in the text moves the cursor and keeps the sheet
            tapText(activity, 2);
            assertSheet(SHEETS[language - 1][1], keys);
            tapKey(keys, switchKey(keys));
            assertSheet(SHEETS[language - 1][0], keys);
        }
    }

    @Test
    public void startsFromTheGivenTextPastesTheClipboardAndDoneReturnsTheText() {
        AppUtils.putInt(context, AppConstants.languageSelectedPositionKey, 0);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", " मेहंदी"));
        // The clipboard text begins with a space, so pasting it after Love gives "Love मेहंदी".
        CustomKeyboardActivity activity = start("Love");
        // Position 0 opens no picker, and the keyboard still starts hidden.
        assertEquals(View.GONE, keyboard(activity).getVisibility());
        activity.findViewById(R.id.img_paste_clip_board).performClick();
        activity.findViewById(R.id.img_text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Love मेहंदी", shadowOf(activity).getResultIntent().getStringExtra("edit_text_path"));
    }

    private CustomKeyboardActivity start(String text) {
        Intent intent = new Intent(context, CustomKeyboardActivity.class);
        // Leaving the extra out covers a start with no text.
        if (text != null) {
            intent.putExtra("editor_text_arg", text);
        }
        // setup() takes the activity to resumed, so its dialogs and layout exist before the test
        // looks at them.
        return Robolectric.buildActivity(CustomKeyboardActivity.class, intent).setup().get();
    }

    private static CustomKeyboardView keyboard(Activity activity) {
        return activity.findViewById(R.id.keyboardView);
    }

    private void assertSheet(int xml, CustomKeyboardView view) {
        // Passes only if the keyboard is visible and its labels, joined in order, equal those of a
        // fresh Keyboard inflated from xml; a null label appends "null" on both sides alike.
        assertEquals(View.VISIBLE, view.getVisibility());
        StringBuilder expected = new StringBuilder(), shown = new StringBuilder();
        for (Keyboard.Key key : new Keyboard(context, xml).getKeys()) expected.append(key.label);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) shown.append(key.label);
        assertEquals(expected.toString(), shown.toString());
    }

    private static Keyboard.Key key(CustomKeyboardView view, String label) {
        // contentEquals compares against the CharSequence label, and the first matching key is
        // returned.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) if (label.contentEquals(key.label)) return key;
        throw new AssertionError("no key " + label);
    }

    private static Keyboard.Key code(CustomKeyboardView view, int code) {
        // Only the first entry of each key's codes array is compared.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) if (key.codes[0] == code) return key;
        throw new AssertionError("no key " + code);
    }

    private static Keyboard.Key switchKey(CustomKeyboardView view) {
        // The first key whose primary code is -106 or less is taken as the sheet switch.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) if (key.codes[0] <= -106) return key;
        throw new AssertionError("no switch key");
    }

    private static void tapKey(CustomKeyboardView view, Keyboard.Key key) {
        // Key positions are relative to the keyboard content, so the view's padding is added to
        // reach the key's centre in view coordinates.
        tap(view, key.x + key.width / 2f + view.getPaddingLeft(), key.y + key.height / 2f + view.getPaddingTop());
    }

    /** A finger on the boundary before the character at offset. */
    private static void tapText(Activity activity, int offset) {
        EditText text = activity.findViewById(R.id.meditText);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // getPrimaryHorizontal gives the caret x at the offset; adding the total padding and
        // subtracting the scroll turns layout positions into view positions, and y is the middle
        // of that line.
        tap(text, layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() - text.getScrollX(),
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY());
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, sharing one down time and 50 ms apart, read as one
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
