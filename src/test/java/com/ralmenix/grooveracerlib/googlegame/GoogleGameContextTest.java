/*
 * Tests the googlegame context of the extension. Before each test, the context is created and init
 * is called; with no account chosen, init reports signInFailed and starts no picker. signIn drives
 * sign-in by hand. gameSignIn starts an account picker for request code 9001. The test builds that
 * picker, clicks the account or backs out, and passes the result to the activity wrapper, which
 * forwards it to the context. Scores and achievements that reach the signed-in account are read
 * back from the preferences file that played opens.
 */
package com.ralmenix.grooveracerlib.googlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;
import com.google.android.gms.common.api.AccountPickerActivity;
import com.ralmenix.grooveracerlib.AirTestCase;
import com.ralmenix.grooveracerlib.GrooveRacerLibExtension;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class GoogleGameContextTest extends AirTestCase {
    GoogleGameContext game;

    @Before
    public void init() {
        game = (GoogleGameContext) new GrooveRacerLibExtension().createContext("googlegame");
        call(game, "init");
    }

    /** The stand-in's games data of the signed-in account. */
    SharedPreferences played() {
        // Keys take the form "score:<board>" and "achievement:<id>". The test only reads this
        // file.
        return activity.getSharedPreferences("gms_stand_in_player@example.org", Context.MODE_PRIVATE);
    }

    /** Opens the sign-in screen that gameSignIn started, picks the account or backs out, and hands the result back. */
    void signIn(boolean pick) {
        call(game, "gameSignIn");
        // The sign-in resolution is started with 9001, and the same code must come back with the
        // result below.
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        ActivityController<AccountPickerActivity> picker = Robolectric.buildActivity(AccountPickerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        if (pick)
            ((android.view.ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        else
            picker.get().onBackPressed();
        ShadowActivity shadow = shadowOf(picker.get());
        // The picker was started for the host activity, so its result reaches the context only
        // through the wrapper's listeners.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(9001, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    @Test
    public void initConnectsSilentlyAndFailsQuietlyWithoutAnAccount() {
        // init's silent attempt fails without starting a picker, and gameIsSignedIn stays false.
        assertEquals(Arrays.asList("signInFailed true"), events);
        assertFalse(call(game, "gameIsSignedIn").getAsBool());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInPushesTheQueueAndCompletes() {
        // These calls are queued while signed out. Of 500 and 700, board1 ends with 500. A 0 score
        // never reaches the account, so board2 is absent and board3 gets 400.
        call(game, "gameAddScore", "board1", 500);
        call(game, "gameAddScore", "board1", 700);
        call(game, "gameAddScore", "board2", 0);
        call(game, "gameAddScore", "board3", 0);
        call(game, "gameAddScore", "board3", 400);
        // first is set to 3, then -1, and ends at -1. steps gets 2 while queued.
        call(game, "gameSetAchievement", "first", 3);
        call(game, "gameSetAchievement", "first", -1);
        call(game, "gameSetAchievement", "steps", 2);
        signIn(true);
        // signInCompleted comes after the queued calls have been pushed.
        assertEquals("signInCompleted ", events.get(events.size() - 1));
        assertTrue(call(game, "gameIsSignedIn").getAsBool());
        assertEquals(500, played().getLong("score:board1", 0));
        assertFalse(played().contains("score:board2"));
        assertEquals(400, played().getLong("score:board3", 0));
        assertEquals(-1, played().getInt("achievement:first", 0));
        assertEquals(2, played().getInt("achievement:steps", 0));

        // Now signed in, the calls go straight through: board1 becomes 900, replacing 500, and
        // steps grows by 3 from 2 to 5.
        call(game, "gameAddScore", "board1", 900);
        call(game, "gameSetAchievement", "steps", 3);
        assertEquals(900, played().getLong("score:board1", 0));
        assertEquals(5, played().getInt("achievement:steps", 0));
    }

    @Test
    public void aCancelledSignInFails() {
        signIn(false);
        // Holds one failure from init and one from the cancelled picker.
        assertEquals(Arrays.asList("signInFailed true", "signInFailed true"), events);
        assertFalse(call(game, "gameIsSignedIn").getAsBool());
    }

    @Test
    public void gameScreensOpenOnlyWhenSignedIn() {
        // While signed out, neither screen starts anything.
        call(game, "gameShowLeaderboard");
        call(game, "gameShowAchievements");
        assertNull(shadowOf(activity).getNextStartedActivity());
        signIn(true);
        call(game, "gameShowLeaderboard");
        call(game, "gameShowAchievements");
        // Robolectric returns these newest first, so achievements, which started last, comes out
        // first.
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        // Both game screens use request code 9002.
        assertEquals(9002, leaderboards.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
        assertEquals(9002, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
    }

    @Test
    public void shareSendsTheMessageAndTheUrlWithAnInstallCallToAction() {
        // The share screen uses request code 5003. The URL is sent twice: as the content URL and
        // inside the INSTALL_APP call to action.
        call(game, "gameShare", "Beat my lap", "http://example.com/race");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5003, share.requestCode);
        assertEquals("Beat my lap", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://example.com/race", share.intent.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
        Bundle action = share.intent.getBundleExtra("com.google.android.apps.plus.CALL_TO_ACTION");
        assertEquals("INSTALL_APP", action.getString("label"));
        assertEquals("http://example.com/race", action.getParcelable("url").toString());
    }

    @Test
    public void signOutEndsTheSessionAndForgetsTheAccount() {
        signIn(true);
        call(game, "gameSignOut");
        assertEquals("signOut ", events.get(events.size() - 1));
        assertFalse(call(game, "gameIsSignedIn").getAsBool());
        // A fresh init fails silently, which shows that sign-out also forgot the picked account.
        call(game, "init");
        assertEquals("signInFailed true", events.get(events.size() - 1));
    }

    @Test
    public void aSecondInitReplacesTheHelperAndDisposeRemovesTheListeners() {
        signIn(true);
        // With the account still kept, a second init signs in without any picker.
        call(game, "init");
        assertEquals("signInCompleted ", events.get(events.size() - 1));
        game.dispose();
        events.clear();
        // After dispose, a 9001 result reaches no listener, so no events follow, and
        // gameIsSignedIn answers null.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(9001, Activity.RESULT_OK, null);
        assertNull(call(game, "gameIsSignedIn"));
        assertTrue(events.isEmpty());
    }
}
