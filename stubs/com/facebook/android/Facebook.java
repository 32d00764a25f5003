// Stand-in for the Facebook SDK's client: a sign-in service, not rebuilt. authorize signs in at
// once; dialog logs what would be posted (tag "Facebook") and reports it as posted.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private int posts;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // The real SDK hands back an access token and its expiry here; this stub returns only the
        // app id and the permissions.
        Bundle values = new Bundle();
        values.putString("app_id", appId);
        values.putStringArray("permissions", permissions);
        listener.onComplete(values);
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Log.i("Facebook", action + ": " + parameters.getString("message"));
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + (++posts));
        listener.onComplete(values);
    }
}
