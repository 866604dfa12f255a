package melvavo;

/**
 * Startklasse: erzeugt das Hauptfenster im Swing-Thread und zeigt es an.
 */
public class Main {

    public static void main(String[] args) {
        // AWT (Desktop.browse) und JavaFX (FxBrowserPanel) müssen dieselbe GTK-Version laden,
        // sonst startet der eingebettete Browser nicht mehr, nachdem eine Box geöffnet wurde
        System.setProperty("jdk.gtk.version", "3");
        // Builds the window on the event dispatch thread, so main returns before it is shown.
        java.awt.EventQueue.invokeLater(() -> new MainWindow().setVisible(true));
    }
}
