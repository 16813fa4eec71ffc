/*
 * Shows a bottom sheet holding a message, styled for the current theme, and dismisses it on
 * request. Each call to showProgressDialog builds a new dialog and overwrites the field, so
 * hideProgressDialog only reaches the most recent one.
 */
package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetProgressHelper {

    // BottomSheet Dialog Progress
    private BottomSheetDialog mBottomSheetDialogProgress;
    Activity activity;
    SharedPref sharedPref;

    public BottomSheetProgressHelper(Activity activity) {

        this.activity = activity;
        this.sharedPref = new SharedPref(this.activity);
    }

    // BottomSheet Dialog For Progress
    public void showProgressDialog(String msg) {
        // The message text is applied to the inflated view before that view becomes the dialog's
        // content.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        FrameLayout bottomSheet = view.findViewById(R.id.bottom_sheet_progress);

        TextView progress_bar_message = view.findViewById(R.id.progress_bar_message);
        progress_bar_message.setText(msg);

        // change background bottom sheet based on theme
        if (sharedPref.getIsDarkTheme()) {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_dark));
        } else {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_light));
        }

        // The dialog style follows the same theme flag as the background set above.
        if (sharedPref.getIsDarkTheme()) {
            mBottomSheetDialogProgress = new BottomSheetDialog(activity, R.style.SheetDialogDark);
        } else {
            mBottomSheetDialogProgress = new BottomSheetDialog(activity, R.style.SheetDialogDetailLight);
        }
        mBottomSheetDialogProgress.setContentView(view);

        // Display bottom sheet
        mBottomSheetDialogProgress.show();
    }

    /**
     * Does nothing if no sheet was ever shown or the latest one is already closed; the field is
     * never cleared, so repeated calls stay no-ops.
     */
    public void hideProgressDialog() {
        if (mBottomSheetDialogProgress != null && mBottomSheetDialogProgress.isShowing()) {
            mBottomSheetDialogProgress.dismiss();
        }
    }
}
