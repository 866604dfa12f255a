/*
 * Finds devices on the local IPv4 networks whose HTTP start page has a title containing one of the
 * keywords. Interface addresses become subnet bases, and each candidate host address becomes a
 * task on a shared thread pool. Each task checks port 80, fetches the page title and, on a
 * case-insensitive keyword match, adds a DeviceInfo to a synchronized result list. scan() blocks
 * until every task has finished and then returns the collected list.
 */
package melvavo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import melvavo.utils.DeviceInfo;

public class NetworkScanner {

    /**
     * Matched case-insensitively against the page title; one match is enough, and a title
     * containing both keywords is still added only once.
     */
    private static final String[] KEYWORDS = {"velobox", "smartcube"};
    /**
     * Size of the fixed pool that runs all probes of one scan call; each call creates its own
     * pool.
     */
    private static final int THREADS = 80;

    /**
     * One address range to probe, tagged with the interface it came from so every hit can report
     * that interface.
     */
    private static class Subnet {
        final String base;              // z.B. "192.168.8." oder "169.254."
        final String ifName;            // Interface name
        final String ifDisplayName;     // Display name
        final String ifType;            // WLAN / LAN / OTHER
        final boolean linkLocal;        // true für 169.254.x.x

        Subnet(String base, String ifName, String ifDisplayName, String ifType, boolean linkLocal) {
            this.base = base;
            this.ifName = ifName;
            this.ifDisplayName = ifDisplayName;
            this.ifType = ifType;
            this.linkLocal = linkLocal;
        }
    }

    public List<DeviceInfo> scan() throws Exception {

        // Synchronized because pool threads add to it concurrently.
        List<DeviceInfo> results = Collections.synchronizedList(new ArrayList<>());

        List<Subnet> subnets = getSubnets();

        if (subnets.isEmpty()) {
            throw new IllegalStateException("Keine geeigneten IPv4 Subnetze gefunden");
        }

        System.out.println("Gefundene Subnetze:");
        for (Subnet s : subnets) {
            String range = s.linkLocal
                    ? s.base + "0.0/16"
                    : s.base + "1-254";
            System.out.println("  " + range + " (Interface " + s.ifName + " / " + s.ifDisplayName + " / Typ " + s.ifType + ")");
        }

        ExecutorService exec = Executors.newFixedThreadPool(THREADS);

        for (Subnet subnet : subnets) {

            if (subnet.linkLocal) {
                // 169.254.x.y -> komplettes /16 scannen: 169.254.0.1 – 169.254.255.254
                System.out.println("Suche im Link Local Subnetz " + subnet.base + "0.0/16 (Interface " + subnet.ifName + ")");

                // Gives 256 × 254 = 65,024 probes for the link-local range, against 254 for a /24;
                // host values 0 and 255 are skipped in every third octet.
                for (int third = 0; third < 256; third++) {
                    for (int fourth = 1; fourth < 255; fourth++) {
                        String ip = subnet.base + third + "." + fourth;
                        // ip is a fresh local in each iteration, so every lambda captures its own
                        // address.
                        exec.submit(() -> scanIp(subnet, ip, results));
                    }
                }

            } else {
                // normales /24 Subnetz
                System.out.println("Suche im Subnetz " + subnet.base + "1 bis 254 (Interface " + subnet.ifName + ")");

                for (int i = 1; i < 255; i++) {
                    String ip = subnet.base + i;
                    exec.submit(() -> scanIp(subnet, ip, results));
                }
            }
        }

        // shutdown refuses new tasks but lets queued ones run; awaitTermination then waits without
        // a practical limit, so results is complete when it is returned.
        exec.shutdown();
        // Warten, bis alle Proben fertig sind (ein Link Local /16 braucht mehrere Minuten)
        exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

        System.out.println("Scanner: fertig, gefunden " + results.size() + " Veloboxen gesamt");

        return results;
    }

    /**
     * Stops at the first failing check, cheapest first: a 500 ms TCP connect to port 80, then up
     * to two page fetches, then the keyword test.
     */
    private void scanIp(Subnet subnet, String ip, List<DeviceInfo> results) {
        if (!isPortOpen(ip, 80, 500)) return;

        String title = getTitle(ip, 2);
        if (title == null) return;

        String lower = title.toLowerCase(Locale.ROOT);
        for (String key : KEYWORDS) {
            if (lower.contains(key)) {
                System.out.println("Scanner: Treffer \"" + title + "\" auf " + ip + " (Interface " + subnet.ifName + " / " + subnet.ifDisplayName + " / Typ " + subnet.ifType + ")");
                results.add(new DeviceInfo(ip, title, subnet.ifName, subnet.ifDisplayName, subnet.ifType));
                break;
            }
        }
    }

    private List<Subnet> getSubnets() throws SocketException {

        List<Subnet> list = new ArrayList<>();
        // Shared across all interfaces, so a base seen twice keeps only the first interface; all
        // 169.254 addresses map to one base and give at most one link-local entry.
        Set<String> seenBases = new HashSet<>();

        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

        while (nets.hasMoreElements()) {
            NetworkInterface ni = nets.nextElement();

            if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) continue;

            String ifName = ni.getName();
            String ifDisp = String.valueOf(ni.getDisplayName());
            String ifType = detectInterfaceType(ni);

            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (!(ia.getAddress() instanceof Inet4Address)) continue;

                String ip = ia.getAddress().getHostAddress();

                if (ip.startsWith("127.")) continue; // loopback

                if (ip.startsWith("169.254.")) {
                    // Link Local: 169.254.x.y → als 169.254. behandeln
                    String base169 = "169.254.";
                    if (seenBases.add(base169)) {
                        list.add(new Subnet(base169, ifName, ifDisp, ifType, true));
                    }
                    continue;
                }

                // normales /24
                int dot = ip.lastIndexOf('.');
                if (dot <= 0) continue;

                String base = ip.substring(0, dot + 1);

                if (seenBases.add(base)) {
                    list.add(new Subnet(base, ifName, ifDisp, ifType, false));
                }
            }
        }

        return list;
    }

    /**
     * Order matters: the WLAN test runs first, so a display name like "Wireless LAN" yields WLAN
     * before the "lan" test is reached, "enp3s0" yields LAN by its "en" prefix, and a name
     * matching neither yields OTHER.
     */
    private String detectInterfaceType(NetworkInterface ni) {
        String name = ni.getName() != null ? ni.getName().toLowerCase(Locale.ROOT) : "";
        String disp = ni.getDisplayName() != null ? ni.getDisplayName().toLowerCase(Locale.ROOT) : "";

        // WLAN
        if (name.contains("wl") || name.contains("wifi") || name.contains("wlan")
                || disp.contains("wi-fi") || disp.contains("wlan") || disp.contains("wireless")) {
            return "WLAN";
        }

        // LAN / Ethernet
        if (name.contains("eth") || name.startsWith("en") || disp.contains("ethernet") || disp.contains("lan")) {
            return "LAN";
        }

        return "OTHER";
    }

    private boolean isPortOpen(String ip, int port, int timeoutMs) {
        // Any failure, such as a timeout or a refused connection, yields false; try-with-resources
        // closes the socket in every case.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Makes up to retries attempts and returns the first non-null title; with retries 0 it returns
     * null at once.
     */
    private String getTitle(String ip, int retries) {
        for (int i = 0; i < retries; i++) {
            String title = tryGetTitleOnce(ip);
            if (title != null) return title;
        }
        return null;
    }

    private String tryGetTitleOnce(String ip) {
        try {
            URI uri = new URI("http", null, ip, 80, "/", null, null);
            URL url = uri.toURL();

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(800);
            con.setReadTimeout(800);

            int rc = con.getResponseCode();
            // Only a 200 response is read; any other code counts as no title.
            if (rc != 200) return null;

            BufferedReader r = new BufferedReader(
                    new InputStreamReader(con.getInputStream())
            );

            StringBuilder html = new StringBuilder();
            String line;

            // Lines are joined without separators, and reading stops at the first line containing
            // the closing tag, so the rest of the page is never read.
            while ((line = r.readLine()) != null) {
                html.append(line);
                if (line.toLowerCase(Locale.ROOT).contains("</title>")) break;
            }

            String lower = html.toString().toLowerCase(Locale.ROOT);

            // Tags are searched in a lowercased copy so case is ignored, and the positions then
            // cut the original text; start + 7 skips the seven characters of "<title>". Example:
            // "<TITLE> Velobox </TITLE>" gives start 0 and end 16, so the substring " Velobox " is
            // trimmed to "Velobox".
            int start = lower.indexOf("<title>");
            int end = lower.indexOf("</title>");

            if (start >= 0 && end > start) {
                String full = html.toString();
                return full.substring(start + 7, end).trim();
            }

        } catch (Exception ignored) {}

        // Reached on any exception, or when no closing tag follows the opening one.
        return null;
    }
}
