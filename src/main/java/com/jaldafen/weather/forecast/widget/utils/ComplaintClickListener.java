/*
 * Handles the rating dialog's complaint button. It marks "one" as true on the editor shared with
 * the other dialog listeners, then adds the feedback form to the open dialog through
 * RatingDialogs.showEmailDialog.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class ComplaintClickListener implements View.OnClickListener {
    private final SharedPreferences.Editor editor;
    private final Context context;

    ComplaintClickListener(SharedPreferences.Editor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Left uncommitted here; it is written only when a later commit on the same editor runs,
        // such as the one in SubmitFeedbackListener.
        editor.putBoolean("one", true);

        RatingDialogs.showEmailDialog("bad", context, editor);
    }
}
