/*
 * App widget host whose every hosted widget view is created as a TouchInterceptWidgetView, so that
 * view's touch interception runs before the widget sees any event.
 */
package desktop.CustomViews;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class CustomAppWidgetHost extends AppWidgetHost
{
    public CustomAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    public AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new TouchInterceptWidgetView(context);
    }

}
