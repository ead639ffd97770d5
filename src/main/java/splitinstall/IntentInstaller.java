package splitinstall;

import android.content.Intent;

import java.util.List;

/**
 * 代表一个对象，它能为 Intent 列表安装插入 Android 安装
 */
public interface IntentInstaller {

    /**
     * The caller passes the whole list of intents together with one listener.
     */
    void launchInstallIntents(List<Intent> intents, IntentInstallListener listener);
}
