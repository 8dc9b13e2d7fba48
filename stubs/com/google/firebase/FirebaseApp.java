// Stand-in for Firebase's FirebaseApp (com.google.firebase): the app whose sign-in state and instance id are kept.
package com.google.firebase;

import android.content.Context;

/**
 * The application running in this process. Firebase's entry points take no Context, so it is
 * found the way Firebase's own start-up finds it without one: from the process's ActivityThread.
 */
public class FirebaseApp {
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /**
     * @throws IllegalStateException when no application is running in this process
     */
    public static FirebaseApp getInstance() {
        // Each call makes a new FirebaseApp here, while Firebase returns the one default app set
        // up at process start.
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("No application is running in this process");
            }
            return new FirebaseApp(application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't find the running application", e);
        }
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
