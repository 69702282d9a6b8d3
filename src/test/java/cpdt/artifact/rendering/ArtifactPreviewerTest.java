/*
 * Checks that ArtifactPreviewer shows one window per rendered artifact. The one-argument previewer
 * shows the two plain-paper artifacts of the sample set, and a null paper shows all three. Windows
 * that already exist are excluded from the count, and all windows are disposed after each test.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;

import cpdt.example.Example;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Needs a screen: the README's test command runs under xvfb-run. */
public class ArtifactPreviewerTest {

    private final StylesheetCache stylesheets = new StylesheetCache(Example.STYLESHEET_DAO);
    /**
     * JUnit creates a new instance for each test method, so this snapshot is retaken before every
     * test.
     */
    private final List<Window> before = new ArrayList<>(Arrays.asList(Window.getWindows()));

    private int newWindows() throws Exception {
        // An empty task is run on the event thread and waited for, so window work the previewer
        // queued is done before counting.
        EventQueue.invokeAndWait(() -> { });
        int count = 0;
        for (Window window : Window.getWindows()) {
            if (!before.contains(window) && window.isShowing()) {
                count++;
            }
        }
        return count;
    }

    @After
    public void closeWindows() {
        // Every window is disposed, older ones included, so none stays open into later tests.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void opensOneWindowPerPlainPaperArtifact() throws Exception {
        new ArtifactPreviewer(stylesheets).render(Example.sampleArtifactSet());
        assertEquals(2, newWindows());
    }

    @Test
    public void opensOneWindowPerArtifactWithoutPaper() throws Exception {
        new ArtifactPreviewer(stylesheets, null).render(Example.sampleArtifactSet());
        assertEquals(3, newWindows());
    }
}
