package splitinstall;

import android.content.Context;

/**
 * Static factory only; the manager is obtained through SplitInstallComponentHolder rather than
 * built here.
 */
public final class SplitInstallManagerFactory {
    // 它的唯一职责是：create(Context context) 方法
    // 创建并提供 SplitInstallManager 实例
    public static SplitInstallManager create(Context context) {
        // 创建并返回一个 SplitInstallManager 实例。
        // 它通过一个名为 SplitInstallComponentHolder 的辅助类来获取 SplitInstallManager 实例
        return SplitInstallComponentHolder.get(context).getSplitInstallManager();
    }
}
