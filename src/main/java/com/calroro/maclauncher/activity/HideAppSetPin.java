/*
 * Lets the user create or change the app PIN stored through AppPrefs, in the mode given by the
 * "isSetPin" intent extra. The done button tests the fields for that mode. On success,
 * setOrUpdatePin saves the new PIN and closes the screen. Otherwise checkPinValidation marks an
 * empty field and toasts the reason.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

public class HideAppSetPin extends Activity {
    private EditText et_enter_old_pin, et_enter_pin, et_confirm_pin;
    /**
     * True when creating a PIN, false when changing one. It is set once in onCreate and read by
     * the done handler and both helpers.
     */
    private boolean isSetPin;

    /**
     * The else-if chain marks only the first empty field; the old-pin field counts only in change
     * mode, where it is shown. One toast is then always shown, chosen by mode and by whether the
     * old pin matches the stored one.
     */
    private void checkPinValidation() {
        if (!isSetPin && et_enter_old_pin.getText().toString().isEmpty()) {
            et_enter_old_pin.setError("Empty");
        } else if (et_enter_pin.getText().toString().isEmpty()) {
            et_enter_pin.setError("Empty");
        } else if (et_confirm_pin.getText().toString().isEmpty()) {
            et_confirm_pin.setError("Empty");
        }

        if (isSetPin) {
            Toast.makeText(HideAppSetPin.this, "Pin doesn't match", Toast.LENGTH_SHORT).show();
        } else if (!et_enter_old_pin.getText().toString().equals(AppPrefs.getAppPin(HideAppSetPin.this))) {
            Toast.makeText(HideAppSetPin.this, "Incorrect old Pin", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HideAppSetPin.this, "New Pin doesn't match", Toast.LENGTH_SHORT).show();
        }
    }

    private void setOrUpdatePin() {
        // Saves the new-PIN field, which the caller has already checked to be non-empty and equal
        // to the confirm field.
        AppPrefs.setAppPin(HideAppSetPin.this, et_enter_pin.getText().toString());
        if (isSetPin) {
            Toast.makeText(HideAppSetPin.this, "App pin created successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HideAppSetPin.this, "App pin updated successfully", Toast.LENGTH_SHORT).show();
        }
        // The left-slide animation is set right after finish so it applies to this exit.
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_app_set_pin_layout);
        // A missing extra defaults to true, so a plain launch opens in create mode.
        isSetPin = getIntent().getBooleanExtra("isSetPin", true);
        et_enter_pin = findViewById(R.id.et_enter_pin);
        et_confirm_pin = findViewById(R.id.et_confirm_pin);
        et_enter_old_pin = findViewById(R.id.et_enter_old_pin);
        TextView tv_old_pin = findViewById(R.id.tv_old_pin);
        TextView tv_title = findViewById(R.id.tv_title);
        // The old-PIN label and field are made visible only in change mode. In create mode they
        // keep their layout visibility and are never checked.
        if (!isSetPin) {
            tv_title.setText(getString(R.string.change_pin));
            tv_old_pin.setVisibility(View.VISIBLE);
            et_enter_old_pin.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText(getString(R.string.set_pin));
        }

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create mode needs both new fields non-empty and equal to each other.
                if (isSetPin) {
                    // set pin
                    if (!et_enter_pin.getText().toString().isEmpty() && !et_confirm_pin.getText().toString().isEmpty()
                            && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        setOrUpdatePin();
                    } else {
                        checkPinValidation();
                    }
                } else {
                    // change pin
                    if (!et_enter_old_pin.getText().toString().isEmpty() && !et_enter_pin.getText().toString().isEmpty()
                            && !et_confirm_pin.getText().toString().isEmpty() && et_enter_old_pin.getText().toString().equals(AppPrefs.getAppPin(HideAppSetPin.this))
                            && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        // Reached only when all three fields are filled, the old PIN equals
                        // AppPrefs.getAppPin, and the two new entries are equal.
                        setOrUpdatePin();
                    } else {
                        // Example: the stored PIN is 1234 and the fields hold 1234, 5678 and 5679.
                        // Only the last test fails, so no field is marked and the toast reads "New
                        // Pin doesn't match".
                        checkPinValidation();
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
    }
}
