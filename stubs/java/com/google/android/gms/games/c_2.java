// Stand-in for Google Play games (com.google.android.gms.games), which is only on Google's own
// repository, under the names the program calls: h is the leaderboards API and g the achievements
// API. Submitted scores (the best one) and unlocked or stepped achievements are kept per account.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class c_2 {
    static final String TAG = "Games";
    public static final Achievements g = new Achievements();
    public static final Leaderboards h = new Leaderboards();

    public static final class Leaderboards {
        /** submitScore */
        public void a(GoogleApiClient client, String leaderboardId, long score) {
            SharedPreferences data = client.accountData();
            long best = Math.max(score, data.getLong("score:" + leaderboardId, Long.MIN_VALUE));
            data.edit().putLong("score:" + leaderboardId, best).commit();
            Log.i(TAG, "score " + leaderboardId + " " + score + " (best " + best + ") for " + client.account());
        }

        /** getAllLeaderboardsIntent */
        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("account", client.account());
        }
    }

    public static final class Achievements {
        /** unlock */
        public void a(GoogleApiClient client, String achievementId) {
            client.accountData().edit().putInt("achievement:" + achievementId, -1).commit();
            Log.i(TAG, "unlocked " + achievementId + " for " + client.account());
        }

        /** increment; an unlocked achievement stays unlocked */
        public void a(GoogleApiClient client, String achievementId, int steps) {
            SharedPreferences data = client.accountData();
            int now = data.getInt("achievement:" + achievementId, 0);
            if (now != -1)
                now += steps;
            data.edit().putInt("achievement:" + achievementId, now).commit();
            Log.i(TAG, "achievement " + achievementId + " +" + steps + " = " + now + " for " + client.account());
        }

        /** getAchievementsIntent */
        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("account", client.account());
        }
    }
}
