// STAND-IN: replaces gdx-gamesvcs-android-gpgs (Google Play Games sign-in), which is not served.
// It signs in a local player whose id and display name come from the system properties
// eggwardslab.playerId and eggwardslab.playerName; nothing talks to Google. Whether that player
// was signed in when the game last stopped is kept in its own preferences file, so that
// resumeSession signs it in again without any screen, as the service does.
package de.golfgl.gdxgamesvcs;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import de.golfgl.gdxgamesvcs.achievement.IFetchAchievementsResponseListener;
import de.golfgl.gdxgamesvcs.gamestate.IFetchGameStatesListResponseListener;
import de.golfgl.gdxgamesvcs.gamestate.ILoadGameStateResponseListener;
import de.golfgl.gdxgamesvcs.gamestate.ISaveGameStateResponseListener;
import de.golfgl.gdxgamesvcs.leaderboard.IFetchLeaderBoardEntriesResponseListener;

public class GpgsClient implements IGameServiceClient {
    protected String playerId, playerDisplayName;
    protected IGameServiceListener listener;
    private boolean active;

    public GpgsClient initialize(Activity context, boolean enableDriveAPI) {
        return this;
    }

    public boolean onGpgsActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String getGameServiceId() {
        return GS_GOOGLEPLAYGAMES_ID;
    }

    @Override
    public void setListener(IGameServiceListener gameListener) {
        listener = gameListener;
    }

    private static Preferences signedIn() {
        return Gdx.app.getPreferences("gpgs-stand-in");
    }

    @Override
    public boolean resumeSession() {
        if (!active && signedIn().getBoolean("signedIn", false)) logIn();
        return active;
    }

    @Override
    public boolean logIn() {
        playerId = System.getProperty("eggwardslab.playerId", "local-player");
        playerDisplayName = System.getProperty("eggwardslab.playerName", "Player");
        active = true;
        signedIn().putBoolean("signedIn", true).flush();
        if (listener != null) listener.gsOnSessionActive();
        return true;
    }

    @Override
    public void pauseSession() {
        active = false;
    }

    @Override
    public void logOff() {
        active = false;
        signedIn().putBoolean("signedIn", false).flush();
        if (listener != null) listener.gsOnSessionInactive();
    }

    @Override
    public String getPlayerDisplayName() {
        return active ? playerDisplayName : null;
    }

    @Override
    public boolean isSessionActive() {
        return active;
    }

    @Override
    public boolean isConnectionPending() {
        return false;
    }

    @Override
    public void showLeaderboards(String leaderBoardId) throws GameServiceException {
        throw new GameServiceException.NotSupportedException();
    }

    @Override
    public void showAchievements() throws GameServiceException {
        throw new GameServiceException.NotSupportedException();
    }

    @Override
    public boolean fetchAchievements(IFetchAchievementsResponseListener callback) {
        return false;
    }

    @Override
    public boolean submitToLeaderboard(String leaderboardId, long score, String tag) {
        return false;
    }

    @Override
    public boolean fetchLeaderboardEntries(String leaderBoardId, int limit, boolean relatedToPlayer, IFetchLeaderBoardEntriesResponseListener callback) {
        return false;
    }

    @Override
    public boolean submitEvent(String eventId, int increment) {
        return false;
    }

    @Override
    public boolean unlockAchievement(String achievementId) {
        return false;
    }

    @Override
    public boolean incrementAchievement(String achievementId, int incNum, float completionPercentage) {
        return false;
    }

    @Override
    public void saveGameState(String fileId, byte[] gameState, long progressValue, ISaveGameStateResponseListener listener) {
    }

    @Override
    public void loadGameState(String fileId, ILoadGameStateResponseListener responseListener) {
    }

    @Override
    public boolean deleteGameState(String fileId, ISaveGameStateResponseListener success) {
        return false;
    }

    @Override
    public boolean fetchGameStates(IFetchGameStatesListResponseListener callback) {
        return false;
    }

    @Override
    public boolean isFeatureSupported(GameServiceFeature feature) {
        return false;
    }
}
