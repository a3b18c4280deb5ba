package alsario.game.kingscup;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: owns the batch and font that every screen draws with, and starts the first round.
 */
public class KingsCup extends Game {

    public SpriteBatch batch;
    public BitmapFont font;
    private ActionResolver resolver;

    public KingsCup(ActionResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        font = new BitmapFont();
        // The screen is built last, once the batch and font it draws with exist.
        this.setScreen(new GameScreen(this, resolver));
    }

    @Override
    public void render() {
        // Game.render forwards each frame to the current screen; without it nothing draws or polls
        // input.
        super.render();
    }

    @Override
    public void dispose() {
        batch.dispose();
        font.dispose();
    }
}
