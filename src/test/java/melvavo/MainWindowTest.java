/*
 * Drives the whole application as Main starts it and checks the window through Swing's event
 * thread, reaching private MainWindow fields by reflection. All tests share one static window and
 * run in the fixed @Order sequence, so each relies on state left by earlier ones: test 7 closes
 * the FAQ tab opened in test 5 and looks for Docs Offline from test 6. UI state is read or changed
 * only inside onEdt or onFx. Asynchronous effects are polled with waitFor.
 */
package melvavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import melvavo.styles.CloseableTabHeader;
import melvavo.styles.RoundButton;
import melvavo.utils.FxBrowserPanel;

/**
 * Das Programm, wie Main es startet, im Stand-in-LAN von stubs/lan.sh;
 * die Tests laufen der Reihe nach an einem Fenster.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class MainWindowTest {

    /**
     * Set once in start and shared by every test; field(String) reads from it.
     */
    private static MainWindow window;

    /**
     * Calls main as the launcher would, so startup through invokeLater is covered too; the frame
     * appears asynchronously, hence the poll for a showing MainWindow before it is picked from
     * Frame.getFrames().
     */
    @BeforeAll
    static void start() throws Exception {
        Main.main(new String[0]);
        waitFor(() -> onEdt(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof MainWindow && f.isShowing())));
        window = onEdt(() -> (MainWindow) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MainWindow).findFirst().get());
    }

    @Test
    @Order(1)
    void startShowsDashboardToolbarAndMenus() throws Exception {
        // Fields are found by name at runtime, so renaming them in MainWindow breaks these tests
        // only when they run, not at compile time.
        JTabbedPane tabs = field("jTab");
        JToolBar toolBar = field("jToolBar");
        onEdt(() -> {
            assertEquals("Melvavo - Velobox and SmartCube Finder", window.getTitle());
            assertEquals("Dashboard", tabs.getTitleAt(0));
            // Only JButton children are counted, so separators or other toolbar components do not
            // change the expected five.
            assertEquals(5, Arrays.stream(toolBar.getComponents()).filter(c -> c instanceof JButton).count());
            JMenuBar menus = window.getJMenuBar();
            assertEquals(List.of("File", "Help"), List.of(menus.getMenu(0).getText(), menus.getMenu(1).getText()));
            return null;
        });
    }

    @Test
    @Order(2)
    void devicesAreShownAsRoundButtonsAndCounted() throws Exception {
        JPanel devices = field("devicesPanel");
        JButton scan = field("jButton1");
        JLabel status = field("statusLabel");
        // Device buttons appear asynchronously, so the test polls until exactly two RoundButtons
        // are in the panel.
        waitFor(() -> onEdt(() -> deviceButtons(devices).size() == 2));

        // Compared as sets, so the order of the buttons does not matter; each tooltip carries
        // title, IP and interface type with name.
        assertEquals(Set.of("<html>Velobox V2<br>10.88.1.10<br>LAN / eth0</html>",
                        "<html>SmartCube<br>10.88.2.10<br>WLAN / wlan0</html>"),
                onEdt(() -> deviceButtons(devices).stream().map(JButton::getToolTipText).collect(Collectors.toSet())));

        // The found count is polled for rather than asserted right after the click, as its text
        // may arrive later.
        onEdt(() -> { scan.doClick(); return null; });
        waitFor(() -> onEdt(() -> status.getText().equals("Found Veloboxes: 2")));
    }

    @Test
    @Order(3)
    void scanButtonTogglesAutoScan() throws Exception {
        JButton scan = field("jButton1");
        JLabel status = field("statusLabel");
        // Icons are checked with assertSame, so the button must be given exactly these instances.
        ImageIcon active = field("iconScanActive");
        ImageIcon inactive = field("iconScanInactive");
        onEdt(() -> {
            scan.doClick();   // kein Scan läuft: ein neuer beginnt
            assertSame(active, scan.getIcon());
            assertEquals("Scan network", status.getText());
            scan.doClick();
            assertSame(inactive, scan.getIcon());
            assertEquals("Auto scan stopped", status.getText());
            scan.doClick();   // der Scan läuft noch
            assertSame(active, scan.getIcon());
            assertEquals("Auto scan running", status.getText());
            // A fourth click ends the test after an even number of toggles.
            scan.doClick();
            return null;
        });
    }

    @Test
    @Order(4)
    void deviceButtonOpensDevicePageInDefaultBrowser() throws Exception {
        // BROWSER_LOG must be set, or Path.of throws on null; the file is deleted first so that a
        // URL left from an earlier run cannot satisfy the wait.
        Path log = Path.of(System.getenv("BROWSER_LOG"));
        Files.deleteIfExists(log);
        JPanel devices = field("devicesPanel");
        JButton velobox = onEdt(() -> deviceButtons(devices).stream()
                .filter(b -> b.getToolTipText().contains("10.88.1.10")).findFirst().get());

        // Clicked through invokeLater rather than onEdt, so the test thread is not held while the
        // click's work runs; the result is polled from the log file.
        SwingUtilities.invokeLater(velobox::doClick);
        waitFor(() -> Files.exists(log) && Files.readAllLines(log).contains("http://10.88.1.10/"));
    }

    @Test
    @Order(5)
    void faqAndDealersAdminOpenOneTabEach() throws Exception {
        JTabbedPane tabs = field("jTab");
        // Each pair is a button field name and the tab title it must open.
        for (String[] buttonAndTitle : new String[][] {{"jButton2", "FAQ"}, {"jButton3", "Dealers Admin"}}) {
            JButton button = field(buttonAndTitle[0]);
            onEdt(() -> {
                button.doClick();
                int index = tabs.indexOfTab(buttonAndTitle[1]);
                int count = tabs.getTabCount();
                assertEquals(index, tabs.getSelectedIndex());
                assertInstanceOf(FxBrowserPanel.class, tabs.getComponentAt(index));

                // Selecting the Dashboard and clicking again checks that a second click reselects
                // the existing tab instead of adding one.
                tabs.setSelectedIndex(0);
                button.doClick();
                assertEquals(count, tabs.getTabCount());
                assertEquals(index, tabs.getSelectedIndex());
                return null;
            });
        }
    }

    @Test
    @Order(6)
    void manualShowsOfflinePageWhenOnlineManualIsOutOfReach() throws Exception {
        JTabbedPane tabs = field("jTab");
        JButton manual = field("jButton4");
        // Clicking and reading the selected tab in one EDT task keeps any other event from
        // changing the selection in between.
        FxBrowserPanel panel = onEdt(() -> {
            manual.doClick();
            assertEquals("Docs Offline", tabs.getTitleAt(tabs.getSelectedIndex()));
            return (FxBrowserPanel) tabs.getSelectedComponent();
        });
        // The page title is read from the WebEngine on the JavaFX thread; a null engine counts as
        // not ready yet.
        waitFor(() -> onFx(() -> {
            WebEngine engine = field(panel, "webEngine");
            return engine != null && "Melvavo Manual (offline)".equals(engine.getTitle());
        }));
    }

    @Test
    @Order(7)
    void closeButtonRemovesOnlyItsTab() throws Exception {
        JTabbedPane tabs = field("jTab");
        onEdt(() -> {
            int count = tabs.getTabCount();
            // The cast fails if the FAQ tab has no CloseableTabHeader; its first JButton child is
            // taken as the close button.
            CloseableTabHeader header = (CloseableTabHeader) tabs.getTabComponentAt(tabs.indexOfTab("FAQ"));
            Arrays.stream(header.getComponents()).filter(c -> c instanceof JButton)
                    .map(c -> (JButton) c).findFirst().get().doClick();

            // The other tabs must survive, showing that the header removed only its own tab.
            assertEquals(count - 1, tabs.getTabCount());
            assertEquals(-1, tabs.indexOfTab("FAQ"));
            assertNotEquals(-1, tabs.indexOfTab("Dealers Admin"));
            assertNotEquals(-1, tabs.indexOfTab("Docs Offline"));
            return null;
        });
    }

    @Test
    @Order(8)
    void dashboardTabRestoresNormalWindow() throws Exception {
        JTabbedPane tabs = field("jTab");
        onEdt(() -> {
            // Leaves the Dashboard and shrinks the window, so that selecting index 0 afterwards
            // must restore the normal state at 1024x768.
            tabs.setSelectedIndex(tabs.indexOfTab("Dealers Admin"));
            window.setSize(800, 600);
            tabs.setSelectedIndex(0);
            assertEquals(JFrame.NORMAL, window.getExtendedState());
            assertEquals(new Dimension(1024, 768), window.getSize());
            return null;
        });
    }

    @Test
    @Order(9)
    void icsWarnsThatItIsOnlyForWindows() throws Exception {
        JButton ics = field("jButton5");
        // The warning is a modal dialog, so the click is queued with invokeLater; through onEdt
        // the test thread would wait until the dialog closed.
        SwingUtilities.invokeLater(ics::doClick);
        JOptionPane pane = shownOptionPane();
        assertEquals("Diese Funktion steht nur unter Windows zur Verfügung.", pane.getMessage());
        assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
        // Setting a value on the pane closes its dialog and lets the queued click finish.
        onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
    }

    @Test
    @Order(10)
    void quitAsksAndNoKeepsWindowOpen() throws Exception {
        JMenuItem quit = field("jMenuItem3");
        SwingUtilities.invokeLater(quit::doClick);
        JOptionPane pane = shownOptionPane();
        assertEquals("Do you really want to quit the application?", pane.getMessage());
        onEdt(() -> { pane.setValue(JOptionPane.NO_OPTION); return null; });

        // Once NO_OPTION has closed the dialog, the main window must still be showing.
        waitFor(() -> onEdt(() -> !pane.isShowing()));
        assertTrue(onEdt(window::isShowing));
    }

    private static List<RoundButton> deviceButtons(Container panel) {
        return Arrays.stream(panel.getComponents()).filter(c -> c instanceof RoundButton)
                .map(c -> (RoundButton) c).collect(Collectors.toList());
    }

    /** Wartet auf einen sichtbaren Dialog von JOptionPane. */
    private static JOptionPane shownOptionPane() throws Exception {
        // A one-element array lets the lambda hand back the found pane, since captured locals must
        // be effectively final.
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog dialog && dialog.isShowing()) {
                    // Relies on a JOptionPane dialog holding the pane as first child of its
                    // content pane; other dialogs are skipped.
                    Component c = dialog.getContentPane().getComponent(0);
                    if (c instanceof JOptionPane p) {
                        pane[0] = p;
                        return true;
                    }
                }
            }
            return false;
        }));
        return pane[0];
    }

    private static <T> T field(String name) throws Exception {
        return onEdt(() -> field(window, name));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class, not inherited ones;
        // setAccessible opens private ones.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Runs the task synchronously on the EDT and returns its result; a checked exception is
     * wrapped, and invokeAndWait then reports it as InvocationTargetException. Calling this from
     * the EDT itself throws an Error.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Counterpart of onEdt for the JavaFX application thread; get waits at most 10 seconds and
     * throws TimeoutException if the task has not finished.
     */
    private static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Polls every 100 ms for up to 30 seconds; an exception from the condition ends the wait at
     * once instead of being retried.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out after 30 s");
    }
}
