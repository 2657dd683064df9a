/*
 * Stand-in for an outside SDK (package com.zig) that is not served by any registry here. The app
 * calls this at the start of its screens; the stand-in does nothing, so the callers run unchanged.
 */
package com.zig;

import android.content.Context;

public class ZikZak {

    public static void init(Context context) {
    }
}
