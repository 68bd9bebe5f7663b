// Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated as b.a.a.a.f): f.a(context, kits)
// starts the kits; the started kits stay in memory.
package b.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.List;

public class f {
    public static f instance;

    public final Context context;
    public final List<Crashlytics> kits;

    private f(Context context, List<Crashlytics> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static f a(Context context, Crashlytics... kits) {
        instance = new f(context.getApplicationContext(), Arrays.asList(kits));
        return instance;
    }
}
