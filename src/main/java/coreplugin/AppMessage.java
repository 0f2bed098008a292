/*
 * Plain data carrier: an app name, its options, a nullable data collection flag and plugin
 * constants.
 */
package coreplugin;

import java.util.Map;

public class AppMessage {
    public String name;
    public Map<String, Object> options;
    public Boolean dataCollectionEnabled;
    public Map<String, Object> pluginConstants;
}
