package melvavo;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        Map<String, List<String>> found = new NetworkScanner().scan().stream()
                .collect(Collectors.toMap(DeviceInfo::getIp,
                        d -> List.of(d.getTitle(), d.getInterfaceName(), d.getInterfaceType())));

        assertEquals(Map.of(
                "10.88.1.10", List.of("Velobox V2", "eth0", "LAN"),
                "10.88.2.10", List.of("SmartCube", "wlan0", "WLAN")), found);
    }
}
