package com.jaldafen.weather.forecast.widget.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.R;

import java.util.regex.Pattern;

/**
 * Keeps one dialog in a static field; every listener class closes whichever dialog was shown last.
 */
public class RatingDialogs {

    static Dialog dialog;

    /**
     * The editor is handed to the buttons. Only the rate and valid-submit paths commit it.
     */
    public static void showRatingDialog(Context context, SharedPreferences.Editor editor) {
        View ratingView = LayoutInflater.from(context).inflate(R.layout.five_star_rating, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingView.setLayoutParams(layoutParams);
        dialog = new Dialog(context, R.style.add_dialog);
        dialog.setContentView(ratingView);
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
        dialog.show();
        ImageButton nextTimeBtn = (ImageButton) ratingView.findViewById(R.id.next_time);
        nextTimeBtn.setOnClickListener(new DismissDialogListener());
        Button downBtn = (Button) ratingView.findViewById(R.id.five_complaint);
        downBtn.setOnClickListener(new ComplaintClickListener(editor, context));
        Button upBtn = (Button) ratingView.findViewById(R.id.five_star_button);
        upBtn.setOnClickListener(new RateClickListener(editor));
    }


    /**
     * Puts the feedback form into the dialog opened by showRatingDialog, which must have run first
     * or dialog is null.
     */
    static void showEmailDialog(String rating, final Context context, SharedPreferences.Editor editor) {
        View formView = LayoutInflater.from(context).inflate(R.layout.scan_result_rate_click, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText emailEdit = (EditText) formView.findViewById(R.id.email);
        EditText contentEdit = (EditText) formView.findViewById(R.id.content);
        // addContentView appends to the existing content instead of replacing it, so each call
        // lays another form over the rating view; the form's opaque background covers it.
        dialog.addContentView(formView, layoutParams);
        TextView submitText = (TextView) formView.findViewById(R.id.submit);
        submitText.setOnClickListener(new SubmitFeedbackListener(emailEdit, contentEdit, editor, context));
    }

    /**
     * A letter or digit, then at least one more, each optionally preceded by one of '-', '|', '_'
     * or '.', before '@'. Each character of that part can match only one way, so a long name that
     * fails is rejected at once. After that come dotted domain labels and an ending of two or
     * more letters. For example "a.b@x-y.com" matches. A null argument throws inside the try and
     * yields false.
     */
    static boolean isValidEmail(String email) {
        try {
            String str = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern pattern = Pattern.compile(str);
            return pattern.matcher(email).matches();
        } catch (Exception e) {
            return false;
        }
    }
}
