// Stand-in for Google Play games (com.google.android.gms.games), which is only on Google's own
// repository: the leaderboards and achievements APIs the program calls. Submitted scores (the best
// one) and unlocked or stepped achievements are kept per account.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Unlike Play Games, scores and achievements only go to the account's local preferences: the
 * highest score is kept on every board, -1 marks an unlocked achievement, and increment never
 * unlocks one however many steps it adds.
 */
public final class Games {
    static final String TAG = "Games";
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final class Leaderboards {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            SharedPreferences data = client.accountData();
            long best = Math.max(score, data.getLong("score:" + leaderboardId, Long.MIN_VALUE));
            data.edit().putLong("score:" + leaderboardId, best).commit();
            Log.i(TAG, "score " + leaderboardId + " " + score + " (best " + best + ") for " + client.account());
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("account", client.account());
        }
    }

    public static final class Achievements {
        public void unlock(GoogleApiClient client, String achievementId) {
            client.accountData().edit().putInt("achievement:" + achievementId, -1).commit();
            Log.i(TAG, "unlocked " + achievementId + " for " + client.account());
        }

        /** An unlocked achievement stays unlocked. */
        public void increment(GoogleApiClient client, String achievementId, int steps) {
            SharedPreferences data = client.accountData();
            int now = data.getInt("achievement:" + achievementId, 0);
            if (now != -1)
                now += steps;
            data.edit().putInt("achievement:" + achievementId, now).commit();
            Log.i(TAG, "achievement " + achievementId + " +" + steps + " = " + now + " for " + client.account());
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("account", client.account());
        }
    }
}
