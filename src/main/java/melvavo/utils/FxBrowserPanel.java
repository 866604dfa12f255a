/*
 * Swing panel that shows a web page in an embedded JavaFX WebView; the view is built on the JavaFX
 * thread, and later URLs are loaded there too.
 */
package melvavo.utils;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

public class FxBrowserPanel extends JPanel {

    /**
     * Created by the field initializer, which starts the JavaFX runtime before the constructor
     * calls Platform.runLater.
     */
    private final JFXPanel jfxPanel = new JFXPanel();
    private WebEngine webEngine;

    public FxBrowserPanel(String startUrl) {
        setLayout(new BorderLayout());
        add(jfxPanel, BorderLayout.CENTER);

        // Keeps the JavaFX runtime alive when no JavaFX window remains, since this panel lives
        // inside a Swing window.
        Platform.setImplicitExit(false);
        Platform.runLater(() -> initFX(startUrl));
    }

    private void initFX(String url) {
        WebView webView = new WebView();
        webEngine = webView.getEngine();
        webEngine.load(url);

        StackPane root = new StackPane(webView);
        Scene scene = new Scene(root);
        webView.prefWidthProperty().bind(root.widthProperty());
        webView.prefHeightProperty().bind(root.heightProperty());

        jfxPanel.setScene(scene);
    }

    /**
     * Lädt eine neue URL im internen Browser.
     */
    public void loadUrl(String url) {
        // webEngine stays null until initFX has run on the FX thread, so a URL passed before then
        // is dropped.
        if (webEngine != null) {
            Platform.runLater(() -> webEngine.load(url));
        }
    }
}
