/*
 * Hands remote collection views a WidgetDataProvider built from this service and the request
 * intent.
 */
package com.privenex.appkiller.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDataProvider(this, intent);
    }
}
