/*
 * Robolectric tests that play the Menu activity the way a player would: start() launches it, then
 * helpers tap views by id, swipe on the game layout relative to whichever arrow is visible, and
 * read back scores, colours and saved preferences. Game time moves only through idle, which runs
 * queued main-looper tasks and then advances the clock, so each acting helper ends with an idle
 * for the game to react. setUp clears the static state that the Play services and ads stubs keep
 * from one test to the next. Tests that need stored preferences write them before start().
 */
package com.elnezo.reverserevenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * in setUp; music() searches it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Both stay null until start() runs, so every view helper needs start() first.
     */
    private ActivityController<Menu> controller;
    private Menu menu;
    /**
     * Arrow lengths measured at launch, the baseline shortened() compares against.
     */
    private int normalHorizontal, normalVertical;

    @Before
    public void setUp() {
        // The host's part: Robolectric decodes no audio. An hour of media keeps the looping music
        // from wrapping during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The sign-in stub keeps its account in a static field, so each test begins signed out
        // unless it signs in itself.
        GoogleSignIn.signIn(null);
        // These static counters would otherwise carry one test's unlocks, scores and ad counts
        // into the next.
        AchievementsClient.unlocked.clear();
        AchievementsClient.increments.clear();
        LeaderboardsClient.scores.clear();
        InterstitialAd.requested = 0;
        InterstitialAd.shown = 0;
    }

    // ---- helpers: a player's view of the game ----

    private void start() {
        // setup() runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(Menu.class).setup();
        menu = controller.get();
        // Lets posted work run and layout happen so the arrows have real sizes before they are
        // measured.
        idle(600);
        normalHorizontal = length(view(R.id.arrow_horizontal));
        normalVertical = length(view(R.id.arrow_vertical));
    }

    /**
     * Runs the main looper for ms of game time. One task at a time: Robolectric's idleFor spins
     * when a view traversal's sync barrier waits on a later frame.
     */
    private static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        long next;
        // The next task time is read again on each pass, so tasks queued by earlier tasks also run
        // if they fall due by end; with nothing queued it is zero and the loop stops.
        while ((next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= end)
            looper.runOneTask();
        // Moves the clock up to end without ever moving it back. Example: idle(600) at uptime 1000
        // with tasks due at 1200 and 1700 runs the first, leaves the second queued, and stops the
        // clock at 1600.
        if (end > SystemClock.uptimeMillis())
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails only where the result is
     * assigned.
     */
    private <T extends View> T view(int id) {
        return menu.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        // performClick returns true only when the view has a click listener, so tapping a view
        // without one fails the test.
        assertTrue(view(id).performClick());
        idle(600);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String score() {
        return text(R.id.score_number);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void playedBefore(int times) {
        // commit() writes synchronously, so the count is on disk before the activity starts; 1
        // skips the tutorial the first-play test sees.
        prefs("myFirstTimePlay").edit().putInt("firstTimePlay", times).commit();
    }

    private boolean black() {
        // Assumes the layout's background is a plain colour; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) view(R.id.layout).getBackground()).getColor() == Color.BLACK;
    }

    /** A quick swipe on the game's layout: down, move and up within 20 ms. */
    private void swipe(float x, float y, float dx, float dy) {
        View layout = view(R.id.layout);
        // All three events share down time t and are 10 ms apart, with the move halfway; swipe(40,
        // 40, 100, 0) goes from (40, 40) through (90, 40) to (140, 40).
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(50);
    }

    /** The arrow on screen. At rotation 0 the horizontal one points right, the vertical one down. */
    private View arrow() {
        View horizontal = view(R.id.arrow_horizontal);
        // Falls back to the vertical arrow whenever the horizontal one is hidden, without checking
        // that the vertical one is shown.
        return horizontal.getVisibility() == View.VISIBLE ? horizontal : view(R.id.arrow_vertical);
    }

    /** Swipes from the middle of the arrow, the way it points or, when wrong, the other way. */
    private void swipeArrow(boolean right) {
        View arrow = arrow();
        // Uses the arrow's centre: an arrow at x 100 with width 200 is swiped from x 200.
        swipeFrom(arrow.getX() + arrow.getWidth() / 2f, arrow.getY() + arrow.getHeight() / 2f, right);
    }

    /** Swipes from (x, y) the way the arrow points or, when wrong, the other way. */
    private void swipeFrom(float x, float y, boolean right) {
        View arrow = arrow();
        // Any rotation other than 0 counts as pointing the other way: rotation 0 and right gives
        // +100, rotation 180 and right gives -100, rotation 0 and wrong gives -100.
        float d = (arrow.getRotation() == 0) == right ? 100 : -100;
        if (arrow.getId() == R.id.arrow_horizontal)
            swipe(x, y, d, 0);
        else
            swipe(x, y, 0, d);
    }

    /** The two arrows' places: the horizontal one's x and y, then the vertical one's. */
    private float[] places() {
        View horizontal = view(R.id.arrow_horizontal), vertical = view(R.id.arrow_vertical);
        return new float[] {horizontal.getX(), horizontal.getY(), vertical.getX(), vertical.getY()};
    }

    /** Whether the arrow on screen stands somewhere other than in places. */
    private boolean movedFrom(float[] places) {
        View arrow = arrow();
        // places() stores the horizontal arrow at indices 0 and 1 and the vertical one at 2 and 3.
        int i = arrow.getId() == R.id.arrow_horizontal ? 0 : 2;
        return arrow.getX() != places[i] || arrow.getY() != places[i + 1];
    }

    /** The arrow's length along the way it points. */
    private int length(View arrow) {
        return arrow.getId() == R.id.arrow_horizontal ? arrow.getWidth() : arrow.getHeight();
    }

    /** Whether the arrow on screen is the fast modes' 150 instead of 200 long. */
    private boolean shortened() {
        View arrow = arrow();
        int normal = arrow.getId() == R.id.arrow_horizontal ? normalHorizontal : normalVertical;
        // Allows 1 px of rounding on the three-quarter length: a normal length of 201 gives 201 *
        // 3 / 4 = 150 in integer maths, so 149 to 151 pass.
        assertTrue(length(arrow) == normal || Math.abs(length(arrow) - normal * 3 / 4) <= 1);
        return length(arrow) != normal;
    }

    private void lose() {
        // A wrong-way swipe, then 300 ms for the game-over screen to appear.
        swipeArrow(false);
        idle(300);
        assertTrue(shown(R.id.title_game_over));
    }

    /** Scores until the screen turns black, and returns the score that turned it. */
    private int reachImpossible() {
        // Counts from the score already shown, adding one for each right swipe, so the value
        // returned is the score at which the screen turned black.
        int score = Integer.parseInt(score());
        while (!black()) {
            swipeArrow(true);
            score++;
            // Caps the loop, so a game that never turns black fails here instead of swiping
            // forever.
            assertTrue(score <= 44);
        }
        // Together with the cap above, pins the switch to black between scores 15 and 44.
        assertTrue(score >= 15);
        return score;
    }

    private MediaPlayer music() {
        // The same resource URI the game's music player was given; it is matched against each
        // recorded player's data source.
        DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music);
        MediaPlayer music = null;
        // No break, so the last matching player wins: after music restarts this is the newest
        // player.
        for (MediaPlayer player : players)
            if (shadowOf(player).getDataSource().equals(source))
                music = player;
        return music;
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off Robolectric's queue, so a second call
        // returns a later one.
        return shadowOf(menu).getNextStartedActivity();
    }

    // ---- one test a job ----

    @Test
    public void launchShowsTheMenuAndLoopsTheMusic() {
        start();
        // Every one of these must be visible at launch, while audio_off stays hidden.
        for (int id : new int[] {R.id.title, R.id.arrows, R.id.play_circle, R.id.play_button, R.id.exagon,
                R.id.exagon1, R.id.exagon2, R.id.exagon3, R.id.exagon4, R.id.audio_on, R.id.trophy,
                R.id.like, R.id.leaderboard, R.id.star})
            assertTrue(shown(id));
        assertFalse(shown(R.id.audio_off));
        ImageView exagon = view(R.id.exagon);
        idle(500);
        // Two reads 500 ms apart must give different colour filter objects, so the hexagon keeps
        // recolouring on its own.
        Object before = exagon.getColorFilter();
        idle(500);
        assertNotNull(before);
        assertNotEquals(before, exagon.getColorFilter());
        assertTrue(music().isLooping());
        assertTrue(music().isPlaying());
    }

    @Test
    public void firstPlayShowsTheTutorialAndARightSwipeStartsTheGame() {
        start();
        tap(R.id.play_button);
        for (int id : new int[] {R.id.tip_1, R.id.tip_2, R.id.tip_3, R.id.tip_4, R.id.hand, R.id.arrow_horizontal})
            assertTrue(shown(id));
        // In the tutorial a right swipe from the corner at (40, 40), off the arrow, dismisses the
        // tips rather than ending the game.
        swipe(40, 40, 100, 0);
        idle(300);
        assertFalse(shown(R.id.tip_1));
        assertFalse(shown(R.id.hand));
        // Only after the tips are gone does a swipe on the arrow score.
        swipeArrow(true);
        assertEquals("1", score());
    }

    @Test
    public void swipesTheArrowsWayScoreUntilAWrongWayEndsTheGame() {
        playedBefore(1);
        start();
        tap(R.id.play_button);
        assertFalse(shown(R.id.tip_1));
        swipeArrow(true);
        swipeArrow(true);
        assertEquals("2", score());
        lose();
        assertEquals("2", text(R.id.score_number_game_over));
    }

    @Test
    public void impossibleModeTurnsBlackSavesTheBestAndSpeedsUp() {
        playedBefore(1);
        start();
        tap(R.id.play_button);
        int white = app.getColor(R.color.white);
        assertFalse(shortened());
        for (int i = 0; i < 4; i++)
            swipeArrow(true);
        // The score stays white through the first four points and changes colour at the fifth.
        assertEquals(white, ((TextView) view(R.id.score_number)).getCurrentTextColor());
        swipeArrow(true);
        assertNotEquals(white, ((TextView) view(R.id.score_number)).getCurrentTextColor());

        int threshold = reachImpossible();
        // The score restarts from 0 on the black screen, while the normal best holds the score
        // that turned it.
        assertEquals("0", score());
        assertEquals(threshold, prefs("myBestScoreKey").getInt("bestScoreKey", 0));
        assertTrue(shortened());
        // A 500 ms timeout shows the game-over screen 250 ms later; 1000 ms would not by now.
        swipeArrow(true);
        idle(800);
        assertTrue(shown(R.id.title_game_over));
        assertEquals("1", text(R.id.best_score_number));
        // The single fast-mode point goes to its own best, and the normal best keeps the
        // threshold.
        assertEquals(1, prefs("myBestScoreKeyImp").getInt("bestScoreKeyImp", 0));
        assertEquals(threshold, prefs("myBestScoreKey").getInt("bestScoreKey", 0));
    }

    @Test
    public void gameOverShowsTheBestScoreThenRestartsOrGoesHome() {
        playedBefore(1);
        start();
        tap(R.id.play_button);
        swipeArrow(true);
        lose();
        assertEquals("1", text(R.id.best_score_number));
        assertEquals(1, prefs("myBestScoreKey").getInt("bestScoreKey", 0));

        // A restart hides game over and resets the score; the lower second game leaves the best at
        // 1.
        tap(R.id.restart_button);
        assertFalse(shown(R.id.title_game_over));
        assertEquals("0", score());
        lose();
        assertEquals("0", text(R.id.score_number_game_over));
        assertEquals("1", text(R.id.best_score_number));

        tap(R.id.home_button);
        assertFalse(shown(R.id.title_game_over));
        assertTrue(shown(R.id.play_button));
    }

    @Test
    public void soundOffIsSavedAndStopsTheMusicUntilSoundOn() {
        start();
        MediaPlayer music = music();
        tap(R.id.audio_on);
        assertFalse(prefs("myAudio").getBoolean("audio", true));
        // END is the state a released player is in, so turning sound off releases the music
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue(shown(R.id.audio_off));
        // Pausing and resuming while muted creates no new music player: the newest match is still
        // the released one.
        controller.pause().resume();
        assertEquals(music, music());

        tap(R.id.audio_off);
        assertTrue(prefs("myAudio").getBoolean("audio", false));
        // Turning sound on creates a new player rather than reusing the released one.
        assertNotEquals(music, music());
        assertTrue(music().isPlaying());
    }

    @Test
    public void titleTapPlaysOneFastBlackGame() {
        playedBefore(1);
        start();
        tap(R.id.title);
        assertTrue(black());
        // A set of filter objects, so five reads 150 ms apart must yield at least two different
        // filters for the title to count as animating.
        Set<Object> titleColours = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            idle(150);
            titleColours.add(((ImageView) view(R.id.title)).getColorFilter());
        }
        assertTrue(titleColours.size() > 1);

        tap(R.id.play_button);
        // The title's fast game uses short arrows and puts the arrow somewhere new after a point;
        // restarting brings back the normal game.
        assertTrue(shortened());
        float[] fixed = places();
        swipeArrow(true);
        assertTrue(movedFrom(fixed));
        idle(800);
        assertTrue(shown(R.id.title_game_over));
        assertEquals(1, prefs("myBestScoreKeyImp").getInt("bestScoreKeyImp", 0));

        tap(R.id.restart_button);
        assertFalse(black());
        assertFalse(shortened());
    }

    @Test
    public void signInStartsWhenNoAccountIsStored() {
        start();
        // With no account stored, launching starts the sign-in intent for result with request code
        // 9001.
        IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        assertEquals(9001, signIn.requestCode);
    }

    @Test
    public void signedInPlayerGetsAchievementsAndLeaderboards() {
        // The account grants no scopes, yet silent sign-in in the stub still succeeds for it, so
        // no sign-in intent is started.
        GoogleSignIn.signIn(new GoogleSignInAccount());
        playedBefore(1);
        start();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        tap(R.id.trophy);
        IntentForResult achievements = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(9003, achievements.requestCode);
        tap(R.id.leaderboard);
        IntentForResult leaderboards = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
        assertEquals(9004, leaderboards.requestCode);
        tap(R.id.like);
        assertTrue(AchievementsClient.unlocked.contains(app.getString(R.string.achievement_click_on_heart)));

        tap(R.id.play_button);
        // Exactly 10 points: enough for the 10-score achievement but not the 50-score one, and the
        // board gets that single score of 10.
        for (int i = 0; i < 10; i++)
            swipeArrow(true);
        lose();
        assertTrue(AchievementsClient.unlocked.contains(app.getString(R.string.achievement_reach_10_score)));
        assertFalse(AchievementsClient.unlocked.contains(app.getString(R.string.achievement_reach_50_score)));
        // One finished game steps each play-count achievement by 1.
        for (int id : new int[] {R.string.achievement_play_10_times, R.string.achievement_play_100_times,
                R.string.achievement_play_1000_times})
            assertEquals(1, (int) AchievementsClient.increments.get(app.getString(id)));
        assertEquals(Arrays.asList(10L), LeaderboardsClient.scores.get(app.getString(R.string.leaderboard_best_score)));

        tap(R.id.home_button);
        // Tapping the title from the menu unlocks the easter-egg achievement.
        tap(R.id.title);
        assertTrue(AchievementsClient.unlocked.contains(app.getString(R.string.achievement_find_easter_egg)));
    }

    @Test
    public void bannerLoadsAndTheInterstitialShowsAtGameOverOnEveryFourthPlay() {
        playedBefore(2);
        start();
        // The banner has had loadAd called by launch.
        assertNotNull(((AdView) view(R.id.ad)).request);
        tap(R.id.play_button);
        lose();
        // The stub loads and closes at once, so requested and shown count calls; this first game
        // over requests none.
        assertEquals(0, InterstitialAd.requested);

        tap(R.id.restart_button);
        // After the restart one interstitial is requested, it is shown at the next game over, and
        // the following round neither requests nor shows another.
        assertEquals(1, InterstitialAd.requested);
        lose();
        assertEquals(1, InterstitialAd.shown);

        tap(R.id.restart_button);
        lose();
        assertEquals(1, InterstitialAd.requested);
        assertEquals(1, InterstitialAd.shown);
    }

    @Test
    public void likeOpensTheStudioPageAndRateTheStoreOrItsWebPage() {
        start();
        // Discards whatever launch started, so the next read is the like tap's intent.
        nextStarted();
        tap(R.id.like);
        Intent like = nextStarted();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals(Uri.parse("https://www.studio.example"), like.getData());
        tap(R.id.star);
        assertEquals(Uri.parse("market://details?id=com.elnezo.reverserevenge"), nextStarted().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.elnezo.reverserevenge");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web URL; with checkActivities(true), starting an intent
        // that no activity resolves throws ActivityNotFoundException, so the market link fails and
        // the game falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        tap(R.id.star);
        assertEquals(web, nextStarted().getData());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aSwipeStartedOffTheArrowEndsTheGame() {
        playedBefore(1);
        start();
        tap(R.id.play_button);
        // The swipe goes the right way but starts at (5, 5), off the arrow, and still ends the
        // game.
        swipeFrom(5, 5, true);
        idle(300);
        assertTrue(shown(R.id.title_game_over));
    }

    @Test
    public void theTimerRunsOnlyFromScoreOneAndItsTimeoutEndsTheGame() {
        playedBefore(1);
        start();
        tap(R.id.play_button);
        // Before the first point no countdown runs, so 3 s of waiting ends nothing.
        idle(3000);
        assertFalse(shown(R.id.title_game_over));
        swipeArrow(true);
        // After the first point the game is still on at 900 ms and over by 1300 ms.
        idle(900);
        assertFalse(shown(R.id.title_game_over));
        idle(400);
        assertTrue(shown(R.id.title_game_over));
        // The bar ran out with the countdown: the untimed first arrow's pulse no longer scales it.
        assertEquals(0f, view(R.id.timer).getScaleX(), 0.001f);
    }

    @Test
    public void reachingImpossibleModeKeepsAHigherBestScoreAndCountsOnPastTheThreshold() {
        // A stored best of 45 is above the highest threshold reachImpossible accepts, 44, so
        // reaching impossible mode must not overwrite it.
        prefs("myBestScoreKey").edit().putInt("bestScoreKey", 45).commit();
        playedBefore(1);
        start();
        tap(R.id.play_button);
        int threshold = reachImpossible();
        assertEquals(45, prefs("myBestScoreKey").getInt("bestScoreKey", 0));

        float[] fixed = places();
        // threshold + 1 points from 0 end on threshold + 1, so passing the old threshold again
        // does not reset the score.
        for (int i = 0; i <= threshold; i++)
            swipeArrow(true);
        assertEquals(String.valueOf(threshold + 1), score());
        assertTrue(movedFrom(fixed));
    }
}
