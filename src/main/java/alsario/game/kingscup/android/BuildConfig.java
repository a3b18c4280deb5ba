package alsario.game.kingscup.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
