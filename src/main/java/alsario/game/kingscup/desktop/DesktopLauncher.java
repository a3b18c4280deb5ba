/*
 * Builds an LWJGL3 configuration with a title and window size, then hands it, with a KingsCup
 * given a DesktopActionResolver, to Lwjgl3Application, which creates the window and runs the game
 * loop.
 */
package alsario.game.kingscup.desktop;

import alsario.game.kingscup.KingsCup;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: one 480x800 window, the world size GameScreen uses.
 */
public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Kings Cup");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new KingsCup(new DesktopActionResolver()), config);
    }
}
