package alsario.game.kingscup.desktop;

import alsario.game.kingscup.ActionResolver;
import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the phone services (Play Games sign-in and leaderboard, market, score storage,
 * interstitial ads), none of which exist on the desktop. Never signed in, no score, and an ad is
 * only logged.
 */
public class DesktopActionResolver implements ActionResolver {
	public boolean getSignedInGPGS() {
		return false;
	}

	public void loginGPGS() {
	}

	public void submitScoreGPGS(int score) {
	}

	public void getLeaderboardGPGS() {
	}

	public void openMarket() {
	}

	public void compareScore(int score) {
	}

	public void writeHighscore(int score) {
	}

	public int readHighscore() {
		return 0;
	}

	public void showInterstitialAds() {
		Gdx.app.log("ActionResolver", "interstitial ad (stand-in)");
	}
}
