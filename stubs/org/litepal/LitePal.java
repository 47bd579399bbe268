// Stand-in for LitePal (org.litepal; not served): only initialize(Context); the app stores nothing
// through LitePal.
package org.litepal;

import android.content.Context;

public class LitePal {
    public static void initialize(Context ctx) {
    }
}
