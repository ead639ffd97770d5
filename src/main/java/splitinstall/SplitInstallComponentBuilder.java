package splitinstall;

import com.google.android.play.core.internal.g0_2;

public final class SplitInstallComponentBuilder {
    public SplitInstallModule appModule;

    public SplitInstallComponentBuilder(ComponentBuilderArgs args) {
    }

    public final SplitInstallComponentBuilder setAppModule(SplitInstallModule splitInstallModule) {
        this.appModule = splitInstallModule;
        return this;
    }

    /**
     * appModule goes through g0_2.b before the component is built from it; the constructor's args
     * are not read.
     */
    public final SplitInstallComponentApi build() {
        g0_2.b(this.appModule, SplitInstallModule.class);
        return new SplitInstallComponent(this.appModule, null);
    }
}
