// Stand-in for the Pgyer crash service (an outside service, not had here): registering does nothing.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
    public static void register(Context context) {
    }
}
