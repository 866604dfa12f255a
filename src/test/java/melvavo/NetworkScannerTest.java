package melvavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import melvavo.utils.DeviceInfo;

/**
 * Scan im Stand-in-LAN von stubs/lan.sh: Velobox auf eth0, SmartCube auf wlan0,
 * dazu ein fremdes Gerät und eine Velobox, die mit HTTP 500 antwortet.
 */
class NetworkScannerTest {

    @Test
    void scanFindsOnlyVeloboxAndSmartCubeThatAnswerOk() throws Exception {
        // toMap throws on a duplicate IP, so a device reported twice also fails the test.
        Map<String, List<String>> found = new NetworkScanner().scan().stream()
                .collect(Collectors.toMap(DeviceInfo::getIp,
                        d -> List.of(d.getTitle(), d.getInterfaceName(), d.getInterfaceType())));

        assertEquals(Map.of(
                "10.88.1.10", List.of("Velobox V2", "eth0", "LAN"),
                "10.88.2.10", List.of("SmartCube", "wlan0", "WLAN")), found);
    }

    /**
     * Link-Local-Adresse auf eth0: das ganze 169.254/16 wird abgesucht. Die untere Hälfte lehnt eine Route
     * sofort ab, die obere läuft in den Timeout, zusammen länger als drei Minuten. Die Velobox auf der
     * letzten Adresse (hier die eigene) muss trotzdem gefunden werden.
     */
    @Test
    void scanWaitsForTheWholeLinkLocalSubnet() throws Exception {
        // Needs rights to change addresses and routes; sh fails the test on any nonzero exit.
        sh("ip addr add 169.254.255.254/16 dev eth0 && ip route add prohibit 169.254.0.0/17");
        Process box = new ProcessBuilder("java", "stubs/Device.java", "169.254.255.254", "Velobox", "200")
                .inheritIO().start();
        try {
            assertTrue(new NetworkScanner().scan().stream().anyMatch(d -> d.getIp().equals("169.254.255.254")));
        } finally {
            box.destroy();
            sh("ip route del prohibit 169.254.0.0/17 && ip addr del 169.254.255.254/16 dev eth0");
        }
    }

    private static void sh(String command) throws Exception {
        assertEquals(0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }
}
