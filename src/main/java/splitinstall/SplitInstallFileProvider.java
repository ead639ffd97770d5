/*
 * Turns the local testing directory into a parsed LocalTestingConfig, or returns null when no
 * directory is configured.
 */
package splitinstall;

import javax.inject.Provider;

import java.io.File;

import testing.LocalTestingConfigParser;

public final class SplitInstallFileProvider implements Provider {
    public final Provider<File> fileProvider;

    public SplitInstallFileProvider(Provider<File> fileProvider) {
        this.fileProvider = fileProvider;
    }

    @Override
    public final Object get() {
        File file = this.fileProvider.get();
        // The parser is called only when the directory provider yields a File, so a null directory
        // never reaches it.
        return file == null ? null : LocalTestingConfigParser.parse(file);
    }
}
