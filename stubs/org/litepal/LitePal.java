// Stand-in for LitePal (org.litepal; not served): only initialize(Context), which keeps the
// application context as LitePal does; the app stores nothing through LitePal.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
