/*
 * Shows the gesture function list through GestureFunctionsAdapter, which is given this fragment so
 * it can reach openThemeActivity. At the same time it fetches the "appMarket2" JSON from Firebase
 * Remote Config, parses it into ThemeConfig and works out isControlCenterInstalled. The flag is
 * worked out again whenever ThemesActivity returns a result. Until fetch and activation finish,
 * appThemeObj is null.
 */
package com.calroro.maclauncher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.ThemesActivity;
import com.calroro.maclauncher.adapters.gesture.GestureFunctionsAdapter;
import com.calroro.maclauncher.model.firebase.ThemeConfig;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

public class ThemesFragment extends Fragment {

    public boolean isControlCenterInstalled;
    ThemeConfig appThemeObj;
    RecyclerView rv_functions;
    private Activity mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback runs for every result, whatever its result code.
     */
    ActivityResultLauncher<Intent> launchSomeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            isControlCenterInstalled = LauncherUtils.checkControlCenterInstalled(mContext, appThemeObj);
        }
    });

    private void fetchResponse(Activity mContext) {
        // A cache expiration of 3600 seconds means that within an hour of the last successful
        // fetch, cached values are served instead of a network call. The listeners are scoped to
        // the activity, so they are dropped if it stops first.
        mFirebaseRemoteConfig.fetch(3600L).addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed fetch changes nothing, so appThemeObj and the flag keep their earlier
                // values.
                if (task.isSuccessful()) {
                    // Fetched values only become readable through getString once activate()
                    // has completed.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(mContext, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activated) {
                            // This runs whether or not activate returned true. False only means no
                            // newer values were applied, and getString still reads the active
                            // ones.
                            String response = mFirebaseRemoteConfig.getString("appMarket2");
                            parseAppThemesResponse(response);
                        }
                    });
                }
            }
        });
    }

    private void parseAppThemesResponse(String response) {
        Gson gson = new Gson();
        try {
            // Malformed JSON makes Gson throw, and the catch below leaves appThemeObj and the flag
            // unchanged.
            appThemeObj = gson.fromJson(response, ThemeConfig.class);

            isControlCenterInstalled = LauncherUtils.checkControlCenterInstalled(mContext, appThemeObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        mContext = getActivity();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        rv_functions = rootView.findViewById(R.id.recycler);
        // Without an attached activity, neither the fetch nor the list is set up, and the view is
        // returned empty.
        if (mContext != null) {
            fetchResponse(mContext);
            rv_functions.setLayoutManager(new LinearLayoutManager(mContext));
            GestureFunctionsAdapter adapter = new GestureFunctionsAdapter(mContext, this);
            rv_functions.setAdapter(adapter);
        }
        return rootView;
    }

    public void openThemeActivity() {
        Intent intent = new Intent(mContext, ThemesActivity.class);
        // Opens ThemesActivity on tab position 2.
        intent.putExtra("tab_pos", 2);
        launchSomeActivity.launch(intent);
        // Called after the launch so the slide-in animation applies to this transition. mContext
        // must be non-null here, meaning onCreateView ran while attached.
        mContext.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

    }
}
