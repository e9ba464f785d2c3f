/*
 * Builds a search bar view with two buttons. The search button hands off to the system's global
 * search activity through openSearch. The voice button first starts one voice search activity
 * named by package and class. If that fails, it falls back to the platform speech recognizer,
 * started for a result from MainActivity with request code 49, and as a last resort shows a toast.
 * This widget applies no background tint, and it registers itself on the activity at the end of
 * the constructor.
 */
package desktop.widgets;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

public class SearchWidget {

    private final View viewContainer;

    public SearchWidget(final Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.search_widget, null, false);

        viewContainer.findViewById(R.id.iv_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch(context);
            }
        });

        viewContainer.findViewById(R.id.iv_voice_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");

                try {
                    // The broad catch covers both a missing activity and a refused launch, so
                    // either one leads to the recognizer fallback.
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent voiceSearch = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        ((MainActivity) context).startActivityForResult(voiceSearch, 49);
                    } catch (Exception e2) {
                        Toast.makeText(context, "Feature not supported on this device", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        ((MainActivity) context).searchWidget = this;
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * Opens the system global search activity
     *
     * @param ctx
     * @return true if the search activity was started
     */
    public boolean openSearch(Context ctx) {
        // "search" is the value of Context.SEARCH_SERVICE.
        SearchManager searchManager = (SearchManager) ctx.getSystemService("search");
        ComponentName activityName = null;
        if (searchManager != null) {
            activityName = searchManager.getGlobalSearchActivity();
        }
        // A device with no global search activity returns false without any message.
        if (activityName == null) {
            return false;
        }
        Intent searchIntent = new Intent("android.search.action.GLOBAL_SEARCH");
        // FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an Activity.
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        searchIntent.setComponent(activityName);
        Bundle appSearchData = new Bundle();
        // The app data bundle names this package as the source of the search.
        appSearchData.putString("source", ctx.getPackageName());
        searchIntent.putExtra("app_data", appSearchData);
        // Passes an empty initial query, marked to be selected, so the search field opens empty.
        searchIntent.putExtra("query", "");
        searchIntent.putExtra("select_query", true);
        try {
            ctx.startActivity(searchIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "You mobile does't support this feature!", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
