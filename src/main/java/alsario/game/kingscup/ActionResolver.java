/*
 * Declares the platform-dependent operations the game needs: sign-in, scores and leaderboards, a
 * stored highscore, a market link and interstitial ads.
 */
package alsario.game.kingscup;

public interface ActionResolver {
	public boolean getSignedInGPGS();
	public void loginGPGS();
	public void submitScoreGPGS(int score);
	public void getLeaderboardGPGS();
	public void openMarket();
	public void compareScore(int score);
	public void writeHighscore(int score); 
	public int readHighscore(); 
	public void showInterstitialAds();
}
