// Stand-in for root.DeviceParams of the backend library `root` (gomobile), which can't be had here:
// the device part of ConfigParams.
package root;

public final class DeviceParams {
    private String os, osVersion, manufacturer, model;

    public String getOs() { return os; }
    public void setOs(String v) { os = v; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String v) { osVersion = v; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String v) { manufacturer = v; }
    public String getModel() { return model; }
    public void setModel(String v) { model = v; }
}
