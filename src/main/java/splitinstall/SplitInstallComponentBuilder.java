package splitinstall;

import dagger.internal.Preconditions;

public final class SplitInstallComponentBuilder {
    public SplitInstallModule appModule;

    public SplitInstallComponentBuilder(ComponentBuilderArgs args) {
    }

    public final SplitInstallComponentBuilder setAppModule(SplitInstallModule splitInstallModule) {
        this.appModule = splitInstallModule;
        return this;
    }

    /**
     * appModule goes through Preconditions.checkBuilderRequirement before the component is built from it; the constructor's args
     * are not read.
     */
    public final SplitInstallComponentApi build() {
        Preconditions.checkBuilderRequirement(this.appModule, SplitInstallModule.class);
        return new SplitInstallComponent(this.appModule, null);
    }
}
