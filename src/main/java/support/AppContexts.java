/*
 * Stores context.getApplicationContext() rather than the context passed in, so holding an
 * AppContexts does not keep a given activity alive.
 */
package support;

import android.content.Context;

/**
 * Holds the application context of a given context, for package manager lookups.
 */
public final class AppContexts {
    public final Context context;

    private AppContexts(Context context) {
        this.context = context;
    }

    public static AppContexts of(Context context) {
        return new AppContexts(context.getApplicationContext());
    }
}
