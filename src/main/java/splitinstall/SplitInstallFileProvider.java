package splitinstall;

import com.google.android.play.core.internal.h0_2;

import java.io.File;

import testing.LocalTestingConfigParser;

public final class SplitInstallFileProvider implements h0_2 {
    public final h0_2<File> fileProvider;

    public SplitInstallFileProvider(h0_2<File> fileProvider) {
        this.fileProvider = fileProvider;
    }

    /**
     * A null directory gives a null config instead of a parse attempt.
     */
    @Override
    public final Object zza() {
        File file = this.fileProvider.zza();
        return file == null ? null : LocalTestingConfigParser.parse(file);
    }
}
