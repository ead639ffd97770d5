/*
 * Declares the install operations, each returning a Task: starting an install, querying session
 * states, and adding or removing state listeners.
 */
package splitinstall;

import java.util.List;

import tasks.Task;

// 接口： SplitInstallManager

public interface SplitInstallManager {
    /**
     * The task's result is a session id. SplitInstallManagerImpl completes it with 0 when
     * everything requested is already present.
     */
    Task<Integer> startInstall(SplitInstallRequest request);

    Task<List<SplitInstallSessionStateBase>> getSessionStates(); // 获取多个会话状态

    Task<SplitInstallSessionStateBase> getSessionState(int id);  // 获取特定ID的单个会话状态

    void registerListener(SplitInstallStateUpdatedListener listener); // 注册安装状态更新监听器
    void unregisterListener(SplitInstallStateUpdatedListener listener);
}
