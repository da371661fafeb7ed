/*
 * Hosts a text editor with a switchable on-screen keyboard: it fills an EditText with text passed
 * in the launching intent, lets the user pick one of several custom keyboard layouts or the system
 * keyboard, and returns the edited text as the activity result. The chosen index is stored through
 * AppUtils under languageSelectedPositionKey; onCreate either asks for it with showLanguageDialog
 * or restores it, and applySelectedLanguage turns it into a visible CustomKeyboardView plus
 * listeners. KeyboardActionHandler receives that view's key presses and edits the EditText.
 * onResume hides the keyboard view, and the touch listener set by applySelectedLanguage brings it
 * back on the next tap.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.customkeyboard.CustomKeyboardView;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.BooleanCallback;
import com.hd.fashion.ads.ClipboardHelper;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.mehndi.designs.all.types.R;

public class CustomKeyboardActivity extends AdActivity {

    private CustomKeyboardView keyboardView;
    private EditText editText;

    /**
     * Holds the layout most recently built by applySelectedLanguage; the handler's layout swaps go
     * straight to the view and do not update it.
     */
    public  Keyboard keyboard;
    private String tag = getClass().getSimpleName();

    /**
     * Uses the EditText's window token, so it only works after onCreate has assigned editText.
     */
    public  void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Stays empty when the intent carries no editor_text_arg extra.
     */
    private String initialText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_keyboard);
        if(getSupportActionBar()!=null)
        getSupportActionBar().hide();

        // Each link is checked in turn so a launch without extras leaves initialText empty instead
        // of throwing.
        if((getIntent()!=null)&&(getIntent().getExtras()!=null)
                &&(getIntent().getExtras().containsKey("editor_text_arg"))){
            initialText = getIntent().getExtras().getString("editor_text_arg");
        }

        editText = (EditText) findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getTypeface(getHostActivity()));
        // Lookup the KeyboardView
        keyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);
        try {
            editText.setText(initialText);
            // Moves the cursor to the end of the prefilled text; for "abc" the position is 3.
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from stealing the gesture while a finger is down on the
                // EditText and releases it on ACTION_UP; returning false lets the EditText still
                // handle the touch itself.
                if (v.getId() == R.id.meditText) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                return false;
            }
        });

        ImageView languageButton = (ImageView)findViewById(R.id.img_language_setting);
        languageButton.setOnClickListener(languageClickListener);
        ImageView pasteButton = (ImageView)findViewById(R.id.img_paste_clip_board);
        pasteButton.setOnClickListener(pasteClickListener);
        ImageView doneButton = (ImageView)findViewById(R.id.img_text_done);
        doneButton.setOnClickListener(doneClickListener);

        // A stored value of -1 means no language has been picked yet, so the user is asked first;
        // otherwise the saved index is read back and applied.
        if(AppUtils.getInt(getHostActivity(),AppConstants.languageSelectedPositionKey,-1)==-1){
           showLanguageDialog();
        }else{

            selectedLanguage = AppUtils.getInt(getHostActivity(),AppConstants.languageSelectedPositionKey,0);
            applySelectedLanguage();
        }

        // Ad loading runs only when a network is available; without one the editor works with no
        // ads.
        if(AppUtils.isNetworkAvailable(getHostActivity())){
            loadNativeOrBannerAd();
            processDirectAdIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the custom keyboard starts hidden even when a language
        // is restored, and reappears only when the EditText is tapped.
        keyboardView.setVisibility(View.GONE);
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The text goes back to the caller under the edit_text_path extra with RESULT_OK,
                // then the activity closes.
                String mText = editText.getText().toString();
                Logger.log(tag, "YouEditTextValue::" + editText.getText().toString());

                Intent returnIntent = new Intent();
                returnIntent.putExtra("edit_text_path", mText);
                setResult(RESULT_OK, returnIntent);
                finish();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };

    View.OnClickListener pasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                String mText = new ClipboardHelper().getClipboardText(getHostActivity());
                // A null or empty clipboard is ignored; otherwise the text is appended at the end,
                // not at the cursor, and the cursor follows it to the end.
                if((mText!=null)&&(mText.length()!=0)){
                    editText.append(mText);
                    int pos = editText.length();
                    Selection.setSelection(editText.getText(), pos);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The dialog opens whatever the callback reports; a false result first reruns
                // processDirectAdIfNeeded.
                showDirectAd(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if(!result)
                            processDirectAdIfNeeded();
                        showLanguageDialog();
                    }
                });
            }catch (Exception e){
                Logger.logError(e);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Leaving with back reports RESULT_CANCELED, so the caller gets no edited text.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Index of the chosen keyboard: 0 means the system soft keyboard, 1 to 6 each map to a custom
     * layout in applySelectedLanguage, and other values match no layout branch.
     */
    int selectedLanguage = 0;

    public  void showLanguageDialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setTitle(getString(R.string.select_dictionary));
            // The current selectedLanguage is pre-checked in the list, and picking an item
            // persists and applies it at once before closing the dialog.
            builder.setSingleChoiceItems(R.array.switchLangArr,selectedLanguage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is saved before the keyboard is rebuilt so that a failed script
                    // check inside applySelectedLanguage can overwrite it with 0.
                    selectedLanguage = which;
                    AppUtils.putInt(getHostActivity(), AppConstants.languageSelectedPositionKey,selectedLanguage);
                    applySelectedLanguage();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public  void applySelectedLanguage() {

        // Key previews are switched off before any layout is attached, for every index including
        // 0.
        keyboardView.setPreviewEnabled(false);
        if (selectedLanguage != 0) {
            // The system keyboard is hidden first so it does not cover or compete with the custom
            // keyboard view.
            hideSoftKeyboard(getHostActivity());
            if (selectedLanguage == 1) {
                keyboard = new Keyboard(getHostActivity(), R.xml.kbd_hin1);
                // slideInKeyboard must run before the view is made visible, because it animates
                // only while the view is still GONE; reversing the order would skip the animation.
                slideInKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);

            } else if (selectedLanguage == 2) {


                // The layout is used only when canDisplay accepts the sample text; otherwise the
                // user is told and the choice falls back to 0 and is saved.
                if (com.android.customkeyboard.KeyboardUtils.canDisplay(getHostActivity(), "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0")) {
                    keyboard = new Keyboard(getHostActivity(), R.xml.kbd_guj1);
                    slideInKeyboard();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    com.android.customkeyboard.KeyboardUtils.showMessage(getHostActivity(), getResources().getString(R.string.app_name), "Gujarati keyboard is not supported by your device");
                    selectedLanguage = 0;
                    AppUtils.putInt(getHostActivity(), AppConstants.languageSelectedPositionKey, selectedLanguage);


                    // In this fallback the keyboard field gets a layout that is never attached to
                    // the view, which stays hidden while the system keyboard is requested.
                    keyboard = new Keyboard(getHostActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //show the soft keyboard with an explicit request to show it
                    mgr.showSoftInput(editText, 0);
                    // Control still continues to the listener setup below, which installs the
                    // consuming touch listener; the first tap then finds the view GONE and reruns
                    // this method with index 0, reaching the system-keyboard branch.
                    editText.setOnTouchListener(null);
                }
            } else if (selectedLanguage == 3) {

                keyboard = new Keyboard(getHostActivity(), R.xml.kbd_mar1);
                slideInKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);

            } else if (selectedLanguage == 4) {

                keyboard = new Keyboard(getHostActivity(), R.xml.kbd_knd1);
                slideInKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);

            } else if (selectedLanguage == 5) {

                keyboard = new Keyboard(getHostActivity(), R.xml.kbd_tam1);
                slideInKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);

        }
            else if (selectedLanguage == 6) {

                // Same check and fallback as the index 2 case, with its own sample text, layout
                // and message.
                if (com.android.customkeyboard.KeyboardUtils.canDisplay(getHostActivity(), "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 \u0a26\u0a47")) {
                    keyboard = new Keyboard(getHostActivity(), R.xml.kbd_punj1);
                    slideInKeyboard();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);

                } else {
                    com.android.customkeyboard.KeyboardUtils.showMessage(getHostActivity(), getResources().getString(R.string.app_name), "Punjabi keyboard is not supported by your device");
                    selectedLanguage = 0;
                    AppUtils.putInt(getHostActivity(), AppConstants.languageSelectedPositionKey, selectedLanguage);
                    keyboard = new Keyboard(getHostActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);

                    // Get the InputMethodManager

                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // show the soft keyboard with an explicit request to show it
                    mgr.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);

                }
            }
            //This class handles the custom keys onListener for the Keyboard
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getHostActivity(), editText, keyboardView));
            // This listener replaces the scroll-aware one set in onCreate and consumes every touch
            // by returning true, so the EditText never opens the system keyboard while a custom
            // layout is active. It reruns keyboard setup only while the keyboard is hidden (after
            // onResume), so a tap keeps the sheet in use.
            editText.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    if (keyboardView.getVisibility() == View.GONE)
                        applySelectedLanguage();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Layout layout = ((EditText) v).getLayout();
                            // Scroll offsets are added so a tap maps to the right line and
                            // character even when the text is scrolled.
                            float x = event.getX() + editText.getScrollX();
                            int line = layout.getLineForVertical((int) (event.getY() + editText.getScrollY()));
                            int offset = layout.getOffsetForHorizontal(line, x);

                            // Maps the touch point to a character offset by hand because the
                            // consumed touch skips the EditText's own cursor placement; a tap at
                            // offset 0 leaves the selection as it was.
                            if (offset > 0) {
                                editText.setSelection(offset);
                            }
                            editText.setCursorVisible(true);
                            break;

                    }

                    return true;
                }
            });

        } else {
            // Index 0 uses the system keyboard: the custom view is hidden, the soft input is
            // requested, and the touch listener is cleared so the EditText behaves normally.
            keyboardView.setVisibility(View.GONE);
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // show the soft keyboard with an explicit request to show it
            mgr.showSoftInput(editText, 0);
            editText.setOnTouchListener(null);

        }
    }

    private void slideInKeyboard() {
        // Only a hidden view is animated, so reapplying a layout while the keyboard is already
        // showing swaps it without replaying the slide.
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_from_bottom);
            keyboardView.showWithAnimation(animation);
        }
    }

    /**
     * This class handles all the keys/listeners onListener for keyboard
     */
    private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
        /**
         * Copies of the outer activity's references, passed in when applySelectedLanguage attaches
         * the handler.
         */
        private Activity activity;
        EditText editText;
        CustomKeyboardView keyboardView;

        KeyboardActionHandler(Activity a, EditText meditText, CustomKeyboardView custom) {
            activity = a;
            editText = meditText;
            keyboardView = custom;

        }

        @Override
        public void onRelease(int key) {
        }

        @Override
        public void onPress(int key) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            switch (primaryCode) {

                // Enter and delete are sent as a synthetic ACTION_DOWN key event through the
                // activity so the focused EditText handles them like a hardware key; only the down
                // event is dispatched.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DEL:
                    long eventTime = System.currentTimeMillis();
                    KeyEvent event = new KeyEvent(eventTime, eventTime,
                            KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);
                    break;
                // Each negative code listed here replaces the current layout with a freshly parsed
                // one from the matching XML resource; codes not listed fall through with no
                // effect.
                case -107:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));


                    break;
                case -106:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));

                    break;
                 case-109:
                      keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));

                      break;


                case-108   :
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));


                    break;

                case-111   :
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));


                    break;

                case -110:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));

                    break;
                case -113:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));


                    break;
                case -112:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));


                    break;

                case -115:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));


                    break;

                case -114:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));

                    break;
                case -117:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));


                    break;

                case -116:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));

                    break;

            }

        }

        @Override
        public void onText(CharSequence text) {

            // Inserts at the selection end and rebuilds the whole text; with "abcd", the cursor at
            // 2 and text "xy", the result is "abxycd" with the cursor at 4.
            int pos = editText.getSelectionEnd();

            String textA = editText.getText().toString().substring(0, pos);
            String textB = editText.getText().toString().substring(pos);

            // Setting the full text resets the selection, which is why the cursor is placed again
            // afterwards.
            editText.setText(textA + text + textB);
            // place the cursor after the inserted text
            editText.setSelection(pos + text.length());
        }

        /**
         * Swipe gestures are ignored; only key presses and text keys change the editor.
         */
        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }

}
