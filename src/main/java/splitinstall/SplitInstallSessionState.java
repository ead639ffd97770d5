/*
 * Value object for one install session: its id, status, error code, bytes downloaded and total,
 * module and language names, a resolution intent and the split file intents. equals accepts any
 * SplitInstallSessionStateBase and reads the other object through its getters, so another subclass
 * holding the same values compares equal. equals and hashCode cover all nine fields, and a null
 * field matches only null.
 */
package splitinstall;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.List;

public final class SplitInstallSessionState extends SplitInstallSessionStateBase {

    /**
     * Status and error code are plain ints. This class gives them no meaning; it only stores and
     * compares them.
     */
    public final int sessionId;
    public final int status;
    public final int errorCode;
    /**
     * Together with totalBytesToDownload, this gives progress as a fraction. Example: 250 of 1000
     * bytes is 25%.
     */
    public final long bytesDownloaded;
    public final long totalBytesToDownload;
    public final List<String> moduleNames;
    public final List<String> languages;

    public final PendingIntent resolutionIntent;
    /**
     * The lists and the intent are stored as passed, without copying. Changes the caller makes to
     * them later show up in this state and in its equals and hashCode.
     */
    public final List<Intent> splitFileIntents;

    /**
     * Values are not checked, so nulls and a bytesDownloaded larger than the total are accepted as
     * given.
     */
    public SplitInstallSessionState(int sessionId, int status, int errorCode,
                          long bytesDownloaded, long totalBytesToDownload,
                          List<String> moduleNames, List<String> languages,
                          PendingIntent resolutionIntent, List<Intent> splitFileIntents) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.languages = languages;
        this.resolutionIntent = resolutionIntent;
        this.splitFileIntents = splitFileIntents;
    }

    @Override
    public final boolean equals(Object object) {
        // Identity shortcut. Comparing an object with itself returns true without reading any
        // field.
        if (object == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (object instanceof SplitInstallSessionStateBase) {
            SplitInstallSessionStateBase sessionState = (SplitInstallSessionStateBase) object;
            // List equality follows List.equals, which depends on order. Example: moduleNames [a,
            // b] does not equal [b, a], so those two states are unequal.
            if (this.sessionId == sessionState.getSessionId()
                    && this.status == sessionState.getStatus()
                    && this.errorCode == sessionState.getErrorCode()
                    && this.bytesDownloaded == sessionState.getBytesDownloaded()
                    && this.totalBytesToDownload == sessionState.getTotalBytesToDownload()
                    && (this.moduleNames != null ? this.moduleNames.equals(sessionState.getModuleNames()) : sessionState.getModuleNames() == null)
                    && (this.languages != null ? this.languages.equals(sessionState.getLanguages()) : sessionState.getLanguages() == null)
                    && (this.resolutionIntent != null ? this.resolutionIntent.equals(sessionState.getResolutionIntent()) : sessionState.getResolutionIntent() == null)
                    && (this.splitFileIntents != null ? this.splitFileIntents.equals(sessionState.getSplitFileIntents()) : sessionState.getSplitFileIntents() == null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Overrides a deprecated accessor on the base type. It still returns the stored intent, which
     * equals, hashCode and toString also use.
     */
    @Override
    @Deprecated
    public final PendingIntent getResolutionIntent() {
        return this.resolutionIntent;
    }

    @Override
    public final int getSessionId() {
        return this.sessionId;
    }

    @Override
    public final int getStatus() {
        return this.status;
    }

    @Override
    public final long getTotalBytesToDownload() {
        return this.totalBytesToDownload;
    }

    @Override
    public final long getBytesDownloaded() {
        return this.bytesDownloaded;
    }

    @Override
    public final List<String> getLanguages() {
        return this.languages;
    }

    @Override
    public final List<String> getModuleNames() {
        return this.moduleNames;
    }

    @Override
    public final List<Intent> getSplitFileIntents() {
        return this.splitFileIntents;
    }

    @Override
    public final int hashCode() {
        // The fields are read into locals first. Null references contribute 0 to the hash.
        int sessionIdValue = sessionId;
        int statusValue = status;
        int errorCodeValue = errorCode;
        // The longs are folded to an int by XOR-ing their high and low 32 bits. Example:
        // 4294967297 (2^32 + 1) folds to 1 ^ 1 = 0.
        long downloaded = this.bytesDownloaded;
        long total = this.totalBytesToDownload;
        List<String> moduleNameList = this.moduleNames;
        int splitFileIntentsHash = 0;
        int moduleNamesHash = moduleNameList == null ? 0 : moduleNameList.hashCode();
        List<String> languageList = this.languages;
        int languagesHash = languageList == null ? 0 : languageList.hashCode();
        PendingIntent pendingIntent = this.resolutionIntent;
        int resolutionIntentHash = pendingIntent == null ? 0 : pendingIntent.hashCode();
        List<Intent> intentList = this.splitFileIntents;
        if (intentList != null) splitFileIntentsHash = intentList.hashCode();
        // Starts from sessionId ^ 1000003, then for each following field multiplies by 1000003 and
        // XORs in that field's hash. The products wrap around in int arithmetic. The fields are
        // the same ones equals compares, so two equal states of this class hash the same.
        return (((((((((((((((((sessionIdValue ^ 1000003) * 1000003) ^ statusValue) * 1000003) ^ errorCodeValue) * 1000003) ^ ((int) (downloaded ^ (downloaded >>> 32)))) * 1000003) ^ ((int) (total ^ (total >>> 32)))) * 1000003)
                ^ moduleNamesHash) * 1000003) ^ languagesHash) * 1000003) ^ resolutionIntentHash) * 1000003) ^ splitFileIntentsHash);
    }

    @Override
    public final String toString() {
        int sessionId = getSessionId();
        int status = getStatus();
        int errorCode = getErrorCode();
        long bytesDownloaded = getBytesDownloaded();
        long totalBytesToDownload = getTotalBytesToDownload();
        // String.valueOf prints "null" for a null list or intent, so toString never throws on null
        // fields.
        String moduleNamesText = String.valueOf(getModuleNames());
        String languagesText = String.valueOf(getLanguages());
        String resolutionIntentText = String.valueOf(getResolutionIntent());
        String splitFileIntentsText = String.valueOf(getSplitFileIntents());
        // 251 is only an initial capacity. StringBuilder grows when the numbers need more digits.
        StringBuilder sb = new StringBuilder(moduleNamesText.length() + 251 + languagesText.length() + resolutionIntentText.length() + splitFileIntentsText.length());
        sb.append("SplitInstallSessionState{sessionId=").append(sessionId)
                .append(", status=").append(status)
                .append(", errorCode=").append(errorCode)
                .append(", bytesDownloaded=").append(bytesDownloaded)
                .append(", totalBytesToDownload=").append(totalBytesToDownload)
                .append(", moduleNamesNullable=").append(moduleNamesText)
                .append(", languagesNullable=").append(languagesText)
                .append(", resolutionIntent=").append(resolutionIntentText)
                .append(", splitFileIntents=").append(splitFileIntentsText)
                .append("}");
        return sb.toString();
    }
}
