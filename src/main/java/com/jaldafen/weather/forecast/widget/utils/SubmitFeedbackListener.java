package com.jaldafen.weather.forecast.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class SubmitFeedbackListener implements View.OnClickListener {
    private final EditText emailField;
    private final EditText contentField;
    private final SharedPreferences.Editor editor;
    private final Context context;

    SubmitFeedbackListener(EditText emailField, EditText contentField, SharedPreferences.Editor editor, Context context) {
        this.emailField = emailField;
        this.contentField = contentField;
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // Only the email pattern can reject the input here. An empty message still passes.
        if (RatingDialogs.isValidEmail(emailField.getText().toString()) && contentField.getText().toString() != null) {
            RatingDialogs.dialog.dismiss();
            RatingDialogs.dialog.cancel();


            // This commit also writes the "one" value staged by the complaint click.
            editor.putBoolean("flag", false);

            editor.commit();

        } else {
            // On rejection the dialog stays open so the user can correct the fields.
            Toast.makeText(context, "Please enter the correct information", Toast.LENGTH_LONG).show();
        }


    }
}
