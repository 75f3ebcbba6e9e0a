package printer;

/**
 * 搜索到的蓝牙设备: name, address and signal strength.
 */
public class BluetoothDeviceInfo {
    private String name;
    private String address;
    private String rssi;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    /** One per device. */
    public String getKey() {
        return address;
    }

    /** The strongest signal first. */
    public Integer getSortKey() {
        return -Integer.parseInt(rssi);
    }
}
