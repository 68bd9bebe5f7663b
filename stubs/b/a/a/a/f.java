// Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated as b.a.a.a.f): f.a(context, kits)
// starts no kit; nothing is reported anywhere.
package b.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class f {
    public static void a(Context context, Crashlytics... kits) {
    }
}
