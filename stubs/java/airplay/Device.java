// Stand-in for the AirPlay device-discovery library the app was built with. No registry serves a
// library that matches, and its own names are not known, so package and class names here only
// say what the parts are. A plain device stand-in: it finds and drives no device.
package airplay;

/** An AirPlay receiver found on the local network, known by its service name. */
public class Device {

    private final String name;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
