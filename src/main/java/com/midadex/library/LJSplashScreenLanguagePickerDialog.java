/*
 * Shows a dialog that cannot be cancelled, holding a spinner of language names and an OK button,
 * in a dark or light layout chosen at construction. getSelectedLanguageCode maps the spinner
 * position into a second string array of codes. The names and codes arrays must therefore list
 * languages in the same order, and the codes array must be at least as long as the names array.
 */
package com.midadex.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.midadex.R;

class LJSplashScreenLanguagePickerDialog extends Dialog {
    private static final float DEFAULT_TEXT_SIZE = 12;

    boolean bDarkTheme = true;
    private Button cOKButton;
    private Spinner cLanguagePDL;

    public LJSplashScreenLanguagePickerDialog(Context context, boolean _bDarkTheme) {
        super(context);
        bDarkTheme = _bDarkTheme;
    }

    // Prevent the back button from cancelling the dialog.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bDarkTheme ? R.layout.language_picker_darktheme : R.layout.language_picker);

        // The dialog can't be cancelled; a language must be picked
        setCancelable(false);

        // Read the language choices and populate the dialog.
        final String[] SELECTABLE_LANGS = this.getContext().getResources().getStringArray(R.array.arrLanguageNames);
        ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this.getContext(), bDarkTheme ? R.layout.nch_spinner_darktheme : R.layout.nch_spinner,
                SELECTABLE_LANGS);
        langAdapter.setDropDownViewResource(bDarkTheme ? R.layout.nch_spinner_darktheme : R.layout.nch_spinner);
        cLanguagePDL = findViewById(R.id.idLanguagePickerPDL);
        cLanguagePDL.setAdapter(langAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cLanguagePDL.setDefaultFocusHighlightEnabled(true);
        }

        cLanguagePDL.setSelection(0);

        cOKButton = findViewById(R.id.idLanguagePickerOKBtn);
        // The float overload takes scaled pixels, so this is 12 sp.
        cOKButton.setTextSize(DEFAULT_TEXT_SIZE);
    }

    public String getSelectedLanguageCode() {
        String[] SELECTABLE_LANG_CODES = this.getContext().getResources().getStringArray(R.array.arrLanguageCodes);
        // Valid only after onCreate has found the spinner.
        int selectedPosition = cLanguagePDL.getSelectedItemPosition();

        return SELECTABLE_LANG_CODES[selectedPosition];
    }
}
