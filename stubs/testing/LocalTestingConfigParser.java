/*
 * Reads the default error code and the per-module split-install error codes from
 * local_testing_config.xml. A malformed file throws IllegalStateException.
 */
package testing;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class LocalTestingConfigParser {
    private LocalTestingConfigParser() {}

    /** Reads local_testing_config.xml of the local-testing folder; without one no install fails. */
    public static LocalTestingConfig parse(File folder) {
        File file = new File(folder, "local_testing_config.xml");
        Map<String, Integer> errors = new HashMap<>();
        int defaultError = 0;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if ("local-testing-config".equals(parser.getName()) && parser.getAttributeValue(null, "defaultErrorCode") != null) {
                        defaultError = Integer.parseInt(parser.getAttributeValue(null, "defaultErrorCode"));
                    } else if ("split-install-error".equals(parser.getName())) {
                        errors.put(parser.getAttributeValue(null, "module"), Integer.parseInt(parser.getAttributeValue(null, "errorCode")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Invalid " + file, e);
            }
        }
        return new LocalTestingConfig(defaultError, errors);
    }
}
