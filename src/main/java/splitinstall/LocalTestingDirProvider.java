package splitinstall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import javax.inject.Provider;

import java.io.File;

public final class LocalTestingDirProvider implements Provider {
    public final Provider<Context> contextProvider;

    public LocalTestingDirProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        BaseBundle bundle;
        String string;
        Context context = (Context) ((ContextProvider) this.contextProvider).getContext();
        try {
            // 128 is PackageManager.GET_META_DATA; without it metaData is not filled in.
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
        // Gives null when metaData or the local_testing_dir key is absent. A non-null result makes
        // SplitInstallRouter use the fake manager.
        if (bundle != null && (string = bundle.getString("local_testing_dir")) != null) {
            return new File(context.getExternalFilesDir(null), string);
        }
        return null;
    }
}
