/*
 * Fills the dialog body with one radio button per entry of LANGUAGES, each tagged with its
 * language code, and checks the first entry from the start. Confirm reads the tag of the checked
 * button and passes that code to the listener; cancel passes only the dialog. With no listener
 * set, either button just dismisses the dialog through answer.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsaza.sackit.R;

/**
 * Choice of the speaker's voice-prompt language; the listener gets the chosen language code and
 * dismisses the dialog.
 */
public class ChooseLanguageDialog extends ButtonDialog {

    public interface ChooseLanguageListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String language);
    }

    /** Language codes as the speaker spells them, with their names. */
    private static final String[][] LANGUAGES = {
            {"en_us", "English"}, {"zh_cn", "Chinese"}, {"ja_jp", "Japanese"}, {"Ger_de", "German"},
            {"spanish", "Spanish"}, {"french", "French"}, {"portuguese", "Portuguese"}, {"italian", "Italian"}};

    private final RadioGroup group;
    private ChooseLanguageListener listener;

    public ChooseLanguageDialog(Context context) {
        super(context, 0);
        group = new RadioGroup(context);
        group.setId(R.id.dlg_list);
        for (String[] language : LANGUAGES) {
            RadioButton button = new RadioButton(context);
            button.setText(language[1]);
            button.setTag(language[0]);
            group.addView(button);
        }
        body.addView(group);
        // Checking English here gives confirm a checked button to read even if the caller never
        // sets a language.
        setCurrentLanguage(LANGUAGES[0][0]);
    }

    /** Checks the language with this code, in any letter case. */
    public void setCurrentLanguage(String code) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // A code that matches no entry checks nothing, so the earlier choice stays checked;
            // checking a button unchecks the group's other buttons.
            if (((String) button.getTag()).equalsIgnoreCase(code)) {
                button.setChecked(true);
            }
        }
    }

    public void setListener(ChooseLanguageListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirmClick() {
        // The code is read when the button is clicked, before answer runs, so it is looked up even
        // when no listener is set.
        String code = (String) group.findViewById(group.getCheckedRadioButtonId()).getTag();
        answer(listener, () -> listener.onConfirm(this, code));
    }

    @Override
    void onCancelClick() {
        // Uses this dialog's own listener; this class never sets the inherited clickListener, so
        // the base version would only dismiss.
        answer(listener, () -> listener.onCancel(this));
    }
}
