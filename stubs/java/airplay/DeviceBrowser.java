// Stand-in for the AirPlay device-discovery library the app was built with (see Device): browsing
// the local network for a DNS-SD service type. A plain device stand-in: it sends no multicast
// query; receivers "on the network" are the ones announce() has put there and withdraw() has not
// taken away, and each browser of their service type hears of them as discovery would.
package airplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceBrowser {

    /** Told when a receiver of the browsed type appears, and by name when it leaves. */
    public interface Listener {
        void deviceFound(Device device);

        void deviceLost(String name);
    }

    private static final Map<String, String> network = new LinkedHashMap<>();
    private static final List<DeviceBrowser> browsers = new ArrayList<>();

    private final String serviceType;
    private final Listener listener;

    private DeviceBrowser(String serviceType, Listener listener) {
        this.serviceType = serviceType;
        this.listener = listener;
    }

    /** Starts browsing for serviceType; receivers already on the network are reported at once. */
    public static synchronized DeviceBrowser start(String serviceType, Listener listener) {
        DeviceBrowser browser = new DeviceBrowser(serviceType, listener);
        browsers.add(browser);
        for (Map.Entry<String, String> service : network.entrySet()) {
            if (service.getValue().equals(serviceType)) {
                listener.deviceFound(new Device(service.getKey()));
            }
        }
        return browser;
    }

    public void stop() {
        synchronized (DeviceBrowser.class) {
            browsers.remove(this);
        }
    }

    /** A receiver named name joins the network, offering serviceType. */
    public static synchronized void announce(String serviceType, String name) {
        network.put(name, serviceType);
        for (DeviceBrowser browser : new ArrayList<>(browsers)) {
            if (browser.serviceType.equals(serviceType)) {
                browser.listener.deviceFound(new Device(name));
            }
        }
    }

    /** The receiver named name leaves the network. */
    public static synchronized void withdraw(String name) {
        String serviceType = network.remove(name);
        for (DeviceBrowser browser : new ArrayList<>(browsers)) {
            if (browser.serviceType.equals(serviceType)) {
                browser.listener.deviceLost(name);
            }
        }
    }
}
