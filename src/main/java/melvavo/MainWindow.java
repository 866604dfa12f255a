/*
 * Builds the main frame: a tabbed pane whose first tab is a dashboard with a toolbar, a
 * device-button column and a status line, plus browser tabs opened on demand. Scanning runs in a
 * SwingWorker, and its done() fills the device panel. While autoScan is true, done() starts the
 * next scan at once, so the toolbar toggle decides whether scans keep repeating. scanRunning keeps
 * this class from running a second worker at the same time, although startScan is called from the
 * constructor, from done() and from the toggle. Toolbar buttons open web pages in embedded browser
 * tabs that are reused by title, and one Windows-only button turns on connection sharing through
 * an inline PowerShell script, offering an elevated restart when the admin check fails.
 */
package melvavo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import melvavo.styles.CloseableTabHeader;
import melvavo.styles.RoundButton;
import melvavo.utils.DeviceInfo;
import melvavo.utils.FxBrowserPanel;

/**
 * GUI-Hauptfenster:
 * - führt periodischen Scan durch,
 * - zeigt gefundene Veloboxen als Buttons,
 * - bietet Start/Stopp-Button für Auto-Scan,
 * - öffnet Weboberflächen im eingebetteten Browser.
 */
public class MainWindow extends javax.swing.JFrame {

    /**
     * Tabellenmodell (derzeit nicht genutzt).
     */
    private javax.swing.table.DefaultTableModel tableModel;

    /**
     * Einbettung des FX-basierten Browsers in Swing.
     */
    private FxBrowserPanel panFxBrowser;

    /**
     * true, wenn periodischer Scan läuft.
     */
    private boolean autoScan = true;

    /**
     * Kennzeichnet, ob aktuell ein Scan ausgeführt wird (SwingWorker läuft).
     */
    private boolean scanRunning = false;

    /**
     * Icons für den Scan-Button abhängig vom Scan-Status.
     */
    private ImageIcon iconScanActive;
    private ImageIcon iconScanInactive;
    
    
    /**
     * Erstellt den Frame und initialisiert UI + ersten Scan.
     */
    public MainWindow() {
        // Must run first: it creates jTab, jButton1, statusLabel and the panels that every
        // following line uses.
        initComponents();

        // Loaded after initComponents. initComponents puts the inactive image on jButton1, and the
        // constructor then replaces it with the active one because autoScan starts true.
        iconScanActive = new ImageIcon(getClass().getResource("/melvavo/images/networksearch_activ.png"));
        iconScanInactive = new ImageIcon(getClass().getResource("/melvavo/images/networksearch.png"));

    
        
        // Overrides the size that pack() chose in initComponents with a fixed 1024x768, matching
        // the 1024-pixel toolbar width in the absolute dashboard layout. A null argument to
        // setLocationRelativeTo centers the frame on the screen.
        setSize(1024, 768);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

        //
        // Wenn auf den Dashboard-Tab gewechselt wird,
        // öffne das Fenster im "normalen" Zustand (nicht minimiert/maximiert)
        //
        jTab.addChangeListener(e -> {
            // Fires on every selection change, including those made by openUrlInTab. Returning to
            // the dashboard undoes the maximize that openUrlInTab applies for browser tabs.
            if (jTab.getSelectedComponent() == jPanDashboard) {
                setExtendedState(javax.swing.JFrame.NORMAL);
                setSize(1024, 768);
                setLocationRelativeTo(null);
            }
        });


        autoScan = true;
         
        // The icon must match autoScan, because jButton1ActionPerformed flips the flag and picks
        // the icon from the new value. startScan then begins the first scan, and the chain repeats
        // until the toggle is pressed.
        jButton1.setIcon(iconScanActive);
        startScan();
    }

    /**
     * Öffnet eine URL in einem neuen Tab oder aktiviert den vorhandenen Tab,
     * wenn der Titel bereits existiert.
     *
     * @param title Tab-Titel
     * @param url   Ziel-URL
     */
    private void openUrlInTab(String title, String url) {
        // Wenn Tab schon existiert → aktivieren
        for (int i = 0; i < jTab.getTabCount(); i++) {
            // Matching uses the exact title only. Pressing the FAQ button twice selects the
            // existing "FAQ" tab instead of creating a second browser, and the url argument is
            // ignored for a reused tab.
            if (title.equals(jTab.getTitleAt(i))) {
                jTab.setSelectedIndex(i);

                //
                // Fenster maximieren und nach vorne holen
                //
                java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(jTab);
                // The pattern match makes the maximize a no-op if the pane is not inside a JFrame.
                if (window instanceof javax.swing.JFrame frame) {
                  frame.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
                  frame.toFront();
                }

                // Leaves before the code below, so only one browser panel exists per title.
                return;
            }
        }

        // Sonst neuen FxBrowserPanel erzeugen
        FxBrowserPanel browserPanel = new FxBrowserPanel(url);
        jTab.addTab(title, browserPanel);

        // jetzt gehört browserPanel wirklich dem JTabbedPane
        int index = jTab.indexOfComponent(browserPanel);

        // Swaps the plain header for a CloseableTabHeader built from jTab and the title.
        // getTitleAt still returns the title passed to addTab, so the lookup above keeps finding
        // this tab.
        jTab.setTabComponentAt(index, new CloseableTabHeader(jTab, title));
        jTab.setSelectedIndex(index);
        // Lays out the frame again now that the tab set has changed.
        revalidate();
        
        //
        // Fenster maximieren und nach vorne holen
        //
        java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(jTab);
        // Same treatment as the reuse path, so both new and reused tabs end up maximized and in
        // front.
        if (window instanceof javax.swing.JFrame frame) {
          frame.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
          frame.toFront();
        }
        
    }

    /**
     * Erzeugt für jede gefundene Velobox einen eigenen Button im devicesPanel.
     *
     * @param devices List<DeviceInfo>
     */
    private void fillDeviceButtons(List<DeviceInfo> devices) {

        // Clears the buttons and struts from the previous scan, so the panel always shows only the
        // latest result. With an empty list, the old buttons are replaced by the message.
        devicesPanel.removeAll();

        // A null list throws here. Inside done() that exception is caught, and the status shows
        // the scanning error text instead.
        if (devices.isEmpty()) {
            // The fixed 160px div width makes the label wrap inside the 210-pixel-wide panel
            // instead of running on as one long line.
            JLabel noDevices = new JLabel("<html><div style='width:160px;'>Sorry, no Velobox or SmartCube found. "
                + "Please check whether the Velobox is powered on "
                + "and connected to your network or your PC.</div></html>");

            devicesPanel.add(noDevices);
        } else {
            for (DeviceInfo d : devices) {

                // Icon laden
                ImageIcon rawIcon = new ImageIcon(getClass().getResource("/melvavo/images/velobox.png"));
                // Scales to 120x120 so the image fills the fixed 120x120 button size set below.
                // The image is loaded and scaled again for each device.
                Image scaled = rawIcon.getImage().getScaledInstance(120, 120, Image.SCALE_SMOOTH);
                ImageIcon icon = new ImageIcon(scaled);

                // Button erzeugen (ohne Text)
                RoundButton btn = new RoundButton(icon, 250);

                // Tooltip mit Hintergrundinfos erzeugen
                String tooltip = "<html>" + d.getTitle()
                        + "<br>" + d.getIp()
                        + "<br>" + d.getInterfaceType() + " / " + d.getInterfaceName()
                        + "</html>";

                btn.setToolTipText(tooltip);

                // Button Layout / Stil
                btn.setPreferredSize(new Dimension(120, 120));
                btn.setMaximumSize(new Dimension(120, 120));
                btn.setMinimumSize(new Dimension(120, 120));
                // These four calls switch off the standard border, focus mark and content-area
                // painting of a Swing button.
                btn.setBorderPainted(false);
                btn.setFocusPainted(false);
                btn.setContentAreaFilled(false);
                btn.setOpaque(false);

                // Klick → Browser öffnen
                btn.addActionListener(e -> openInBrowser(d.getIp()));

                btn.setMargin(new Insets(5, 10, 5, 10));
                btn.setFocusable(false);

                // Buttons stack one per row: 5 + 120 + 5 + strut + 5 + 120 = 255 pixels is more
                // than the panel's 210-pixel width, so FlowLayout wraps each next button.
                devicesPanel.add(btn);
                devicesPanel.add(Box.createVerticalStrut(5)); // kleiner Abstand zwischen Buttons
            }
        }

        // Both calls are needed after removeAll/add so the panel lays out and paints its new
        // children. done() runs on the event thread, so these Swing calls happen on the right
        // thread.
        devicesPanel.revalidate();
        devicesPanel.repaint();
    }

    /**
     * Öffnet die Weboberfläche der Velobox im Standardbrowser.
     *
     * @param ip IP/Hostname der Box
     */
    private void openInBrowser(String ip) {
        try {
            String url = "http://" + ip + "/";

            if (isWindows()) {
                // Auf Windows immer Default-Browser über Desktop nutzen
                Desktop.getDesktop().browse(new java.net.URI(url));
            } else {
                // macOS / Linux ganz normal
                Desktop.getDesktop().browse(new java.net.URI(url));
            }
        } catch (Exception e) {
            // Any failure, such as a bad URI or a desktop without browse support, ends in this
            // dialog, with the stack trace on standard error.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                  "Could not open browser",
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Opens the specified website in the default browser.
     * If opening fails, an error dialog is displayed.
     *
     * @param webadress The URL of the website to open.
     */
    private void openWebsite(String webadress) {
        try {
            Desktop.getDesktop().browse(new java.net.URI(webadress));
            
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                  "Could not open browser",
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Prüft, ob eine URL erreichbar ist (Timeout, HTTP-Code 2xx/3xx).
     *
     * @param url URL als String
     * @return true = erreichbar, false = Fehler / Timeout
     */
    private boolean isUrlReachable(String url) {
        // Connect and read timeouts of 2000 ms each bound the wait, so the call returns within
        // roughly four seconds.
        try {
            java.net.HttpURLConnection conn =
                    (java.net.HttpURLConnection) new java.net.URL(url).openConnection();

            conn.setConnectTimeout(2000); // 2 Sekunden Verbindungsaufbau
            conn.setReadTimeout(2000);    // 2 Sekunden Lesevorgang
            // HEAD asks for headers only, so the status code is fetched without a body.
            conn.setRequestMethod("HEAD");

            // For example, 200 or 304 count as reachable, while 404 or 503 do not.
            int code = conn.getResponseCode();

            // 200–399 gilt als erreichbar
            return (code >= 200 && code < 400);

        } catch (Exception e) {
            // A URL that is not HTTP fails the cast above and also lands here as false.
            return false; // DNS-Fehler, Timeout, keine Verbindung, blockiert etc.
        }
    }

    
    /**
     * Startet einen SwingWorker, der im Hintergrund scannt.
     * UI-Komponenten (Buttons, Status) werden nach Abschluss aktualisiert.
     */
    private void startScan() {
        // Every caller goes through this guard. For example, toggling off and on during a scan:
        // the second click returns here, and the running worker's done() sees autoScan true and
        // starts the next scan.
        if (scanRunning) return;

        scanRunning = true;
        // Set on the event thread before the worker starts.
        statusLabel.setText("Scan network");

        SwingWorker<List<DeviceInfo>, Void> worker = 
                new SwingWorker<List<DeviceInfo>, Void>() {

            @Override
            protected List<DeviceInfo> doInBackground() throws Exception {
                // Runs on a worker thread, so it must not touch Swing. A new scanner per scan
                // means no scanner state carries over between scans.
                NetworkScanner scanner = new NetworkScanner();
                return scanner.scan();
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a failure from doInBackground wrapped in an
                    // ExecutionException, which the catch below handles.
                    List<DeviceInfo> devices = get();
                    System.out.println("GUI: Scan liefert " + devices.size() + " Velobox(n)");

                    // Buttons erzeugen
                    fillDeviceButtons(devices);

                    // Replaces the "Auto scan running/stopped" text that the toggle set, once this
                    // scan finishes.
                    statusLabel.setText("Found Veloboxes: " + devices.size());

                } catch (Exception ex) {
                    statusLabel.setText("Scanning error");
                    ex.printStackTrace();
                } finally {
                    // Cleared in finally before the restart so the call below passes the guard.
                    // Without it, the restart would return at once and repeated scanning would
                    // stop.
                    scanRunning = false;
                    
                    // Bei aktivem Auto-Scan direkt den nächsten Scan starten
                    if (autoScan) {
                       // Not stack recursion: this only queues a new worker, whose done() runs
                       // later on the event thread. With autoScan false, the chain ends after the
                       // current scan.
                       startScan();
                    }
                }
            }
        };

        // Hands doInBackground to the SwingWorker executor and returns at once, so the constructor
        // and click handlers are not held up by the scan.
        worker.execute();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel background;
    /**
     * Refilled by fillDeviceButtons after each completed scan.
     */
    private javax.swing.JPanel devicesPanel;

    private javax.swing.JButton jButton1;             // Scannfunktion aktivieren/deaktivieren
    private javax.swing.JButton jButton2;             // FAQ
    private javax.swing.JButton jButton3;             // Händler-Administration
    private javax.swing.JButton jButton4;             // Hilfe / Handbuch
    private javax.swing.JButton jButton5;

    
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    
    private javax.swing.JMenuBar jMenuBar1;           // Menüleiste
    
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem3;         // Beenden Menüpunkt
  
    /**
     * First tab; the change listener compares the selected component against it.
     */
    private javax.swing.JPanel jPanDashboard;
    
    private javax.swing.JToolBar.Separator jSeparator1; //Toolbarseparator
    private javax.swing.JToolBar.Separator jSeparator2; //Toolbarseparator
    /**
     * Holds the dashboard at index 0 and the browser tabs added by openUrlInTab.
     */
    private javax.swing.JTabbedPane jTab;
    private javax.swing.JToolBar jToolBar;
    
   
    
    /**
     * Written by startScan, done() and the scan toggle.
     */
    private javax.swing.JLabel statusLabel;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {
        jTab = new JTabbedPane();
        jPanDashboard = new JPanel();
        jToolBar = new JToolBar();
        jButton1 = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton2 = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButton5 = new JButton();
        devicesPanel = new JPanel();
        statusLabel = new JLabel();
        background = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem3 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem1 = new JMenuItem();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Every text below comes from this bundle. A missing key throws MissingResourceException
        // while the frame is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("melvavo/Bundle"); // NOI18N
        setTitle(bundle.getString("MainWindow.title")); // NOI18N

        jPanDashboard.setBackground(new Color(255, 255, 255));
        // AbsoluteLayout puts each child at the fixed x, y, width and height from its
        // AbsoluteConstraints, so the dashboard does not reflow when the window is resized.
        jPanDashboard.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jToolBar.setFloatable(true);
        jToolBar.setRollover(true);

        // Each image path must exist on the classpath. A missing one makes getResource return
        // null, and the ImageIcon constructor then fails, so the frame is not built.
        jButton1.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/networksearch.png"))); // NOI18N
        jButton1.setToolTipText(bundle.getString("MainWindow.jButton1.toolTipText")); // NOI18N
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
        // Equal minimum, preferred and maximum sizes pin the toolbar button to 34x34; the other
        // toolbar buttons repeat this.
        jButton1.setMaximumSize(new Dimension(34, 34));
        jButton1.setMinimumSize(new Dimension(34, 34));
        jButton1.setPreferredSize(new Dimension(34, 34));
        jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton1.addActionListener(this::jButton1ActionPerformed);
        jToolBar.add(jButton1);
        // Separates the scan toggle from the page buttons that follow.
        jToolBar.add(jSeparator1);

        jButton3.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/manageaccounts.png"))); // NOI18N
        jButton3.setToolTipText(bundle.getString("MainWindow.jButton3.toolTipText")); // NOI18N
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton3.setMaximumSize(new Dimension(34, 34));
        jButton3.setMinimumSize(new Dimension(34, 34));
        jButton3.setPreferredSize(new Dimension(34, 34));
        jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton3.addActionListener(this::jButton3ActionPerformed);
        jToolBar.add(jButton3);

        jButton4.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/help.png"))); // NOI18N
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton4.setMaximumSize(new Dimension(34, 34));
        jButton4.setMinimumSize(new Dimension(34, 34));
        jButton4.setPreferredSize(new Dimension(34, 34));
        jButton4.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton4.addActionListener(this::jButton4ActionPerformed);
        jToolBar.add(jButton4);

        jButton2.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/globe.png"))); // NOI18N
        jButton2.setToolTipText(bundle.getString("MainWindow.jButton2.toolTipText")); // NOI18N
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton2.setMaximumSize(new Dimension(34, 34));
        jButton2.setMinimumSize(new Dimension(34, 34));
        jButton2.setPreferredSize(new Dimension(34, 34));
        jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton2.addActionListener(this::jButton2ActionPerformed);
        jToolBar.add(jButton2);
        jToolBar.add(jSeparator2);

        jButton5.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/lan.png"))); // NOI18N
        jButton5.setText(bundle.getString("MainWindow.jButton5.text")); // NOI18N
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton5.setMaximumSize(new Dimension(34, 34));
        jButton5.setMinimumSize(new Dimension(34, 34));
        jButton5.setPreferredSize(new Dimension(34, 34));
        jButton5.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton5.addActionListener(this::jButton5ActionPerformed);
        jToolBar.add(jButton5);

        // Toolbar at the top left, 1024 wide and 40 high.
        jPanDashboard.add(jToolBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1024, 40));

        devicesPanel.setBackground(new Color(255, 255, 255));
        devicesPanel.setMaximumSize(new Dimension(300, 600));
        devicesPanel.setMinimumSize(new Dimension(300, 600));
        devicesPanel.setOpaque(false);
        devicesPanel.setPreferredSize(new Dimension(300, 600));
        devicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Under AbsoluteLayout this 210x540 constraint, not the 300x600 sizes set above, gives the
        // panel its real bounds.
        jPanDashboard.add(devicesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 90, 210, 540));

        statusLabel.setBackground(new Color(255, 255, 255));
        statusLabel.setForeground(new Color(255, 255, 255));
        statusLabel.setText(bundle.getString("MainWindow.statusLabel.text")); // NOI18N
        jPanDashboard.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 660, 1010, 30));

        background.setIcon(new ImageIcon(getClass().getResource("/melvavo/images/background.png"))); // NOI18N
        // Added last, so Swing paints it beneath the children added earlier. A width of -1 makes
        // AbsoluteLayout use the image's preferred width.
        jPanDashboard.add(background, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 30, -1, 670));

        // The dashboard becomes tab index 0.
        jTab.addTab(bundle.getString("MainWindow.jPanDashboard.TabConstraints.tabTitle"), jPanDashboard); // NOI18N

        getContentPane().add(jTab, BorderLayout.CENTER);

        jMenu1.setText(bundle.getString("MainWindow.jMenu1.text")); // NOI18N

        jMenuItem3.setText(bundle.getString("MainWindow.jMenuItem3.text")); // NOI18N
        // Quitting goes through the confirmation dialog in jMenuItem3ActionPerformed.
        jMenuItem3.addActionListener(this::jMenuItem3ActionPerformed);
        jMenu1.add(jMenuItem3);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("MainWindow.jMenu2.text")); // NOI18N

        jMenuItem1.setText(bundle.getString("MainWindow.jMenuItem1.text")); // NOI18N
        jMenu2.add(jMenuItem1);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        // Sizes the frame to preferred sizes; the constructor then overrides this with setSize.
        pack();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {

        // Turning it off does not cancel a running worker. It only stops that worker's done() from
        // starting the next scan.
        autoScan = !autoScan;

        if (autoScan) {
            jButton1.setIcon(iconScanActive);   // Scan Netzwerk mit Aktivbild
            statusLabel.setText("Auto scan running");
            // If a scan is still running, this call returns at the guard, and the running worker's
            // done() continues the chain.
            startScan();   // direkt einen Scan starten
        } else {
            jButton1.setIcon(iconScanInactive); // Scan Netzwerk mit Standardbild
            statusLabel.setText("Auto scan stopped");
        }
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        openUrlInTab("FAQ", "https://www.vendor.example/en/blogs/faq");
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        openUrlInTab("Dealers Admin", "https://portal.example/production/login.tcl");
    }

    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {
      int result = JOptionPane.showConfirmDialog(
      this,
     "Do you really want to quit the application?",
      "Quit",
     JOptionPane.YES_NO_OPTION
       );

       if (result == JOptionPane.YES_OPTION) {
          // Only YES ends the process. NO or closing the dialog returns a different value and does
          // nothing.
          System.exit(0); // Programm sauber beenden
       }
                                            
    }
    
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {    
    String url = "https://docs.vendor.example/manual/";

    // The online check comes first. When it fails, the bundled page opens under a different title,
    // so the online and offline tabs are tracked as separate tabs.
    if (isUrlReachable(url)) {
        // Online version öffnen
        openUrlInTab("Manual", url);
    } else {
        // Offline HTML laden (aus Ressourcen)
        java.net.URL local = getClass().getResource("/melvavo/html/offline.html");
        if (local != null) {
            // toString gives a file: or jar: URL, depending on how the classes are packaged.
            openUrlInTab("Docs Offline", local.toString());
        } else {
            // If the bundled page is missing, nothing opens and no message is shown.
            return;
        }
    }
    
    }
    
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
        // The later steps call cmd and PowerShell, so other systems stop here with a notice.
        if (!isWindows()) {
            JOptionPane.showMessageDialog(this,
                    "Diese Funktion steht nur unter Windows zur Verfügung.",
                    "Hinweis",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Admin-Check zuerst
        if (!isRunningAsAdmin()) {
            // Sharing is set only after this check passes. Answering YES restarts the program, and
            // either answer then returns without changing anything.
            int result = JOptionPane.showConfirmDialog(this,
                    "Möchtest Du das Programm noch einmal als Administrator starten?",
                    "Administratorrechte erforderlich",
                    JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                restartAsAdmin();
            }
            // bei "Nein" einfach nichts tun
            return;
        }

        // Wenn wir hier sind → wir sind Admin
        String publicAdapter = "WLAN";
        // Both names must match the connections' names in the script's comparison; if either is
        // not found, the script exits with code 1.
        String privateAdapter = "Ethernet";

        try {
            int exit = enableIcs(publicAdapter, privateAdapter);
            // 0 means the script ran to the end. 1 comes from the missing-adapter branch, and
            // other codes come from PowerShell errors.
            if (exit == 0) {
                JOptionPane.showMessageDialog(this,
                        "Internetfreigabe wurde gesetzt.",
                        "Erfolg",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this,
                        "PowerShell ist mit Fehlercode " + exit + " beendet.\nDetails siehe Konsolenausgabe.",
                        "Fehler bei ICS",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Fehler: " + e.getMessage(),
                    "Ausnahme",
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    // Prüfen, ob unter Windows
    private boolean isWindows() {
        // For example, "Windows 11" lowercased contains "win", while "Linux" does not.
        String os = System.getProperty("os.name");
        return os != null && os.toLowerCase().contains("win");
    }

    // Prüfen, ob als Admin gestartet
    private boolean isRunningAsAdmin() {
        try {
            // "net session" succeeds only with administrator rights, so exit code 0 is the admin
            // test. Any failure to run it counts as not admin.
            Process p = new ProcessBuilder("cmd", "/c", "net session").start();
            int code = p.waitFor();
            return (code == 0);
        } catch (Exception e) {
            return false;
        }
    }

    // PowerShell mit Inline-Skript ausführen (ohne PS1-Datei)
    private int enableIcs(String publicName, String privateName)
            throws IOException, InterruptedException {

        // Both names are placed inside single-quoted PowerShell literals. The script finds the two
        // connections by name, clears any sharing already enabled on them, and then enables the
        // public side and the private side.
        String psScript =
            "$publicName='" + publicName + "'; " +
            "$privateName='" + privateName + "'; " +
            "$hnet = New-Object -ComObject HNetCfg.HNetShare; " +
            "$conns = $hnet.EnumEveryConnection(); " +
            "$pub = $null; $priv = $null; " +
            "foreach ($c in $conns) { " +
            "  $p = $hnet.NetConnectionProps($c); " +
            "  if ($p.Name -eq $publicName) { $pub = $c } " +
            "  if ($p.Name -eq $privateName) { $priv = $c } " +
            "} " +
            "if (-not $pub -or -not $priv) { " +
            "  Write-Error 'Adapter nicht gefunden'; exit 1 " +
            "} " +
            "$pubCfg  = $hnet.INetSharingConfigurationForINetConnection($pub); " +
            "$privCfg = $hnet.INetSharingConfigurationForINetConnection($priv); " +
            "if ($pubCfg.SharingEnabled)  { $pubCfg.DisableSharing() } " +
            "if ($privCfg.SharingEnabled) { $privCfg.DisableSharing() } " +
            "$pubCfg.EnableSharing(0);  " +   // 0 = ICS, public
            "$privCfg.EnableSharing(1); " +   // 1 = ICS, private
            "Write-Output 'ICS aktiviert';";

        ProcessBuilder pb = new ProcessBuilder(
                "powershell",
                "-NoProfile",
                "-ExecutionPolicy", "Bypass",
                "-Command", psScript
        );

        // Merges standard error into standard output so one reader drains both, which puts
        // Write-Error text into the [PS] lines too. Draining before waitFor keeps the child from
        // stalling on a full pipe.
        pb.redirectErrorStream(true);
        Process proc = pb.start();

        // Ausgabe anzeigen (z.B. für Debug in der Konsole)
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            // Loops until the child closes its output, which normally happens when it exits.
            while ((line = r.readLine()) != null) {
                System.out.println("[PS] " + line);
            }
        }

        // Called after the stream is drained, so it returns the exit code that the caller checks
        // against 0.
        return proc.waitFor();
    }

    /**
     * Startet das Programm (JAR oder IDE) mit erweiterten Rechten neu
     * und beendet die aktuelle Instanz.
     *
     * Erfordert JA im Default-rechte-dialog
     */
    private void restartAsAdmin() {
        try {
            // aktuelles Java verwenden; einfache Anführungszeichen für PowerShell verdoppeln
            String javaBin = (System.getProperty("java.home") +
                             File.separator + "bin" + File.separator + "javaw.exe").replace("'", "''");

            // The location of the code holding the Main class, which is either a jar file or a
            // classes directory.
            CodeSource cs = Main.class.getProtectionDomain().getCodeSource();
            File codeSource = new File(cs.getLocation().toURI());

            String psCommand;

            // Start-Process -Verb RunAs asks the system for elevation. The path sits in double
            // quotes inside the argument string, so paths with spaces stay as one argument.
            if (codeSource.isFile() && codeSource.getName().endsWith(".jar")) {
                // Fall 1: gepacktes JAR
                String jarPath = codeSource.getAbsolutePath().replace("'", "''");
                psCommand = "Start-Process -Verb RunAs '" + javaBin +
                            "' '-jar \"" + jarPath + "\"'";
            } else {
                // Fall 2: Start aus IDE (nicht als JAR) → Klassenpfad + neue Main-Klasse
                String classPath = System.getProperty("java.class.path").replace("'", "''");
                String mainClass = "melvavo.Main"; // ggf. anpassen

                // The current class path is passed with -cp so the restarted instance loads the
                // same classes.
                psCommand = "Start-Process -Verb RunAs '" + javaBin +
                            "' '-cp \"" + classPath + "\" " + mainClass + "'";
            }

            // Started without waiting, so the elevated instance runs independently of this
            // process.
            new ProcessBuilder("powershell", "-NoProfile", "-Command", psCommand)
                    .start();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Konnte das Programm nicht als Administrator neu starten:\n"
                    + e.getMessage(),
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
        
        // Reached on both paths: after the restart was launched and after the error dialog is
        // dismissed.
        System.exit(0);
    }
}
