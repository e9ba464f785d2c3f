/*
 * Shows a grid of colors from the colors string array, and a button that resets the taskbar and
 * start-menu colors in the default shared preferences. Every exit slides out with the left
 * animations.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.ColorsAdapter;

public class ColorsActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colors_activity_layout);
        // One editor is created here and reused by the default-color click handler, which writes
        // all its keys and applies them together.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });

        findViewById(R.id.tv_default_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("color_pos", -1);
                // Putting null through the editor removes the key, so whatever reads the drawable
                // id and start-menu color falls back to its own default.
                editor.putString("taskbar_drawable_id", null);
                editor.putString("taskbar_color", "#CC000000");
                editor.putString("startmenu_color", null);
                editor.apply();

                // RESULT_OK tells the caller that the defaults were written. Leaving by back or
                // iv_back sets no result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        String[] colors = getResources().getStringArray(R.array.colors);
        GridView colorsGv = findViewById(R.id.gv_colors);
        // Picking a color is handled inside ColorsAdapter, not in this activity.
        colorsGv.setAdapter(new ColorsAdapter(this, colors));
    }
}
