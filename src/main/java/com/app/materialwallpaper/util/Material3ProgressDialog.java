/*
 * Builds a non-cancelable dialog in code that shows a two-line message above a horizontal progress
 * bar running from 0 to 100. The constructor stores the message and builds the views right away,
 * so setMessage and setProgress can update the live views directly. Each setter also stores its
 * value, and show() reapplies the stored message and progress before displaying. The window gets a
 * transparent background and is sized to wrap its content rather than fill the screen.
 */
package com.app.materialwallpaper.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.app.materialwallpaper.R;

public class Material3ProgressDialog extends AppCompatDialog {

    private CharSequence message;
    private ProgressBar progressBarHorizontal;
    private TextView textViewMessage;
    /**
     * Read by setupDialog when the bar is built, where it is still 0, and stored again by
     * setProgress so show() can reapply the latest value.
     */
    private int currentProgress = 0;

    public Material3ProgressDialog(Context context, CharSequence message) {
        super(context, R.style.CustomMaterialProgressDialogTheme);
        this.message = message;
        setupDialog();
    }

    private void setupDialog() {
        // Create the layout programmatically
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts 24dp to pixels; for example, a density of 2.0 gives 48 px of padding on every
        // side.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL); // Center content

        // TextView for message
        textViewMessage = new TextView(getContext());
        textViewMessage.setText(message);
        textViewMessage.setTextSize(16f);
        textViewMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewMessage.setMaxLines(2); // Limit lines for progress messages
        // With both the minimum and maximum set to 2 lines, the text height stays fixed, so the
        // dialog does not resize when a message changes between one and two lines.
        textViewMessage.setMinLines(2); // Ensure consistent height

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, 0, 0, (int) (12 * getContext().getResources().getDisplayMetrics().density)); // Space below text
        textViewMessage.setLayoutParams(tvParams);

        // Horizontal ProgressBar
        progressBarHorizontal = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBarHorizontal.setIndeterminate(false);
        // With a maximum of 100, progress values read as percentages; for example, setProgress(40)
        // fills 40% of the bar.
        progressBarHorizontal.setMax(100);
        progressBarHorizontal.setProgress(currentProgress);

        // Fixed width for the progress bar
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                (int) (200 * getContext().getResources().getDisplayMetrics().density), // Width: 200dp
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressBarHorizontal.setLayoutParams(pbParams);


        // Add views to layout
        linearLayout.addView(textViewMessage);
        linearLayout.addView(progressBarHorizontal);

        // Set the content view of the dialog
        setContentView(linearLayout);
        // The back button and outside touches cannot dismiss it, so the code that shows it must
        // call dismiss().
        setCancelable(false); // Not cancelable by the user

        // Ensure the dialog window has a transparent background
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Make the dialog wrap its content instead of filling the screen
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the existing window attributes first, so only the width and height change and
            // the theme's other window settings are kept.
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // Updates the visible text at once and keeps the value in the field that show() reapplies.
        if (textViewMessage != null) {
            textViewMessage.setText(message);
        }
    }

    // Method to update progress
    public void setProgress(int progress) {
        // Stored as well as applied, so a later show() restores this value.
        this.currentProgress = progress;
        if (progressBarHorizontal != null) {
            progressBarHorizontal.setProgress(progress);
        }
    }

    @Override
    public void show() {
        // Apply the latest message and progress before showing
        if (message != null && textViewMessage != null) {
            textViewMessage.setText(message);
        }
        if (progressBarHorizontal != null) {
            progressBarHorizontal.setProgress(currentProgress);
        }
        // Called only after the stored values are applied, so the dialog first appears with the
        // current message and progress.
        super.show();
    }
}
