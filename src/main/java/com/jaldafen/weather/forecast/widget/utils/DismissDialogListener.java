/*
 * Closes the rating dialog held in RatingDialogs.dialog and leaves every preference unchanged.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

        RatingDialogs.dialog.dismiss();
        RatingDialogs.dialog.cancel();
    }
}
