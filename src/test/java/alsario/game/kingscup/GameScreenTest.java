/*
 * Runs KingsCup inside a headless libGDX application whose own loop is idle, with GL and Graphics
 * mocked so the real create() can build its batch, font and textures. Then it swaps in a recording
 * batch and font. frame() turns one render's draw calls into a flat list of texture paths followed
 * by drawn strings, and the helpers read deck size, top card and king counter from list positions.
 * Tests tap through Finger or click through the captured Stage, then check that list, the dialog
 * label, the saved preferences and the resolver. start() must finish all of its Gdx setup before
 * game.create().
 */
package alsario.game.kingscup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.Invocation;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

/**
 * Plays the game as the program joins it: KingsCup starts GameScreen, taps are polled through
 * Gdx.input and clicks go to the input processor GameScreen sets. Each test observes what the
 * batch draws, the dialog text, the preferences and the resolver's calls.
 */
public class GameScreenTest {

    /**
     * Expected as a font draw only once the fourth king has come up.
     */
    private static final String FINISHED = "Game finished. Drink the cup!";

    /** The test thread is the game loop, so the headless loop thread does nothing. */
    static class TestApp extends HeadlessApplication {
        TestApp(KingsCup game, HeadlessApplicationConfiguration config) {
            super(game, config);
        }

        /**
         * HeadlessApplication.mainLoop would call create() and keep rendering, so leaving it empty
         * means start() calls create() itself and each test calls render() explicitly.
         */
        @Override
        protected void mainLoop() {
        }

        /**
         * The running flag is cleared by a runnable that Gdx.app.exit() posts, so it changes only
         * after executeRunnables().
         */
        boolean running() {
            return running;
        }
    }

    /** A finger: one touch seen by justTouched, and the input processor GameScreen sets. */
    static class Finger extends MockInput {
        boolean touched;
        int x, y;
        InputProcessor processor;

        /**
         * Returns the flag for every poll, so the screen sees a touch for exactly the one render
         * that tap() makes while it is set.
         */
        @Override
        public boolean justTouched() {
            return touched;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        /**
         * Keeping the processor lets click() call touchDown and touchUp on the Stage directly,
         * with no event queue in between.
         */
        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }
    }

    private ActionResolver resolver = mock(ActionResolver.class);
    private KingsCup game = new KingsCup(resolver);
    private Finger finger = new Finger();
    private TestApp app;
    private Preferences prefs;

    @Before
    public void start() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A fresh directory per run means every test starts from empty preferences, which is why
        // the first frame shows the red, English, 52-card defaults.
        config.preferencesDirectory = ".prefs/" + System.nanoTime();
        app = new TestApp(game, config);
        // Tests write "lang" here and read "lang", "deck" and "size" after saving, so the screen's
        // saved settings are expected to land in this same store.
        prefs = Gdx.app.getPreferences("My Preferences");

        // Nonzero handles and a success status let SpriteBatch's shader and the textures be
        // created. glGetProgramiv reports 1 only for GL_LINK_STATUS and 0 for every other query,
        // so no active attributes or uniforms are listed.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenBuffer()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, (int) i.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        Graphics graphics = mock(Graphics.class);
        // Same 480x800 as the desktop window, so the tap coordinates below hit the same places.
        when(graphics.getWidth()).thenReturn(480);
        when(graphics.getHeight()).thenReturn(800);
        Gdx.graphics = graphics;
        Gdx.input = finger;

        // create() builds the batch and font from the mocked GL and sets the screen. Afterwards
        // the batch becomes a pure mock that only records draws, while the font is a spy so its
        // real behaviour stays and only its draw calls are recorded.
        game.create();
        game.batch = mock(SpriteBatch.class);
        game.font = spy(game.font);
    }

    /** Renders one frame: the textures drawn in order (deck bottom to top, info, settings, counter), then any text. */
    private List<String> frame() {
        // Drops earlier calls so the list describes this frame only.
        clearInvocations(game.batch, game.font);
        game.render();
        List<String> seen = new ArrayList<>();
        for (Invocation i : mockingDetails(game.batch).getInvocations()) {
            // Only nine-argument batch draws are read, with the first argument taken as a
            // file-loaded Texture; the stored path is the one it was loaded from, such as
            // "info.png".
            if (i.getArguments().length == 9) {
                seen.add(((FileTextureData) ((Texture) i.getArgument(0)).getTextureData()).getFileHandle().path());
            }
        }
        for (Invocation i : mockingDetails(game.font).getInvocations()) {
            // For BitmapFont.draw, argument 1 is the text, whatever the order in which text and
            // textures were drawn.
            if (i.getMethod().getName().equals("draw")) {
                seen.add(i.getArgument(1).toString());
            }
        }
        return seen;
    }

    /** Taps at screen coordinates; render() draws before it polls, so the next frame shows the result. */
    private List<String> tap(int x, int y) {
        // The first render handles the touch; the touch is then cleared and frame() renders again
        // to show the result.
        finger.touched = true;
        finger.x = x;
        finger.y = y;
        game.render();
        finger.touched = false;
        return frame();
    }

    private List<String> tapDeck() {
        return tap(200, 300);
    }

    /**
     * Deck textures are drawn first, so the index of "info.png" counts them. A fresh large deck
     * gives 53, that is 52 cards plus the cover, and one draw leaves 52.
     */
    private static int deckSize(List<String> seen) {
        return seen.indexOf("info.png");
    }

    private static String top(List<String> seen) {
        return seen.get(deckSize(seen) - 1);
    }

    /**
     * Info and settings follow the deck, so the counter texture sits two places after "info.png".
     */
    private static String counter(List<String> seen) {
        return seen.get(deckSize(seen) + 2);
    }

    private List<String> playToEnd() {
        List<String> seen = frame();
        // Stops once the counter shows "4.png"; the limit of 53 taps, one more than a full deck,
        // keeps the loop finite if it never does.
        for (int taps = 0; taps < 53 && !counter(seen).equals("4.png"); taps++) {
            seen = tapDeck();
        }
        return seen;
    }

    private Stage stage() {
        return (Stage) finger.processor;
    }

    /**
     * Searches depth first through nested groups and returns the first match in child order, or
     * null when none matches. Check boxes extend TextButton, so "Blue" and the deck sizes are
     * found too.
     */
    private static TextButton button(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) {
                return (TextButton) a;
            }
            TextButton found = a instanceof Group ? button((Group) a, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextButton button(String text) {
        return button(stage().getRoot(), text);
    }

    /** A press and a release on the middle of the button or check box with this text. */
    private void click(String text) {
        TextButton b = button(text);
        // touchDown expects screen coordinates, so the button's centre goes from local to stage to
        // screen space.
        Vector2 v = stage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
        finger.processor.touchDown((int) v.x, (int) v.y, 0, Input.Buttons.LEFT);
        finger.processor.touchUp((int) v.x, (int) v.y, 0, Input.Buttons.LEFT);
        frame();
    }

    private String dialogText() {
        // The dialog is taken as the last actor on the stage root, with its text label as the
        // first child of its content table.
        Dialog dialog = (Dialog) stage().getRoot().getChildren().peek();
        return ((Label) dialog.getContentTable().getChildren().first()).getText().toString();
    }

    /**
     * Screen coordinates of the info button; the settings button is at the same height, further
     * right.
     */
    private void openInfo() {
        tap(100, 650);
    }

    private void openSettings() {
        tap(240, 650);
    }

    @Test
    public void startShowsCoveredFullDeckAndNoKings() {
        List<String> seen = frame();
        assertEquals(53, deckSize(seen));
        assertEquals("topred.png", top(seen));
        // The 52 textures under the cover are all different, so no card appears twice.
        assertEquals(52, new HashSet<>(seen.subList(0, 52)).size());
        assertEquals("0.png", counter(seen));
        assertFalse(seen.contains(FINISHED));
    }

    @Test
    public void drawRevealsNextCardAndCountsEachKingThatComesUp() {
        int kings = 0;
        // Starting from 52, every tap removes one texture from the deck, and the counter always
        // equals the number of kings seen so far.
        for (int left = 52; kings < 4; left--) {
            List<String> seen = tapDeck();
            assertEquals(left, deckSize(seen));
            assertTrue(top(seen).startsWith("cards/"));
            if (top(seen).contains("king")) {
                kings++;
            }
            assertEquals(kings + ".png", counter(seen));
        }
    }

    @Test
    public void fourthKingEndsRoundAndOnlyThenEnablesExitAndRetry() {
        // Before the round ends, both buttons ignore clicks, so the resolver has no calls.
        click("Retry");
        click("Exit");
        verifyNoInteractions(resolver);

        List<String> seen = playToEnd();
        assertTrue(top(seen).contains("king"));
        assertTrue(seen.contains(FINISHED));
        // Once the round is over, a further tap leaves the deck unchanged.
        assertEquals(deckSize(seen), deckSize(tapDeck()));
        assertTrue(button("Retry").isTouchable() && button("Exit").isTouchable());
    }

    @Test
    public void retryShowsAdAndStartsFullNewRound() {
        int textures = Texture.getNumManagedTextures();
        playToEnd();
        click("Retry");
        verify(resolver).showInterstitialAds();
        // An equal count shows that the new round frees as many managed textures as it loads.
        assertEquals(textures, Texture.getNumManagedTextures());
        List<String> seen = frame();
        assertEquals(53, deckSize(seen));
        assertEquals("0.png", counter(seen));
        assertFalse(seen.contains(FINISHED));
        assertEquals(52, deckSize(tapDeck()));
    }

    @Test
    public void exitShowsAdAndEndsApplication() {
        playToEnd();
        click("Exit");
        verify(resolver).showInterstitialAds();
        // Runs the runnable posted by exit, which the idle loop never would.
        app.executeRunnables();
        assertFalse(app.running());
    }

    @Test
    public void infoShowsTopCardRuleAndBlocksDrawingUntilClosed() {
        openInfo();
        assertEquals("Tap on the card deck to start the game.", dialogText());
        // While the dialog is open, a deck tap draws nothing.
        assertEquals(53, deckSize(tapDeck()));
        click("Ok");
        assertEquals(52, deckSize(tapDeck()));

        playToEnd();
        openInfo();
        // After the round ends, the dialog shows the rule for the king on top instead of the start
        // hint.
        assertTrue(dialogText().startsWith("The first 3 people who pick a King"));
    }

    @Test
    public void infoIsGermanOnceSavedAndClosesOnEnter() {
        prefs.putString("lang", "ger").flush();
        openInfo();
        assertEquals("Tippe auf den Kartenstapel um das Spiel zu starten!", dialogText());
        finger.processor.keyDown(Input.Keys.ENTER);
        // Runs anything posted in response to ENTER before the next tap checks that drawing works
        // again.
        app.executeRunnables();
        assertEquals(52, deckSize(tapDeck()));
    }

    @Test
    public void settingsPreselectSaveAndRestartBeforeFirstDraw() {
        openSettings();
        // The dialog preselects the current settings, here the defaults. Saving Blue, German and
        // Small gives "d3", "ger" and "small", and 32 cards plus the cover gives a deck of 33.
        assertTrue(button("Red").isChecked() && button("English").isChecked() && button("Large Deck (52 cards)").isChecked());
        click("Blue");
        click("German");
        click("Small Deck (32 cards)");
        click("Save and Exit");
        assertEquals("ger", prefs.getString("lang"));
        assertEquals("d3", prefs.getString("deck"));
        assertEquals("small", prefs.getString("size"));
        List<String> seen = frame();
        assertEquals(33, deckSize(seen));
        assertEquals("topblue.png", top(seen));

        openSettings();
        assertTrue(button("Blue").isChecked() && button("German").isChecked() && button("Small Deck (32 cards)").isChecked());
        click("Large Deck (52 cards)");
        click("Save and Exit");
        assertEquals(53, deckSize(frame()));
    }

    @Test
    public void settingsInPlayRestartOnSizeButNotOnColour() {
        // Changing the size after a draw restarts with a full small deck. Changing only the colour
        // saves it but keeps the drawn card out, so 32 remain.
        tapDeck();
        openSettings();
        click("Grey");
        click("Small Deck (32 cards)");
        click("Save and Exit");
        List<String> seen = frame();
        assertEquals(33, deckSize(seen));
        assertEquals("topgrey.png", top(seen));

        tapDeck();
        openSettings();
        click("Blue");
        click("Save and Exit");
        assertEquals("d3", prefs.getString("deck"));
        assertEquals(32, deckSize(frame()));
    }
}
