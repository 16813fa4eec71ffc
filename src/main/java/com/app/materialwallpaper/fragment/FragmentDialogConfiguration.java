/*
 * Shows a dialog where the user picks how often the wallpaper changes and which screen it applies
 * to, then starts the rotation. onCreate picks a dark or light dialog theme from a stored
 * preference. onCreateView inflates the layout, loads two matching resource arrays and wires the
 * slider and buttons. The slider writes the chosen minutes into a field that the start button
 * later passes, with a WallpaperManager target flag, to AutoChangeWallpaperHelper.
 */
package com.app.materialwallpaper.fragment;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.helper.AutoChangeWallpaperHelper;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

public class FragmentDialogConfiguration extends DialogFragment {

    SharedPref sharedPref;

    private Slider intervalSlider;
    private TextView intervalTextView;
    private RadioGroup radioGroupTarget;
    private RadioButton rbHome, rbLock, rbBoth;
    private Button btnStart, btnCancel;

    private String[] durationOptions;
    /**
     * Read alongside durationOptions: the same index gives a label there and its minutes here.
     */
    private int[] durationValues;
    /**
     * Changes only when the slider listener fires, so if the slider is never moved the start
     * button sends this initial value.
     */
    private long selectedIntervalMinutes = 15;

    public static FragmentDialogConfiguration newInstance() {
        return new FragmentDialogConfiguration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read here because setStyle only takes effect when called before the dialog
        // is created.
        sharedPref = new SharedPref(requireContext());
        if (sharedPref.getIsDarkTheme()) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_configuration, container, false);
        getDialog().setTitle(getString(R.string.title_auto_change_wallpaper));

        // Initialize Views
        intervalSlider = v.findViewById(R.id.intervalSeekBar);
        intervalTextView = v.findViewById(R.id.intervalTextView);

        radioGroupTarget = v.findViewById(R.id.radioGroupTarget);
        rbHome = v.findViewById(R.id.rb_home);
        rbLock = v.findViewById(R.id.rb_lock);
        rbBoth = v.findViewById(R.id.rb_both);

        btnStart = v.findViewById(R.id.btn_start_rotation);
        btnCancel = v.findViewById(R.id.btn_cancel_dialog);

        Resources res = getResources();
        durationOptions = res.getStringArray(R.array.duration_options);
        durationValues = res.getIntArray(R.array.duration_values);

        setupSeekBar();
        setupButtons();

        return v;
    }

    private void setupSeekBar() {
        final float minValue = 0;
        // The range runs over array indexes, so with five options the slider spans 0 to 4 and each
        // step lands on one entry.
        final float maxValue = durationOptions.length - 1;

        intervalSlider.setValueFrom(minValue);
        intervalSlider.setValueTo(maxValue);
        intervalSlider.setStepSize(1);
        intervalSlider.setValue(minValue);
        intervalSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        intervalSlider.setTickVisible(true);

        intervalTextView.setText(durationOptions[0]);

        intervalSlider.addOnChangeListener((slider, value, fromUser) -> {
            // The step size of 1 keeps the value a whole number, so the cast gives an exact index;
            // durationValues must be at least as long as durationOptions for the second lookup.
            int index = (int) value;
            if (index < durationOptions.length) {
                intervalTextView.setText(durationOptions[index]);
                selectedIntervalMinutes = durationValues[index];
            }
        });
    }

    private void setupButtons() {
        btnCancel.setOnClickListener(v -> dismiss());

        // Below API level N the lock and both choices are hidden and home is preselected; on newer
        // versions both is preselected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            rbLock.setVisibility(View.GONE);
            rbBoth.setVisibility(View.GONE);
            rbHome.setChecked(true);
        }else {
            rbBoth.setChecked(true);
        }

        btnStart.setOnClickListener(v -> {
            int selectedId = radioGroupTarget.getCheckedRadioButtonId();
            // NO_ID means no radio button in the group is checked, so nothing is started.
            if (selectedId == View.NO_ID) {
                Toast.makeText(requireContext(),
                        getString(R.string.msg_please_select_an_option), Toast.LENGTH_SHORT).show();
                return;
            }
            int target;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (selectedId == R.id.rb_lock) target = WallpaperManager.FLAG_LOCK;
                else if (selectedId == R.id.rb_both) target = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                else target = WallpaperManager.FLAG_SYSTEM;
            } else {
                // Before API level N every choice falls back to FLAG_SYSTEM, with a warning if
                // lock or both was checked.
                if (selectedId == R.id.rb_lock || selectedId == R.id.rb_both) {
                    Toast.makeText(requireContext(), "Lock screen wallpaper not supported on this Android version.", Toast.LENGTH_SHORT).show();
                }
                target = WallpaperManager.FLAG_SYSTEM;
            }

            AutoChangeWallpaperHelper.startImmediatelyAndRepeat(
                    requireContext(), selectedIntervalMinutes, target);

            // The dialog closes only after the rotation request has been handed to the helper.
            dismiss();
        });
    }
}
