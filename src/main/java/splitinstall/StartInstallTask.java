/*
 * Remote task that sends one install request to the split install service. It merges the module
 * and language entries into a single list, calls startInstall with the package name, a version and
 * an InstallCallback, and on a RemoteException logs the error and fails callback.
 */
package splitinstall;

import android.os.RemoteException;

import com.google.android.play.core.internal.RemoteTask;

import java.util.Collection;
import java.util.List;

import tasks.TaskCompletionSource;

/**
 *  执行实际的安装请求/下载 文件
 */
public final class StartInstallTask extends RemoteTask {
    /**
     * Kept separate from the taskSource handed to the superclass. Failures in execute are reported
     * through this field.
     */
    public final TaskCompletionSource callback;
    public final Collection languages;
    public final Collection modules;
    public final SplitInstallServiceClient serviceClient;

    public StartInstallTask(SplitInstallServiceClient serviceClient, TaskCompletionSource taskSource, Collection modules, Collection languages, TaskCompletionSource callback) {
        super(taskSource);
        this.serviceClient = serviceClient;
        this.modules = modules;
        this.languages = languages;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        // Module entries come first and language entries are appended after them, so the service
        // receives one combined list.
        List moduleList = SplitInstallServiceClient.toModuleList(this.modules);
        moduleList.addAll(SplitInstallServiceClient.toLanguageList(this.languages));
        try {
            // The service is fetched from the connector only when execute runs, not when the task
            // is constructed.
            this.serviceClient.connector.getService().startInstall(SplitInstallServiceClient.getPackageName(this.serviceClient), moduleList, SplitInstallServiceClient.getVersion(), new InstallCallback(this.serviceClient, this.callback));
        } catch (RemoteException e) {
            SplitInstallServiceClient.getLogger().error(e, "startInstall(%s,%s)", this.modules, this.languages);
            // The RemoteException is wrapped so that the task fails with the remote cause
            // attached.
            this.callback.setException(new RuntimeException(e));
        }
    }
}
