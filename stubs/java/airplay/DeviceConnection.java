// Stand-in for the AirPlay device-discovery library the app was built with (see Device): the call
// made when a device goes away. A plain device stand-in: it holds no connection to close.
package airplay;

public final class DeviceConnection {

    private DeviceConnection() {
    }

    /** Releases what is held for a device that left the network. */
    public static void close(Device device) {
    }
}
