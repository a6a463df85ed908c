// Stand-in for root.ConfigParams of the backend library `root` (gomobile), which can't be had here:
// who asks the server (client, device, app).
package root;

public final class ConfigParams {
    private String clientId, language, appVersion, sdkVersion, timezone;
    private DeviceParams device;

    public String getClientId() { return clientId; }
    public void setClientId(String v) { clientId = v; }
    public String getLanguage() { return language; }
    public void setLanguage(String v) { language = v; }
    public DeviceParams getDevice() { return device; }
    public void setDevice(DeviceParams v) { device = v; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String v) { appVersion = v; }
    public String getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(String v) { sdkVersion = v; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String v) { timezone = v; }
}
