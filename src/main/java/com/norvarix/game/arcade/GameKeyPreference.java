/*
 * A dialog preference that records one Android key code for a game control. The dialog prompts for
 * a key, and the first key it receives that is not MENU, HOME or POWER becomes the value and
 * closes the dialog as a confirmation. The positive button, retitled as clear, stores 0 instead.
 * oldValue holds the committed code and newValue the candidate: onDialogClosed persists the
 * candidate on a positive close and rolls it back otherwise. The summary shows a readable name for
 * the committed key.
 */
package com.norvarix.game.arcade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;

public class GameKeyPreference extends DialogPreference implements
        DialogInterface.OnKeyListener {
    private static final String LOG_TAG = "GameKeyPreference";
    private int newValue;
    private int oldValue;
    private Resources resources;

    public GameKeyPreference(Context context) {
        // Delegates with no attributes, so no XML default is read.
        this(context, null);
    }

    public GameKeyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        // Change the clear button title
        setPositiveButtonText(R.string.key_clear);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Registering this object as the key listener routes key presses in the dialog to onKey.
        builder.setMessage(R.string.press_key_prompt)
                .setOnKeyListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON1) {
            newValue = 0;
        }
        super.onClick(dialog, which);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            newValue = oldValue;
        } else {
            oldValue = newValue;
            persistInt(newValue);
            updateSummary();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        oldValue = restoreValue ? getPersistedInt(0) : (Integer) defaultValue;
        newValue = oldValue;
        updateSummary();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (!isKeyConfigurable(keyCode)) {
            return false;
        }
        newValue = keyCode;
        super.onClick(dialog, DialogInterface.BUTTON1);
        dialog.dismiss();
        return true;
    }

    private void updateSummary() {
        setSummary(getKeyName(newValue));
    }

    /**
     * Only MENU, HOME and POWER are refused; every other code can be bound.
     */
    private static boolean isKeyConfigurable(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_POWER:
            return false;
        default:
            return true;
        }
    }

    /**
     * Code 0 (KEYCODE_UNKNOWN) maps to the localised key_none string. Any code not listed maps to
     * key_unknown. All other names are fixed English text.
     */
    private String getKeyName(int keyCode) {
        String keyName;

        switch (keyCode) {
        case KeyEvent.KEYCODE_UNKNOWN:
            keyName = resources.getString(R.string.key_none);
            break;
        case KeyEvent.KEYCODE_BACK:
            keyName = "BACK";
            break;
        case KeyEvent.KEYCODE_CALL:
            keyName = "CALL";
            break;
        case KeyEvent.KEYCODE_0:
            keyName = "0";
            break;
        case KeyEvent.KEYCODE_1:
            keyName = "1";
            break;
        case KeyEvent.KEYCODE_2:
            keyName = "2";
            break;
        case KeyEvent.KEYCODE_3:
            keyName = "3";
            break;
        case KeyEvent.KEYCODE_4:
            keyName = "4";
            break;
        case KeyEvent.KEYCODE_5:
            keyName = "5";
            break;
        case KeyEvent.KEYCODE_6:
            keyName = "6";
            break;
        case KeyEvent.KEYCODE_7:
            keyName = "7";
            break;
        case KeyEvent.KEYCODE_8:
            keyName = "8";
            break;
        case KeyEvent.KEYCODE_9:
            keyName = "9";
            break;
        case KeyEvent.KEYCODE_STAR:
            keyName = "STAR";
            break;
        case KeyEvent.KEYCODE_POUND:
            keyName = "POUND";
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            keyName = "DPAD UP";
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            keyName = "DPAD DOWN";
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            keyName = "DPAD LEFT";
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            keyName = "DPAD RIGHT";
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            keyName = "DPAD CENTER";
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            keyName = "VOLUME UP";
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            keyName = "VOLUME DOWN";
            break;
        case KeyEvent.KEYCODE_POWER:
            keyName = "POWER";
            break;
        case KeyEvent.KEYCODE_SEARCH:
            keyName = "SEARCH";
            break;
        case KeyEvent.KEYCODE_A:
            keyName = "A";
            break;
        case KeyEvent.KEYCODE_B:
            keyName = "B";
            break;
        case KeyEvent.KEYCODE_C:
            keyName = "C";
            break;
        case KeyEvent.KEYCODE_D:
            keyName = "D";
            break;
        case KeyEvent.KEYCODE_E:
            keyName = "E";
            break;
        case KeyEvent.KEYCODE_F:
            keyName = "F";
            break;
        case KeyEvent.KEYCODE_G:
            keyName = "G";
            break;
        case KeyEvent.KEYCODE_H:
            keyName = "H";
            break;
        case KeyEvent.KEYCODE_I:
            keyName = "I";
            break;
        case KeyEvent.KEYCODE_J:
            keyName = "J";
            break;
        case KeyEvent.KEYCODE_K:
            keyName = "K";
            break;
        case KeyEvent.KEYCODE_L:
            keyName = "L";
            break;
        case KeyEvent.KEYCODE_M:
            keyName = "M";
            break;
        case KeyEvent.KEYCODE_N:
            keyName = "N";
            break;
        case KeyEvent.KEYCODE_O:
            keyName = "O";
            break;
        case KeyEvent.KEYCODE_P:
            keyName = "P";
            break;
        case KeyEvent.KEYCODE_Q:
            keyName = "Q";
            break;
        case KeyEvent.KEYCODE_R:
            keyName = "R";
            break;
        case KeyEvent.KEYCODE_S:
            keyName = "S";
            break;
        case KeyEvent.KEYCODE_T:
            keyName = "T";
            break;
        case KeyEvent.KEYCODE_U:
            keyName = "U";
            break;
        case KeyEvent.KEYCODE_V:
            keyName = "V";
            break;
        case KeyEvent.KEYCODE_W:
            keyName = "W";
            break;
        case KeyEvent.KEYCODE_X:
            keyName = "X";
            break;
        case KeyEvent.KEYCODE_Y:
            keyName = "Y";
            break;
        case KeyEvent.KEYCODE_Z:
            keyName = "Z";
            break;
        case KeyEvent.KEYCODE_COMMA:
            keyName = ",";
            break;
        case KeyEvent.KEYCODE_PERIOD:
            keyName = ".";
            break;
        case KeyEvent.KEYCODE_ALT_LEFT:
            keyName = "ALT (left)";
            break;
        case KeyEvent.KEYCODE_ALT_RIGHT:
            keyName = "ALT (right)";
            break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:
            keyName = "SHIFT (left)";
            break;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            keyName = "SHIFT (right)";
            break;
        case KeyEvent.KEYCODE_CAMERA:
            keyName = "CAMERA";
            break;
        case KeyEvent.KEYCODE_SPACE:
            keyName = "SPACE";
            break;
        case KeyEvent.KEYCODE_AT:
            keyName = "@";
            break;
        case KeyEvent.KEYCODE_FOCUS:
            keyName = "FOCUS";
            break;
        case KeyEvent.KEYCODE_ENTER:
            keyName = "ENTER";
            break;
        case KeyEvent.KEYCODE_DEL:
            keyName = "DEL";
            break;
        case KeyEvent.KEYCODE_CLEAR:
            keyName = "CLEAR";
            break;
        default:
            keyName = resources.getString(R.string.key_unknown);
            break;
        }

        return keyName;
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Workaround of softkeyboard
        Dialog dlg = getDialog();
        if (null != dlg) {
            dlg.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
