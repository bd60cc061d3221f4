package bridge;

import android.view.View;

import org.json.JSONObject;

public interface ViewInfoCollector {

    /**
     * Returns a JSON description of the given view.
     */
    JSONObject describeView(View view);

    /**
     * Receives the view with the JSON built for it plus both visibility flags.
     */
    void reportView(View view, JSONObject viewJson, ViewReportContext context, boolean isVisible, boolean isScreenVisible);
}
