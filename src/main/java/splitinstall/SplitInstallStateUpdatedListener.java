package splitinstall;

import listener.StateUpdatedListener;

// 接口: SplitInstallStateUpdatedListener

public interface SplitInstallStateUpdatedListener extends StateUpdatedListener<SplitInstallSessionStateBase> {
}
