package com.jaldafen.weather.forecast.widget.utils;

import android.content.SharedPreferences;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
    private final SharedPreferences.Editor editor;

    RateClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }
    @Override
    public void onClick(View v) {

        RatingDialogs.dialog.dismiss();
        RatingDialogs.dialog.cancel();


        // The commit below persists "flag" together with anything staged earlier on this editor.
        editor.putBoolean("flag", false);

        editor.commit();
    }
}
