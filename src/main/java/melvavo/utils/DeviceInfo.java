/*
 * Immutable record of one device found by the scanner: its address, its page title and the
 * interface it was reached through, all fixed in the constructor with no setters.
 */
package melvavo.utils;

public class DeviceInfo {

    private final String ip;
    private final String title;
    private final String interfaceName;
    private final String interfaceDisplayName;
    private final String interfaceType;

    /**
     * Stores the arguments as given without checks, so null values pass through to the getters.
     */
    public DeviceInfo(String ip, String title,
                      String interfaceName,
                      String interfaceDisplayName,
                      String interfaceType) {
        this.ip = ip;
        this.title = title;
        this.interfaceName = interfaceName;
        this.interfaceDisplayName = interfaceDisplayName;
        this.interfaceType = interfaceType; // WLAN / LAN / OTHER
    }

    public String getIp() {
        return ip;
    }

    public String getTitle() {
        return title;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getInterfaceDisplayName() {
        return interfaceDisplayName;
    }

    public String getInterfaceType() {
        return interfaceType;
    }
}
