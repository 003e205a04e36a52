/*
 * Runs the whole game in one activity: menu, one-time tutorial, swipe rounds and game-over screen
 * share one layout and are switched by Util fade calls and visibility changes, while the flags
 * menu, howToPlay, game and gameover gate touch handling and the self-repeating Handler
 * animations. In a round casualArrows shows one of four arrow states, a touch-down records whether
 * the gesture began on the arrow, and control judges each swipe, scoring or ending the round. A
 * round also ends when the Handler timeout fires first. Game over stores best scores in
 * SharedPreferences and reports them to Play Games when signed in, possibly after an interstitial
 * ad.
 */
package com.elnezo.reverserevenge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Random;

public class Menu extends AppCompatActivity {

    //FINALS

    private static final int GAME_OVER_DIM = 27;
    /**
     * The sizes and margins below are handed to Util's dimension and margin setters in onCreate.
     * ARROW_WIDTH is the full arrow length that startGame restores after impossible mode shortens
     * an arrow to 150.
     */
    private static final int ARROW_HEIGHT = 100;
    private static final int ARROW_WIDTH = 200;
    private static final int ARROWS_HEIGHT = 320;
    private static final int TITLE_HEIGHT = 60;
    private static final int RECT_HEIGHT = 13;
    /**
     * RECT_WIDTH / 14 is 280 / 14 = 20, the side margin shared by the title, the left hexagon and
     * the right hexagon. RECT_WIDTH - 130 = 150 is the bound for the horizontal arrow's random x
     * in casualPositions.
     */
    private static final int RECT_WIDTH = 280;
    private static final int MARGIN = 0;
    /**
     * Besides the timer bar's bottom margin, this is the minimum x in casualPositions, and with
     * PAUSE_BUTTON_DIM it gives the minimum y of 40 + 20 = 60.
     */
    private static final int MARGIN_BOTTOM_RECT = 20;
    private static final int MARGIN_TOP_TITLE = 35;
    private static final int MARGIN_LEFT_GAME_OVER = 10;
    private static final int MARGIN_TOP_TEXT = 30;
    private static final int MARGIN_TOP_BANNER = -27;
    private static final int MARGIN_TOP_HOME_BUTTON = 30;
    private static final int MARGIN_TOP_RESTART_BUTTON = 30;
    private static final int PLAY_DIM = 120;
    private static final int EXAGON_DIM = 50;
    private static final int ICONS_WIDTH = 30;
    private static final int RESTART_BUTTON_DIM = 80;
    private static final int HOME_BUTTON_DIM = 45;
    /**
     * In this class it is read only in casualPositions, as part of the minimum y.
     */
    private static final int PAUSE_BUTTON_DIM = 40;
    private static final int SCORE_DIM = 25;
    private static final int SCORE_TEXT_DIM = 25;
    private static final int SCORE_NUMBER_DIM = 35;
    private static final int BANNER_HEIGHT = 150;

    /**
     * Request codes passed to startActivityForResult for the sign-in, achievements and leaderboard
     * screens. onActivityResult does not branch on any of them.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Passed to MobileAds.initialize in onCreate.
     */
    protected static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    //OTHER VARIABLES

    private int swipeDir = 0;
    /**
     * Screen flags. Each self-repeating animation checks menu, gameover or game only when it
     * schedules its next step: playAnim, iconsAnim, easterEgg, homeCircleAnim, colorGameOverAnim
     * and arrowAnim. Clearing a flag therefore ends its loop after the step already posted has
     * run.
     */
    private boolean menu = true;
    /**
     * True only while the tutorial is shown. A right swipe in that state calls exitHowToPlay.
     */
    private boolean howToPlay = false;
    /**
     * True from startGame until exitGame or the end of a round. The swipe callbacks ignore every
     * swipe while it is false.
     */
    private boolean game = false;
    private boolean gameover = false;
    /**
     * One-shot latches. The first tap on play, or on restart or home, clears them, so a second tap
     * during the fade does nothing. startMenu sets clickMenu again, and startGameOver sets
     * clickGameOver again.
     */
    private boolean clickMenu = true;
    private boolean clickGameOver = true;
    /**
     * Set on every ACTION_DOWN by down(). It is true only when the touch started strictly inside
     * the current arrow's bounds, and control requires it for a point.
     */
    private boolean down = false;
    /**
     * Impossible mode uses shorter arrows and a 500 ms limit. It is set by a title tap or by
     * reaching scoreImpossible. checkBestScore uses it to choose which record to update, and
     * startGameOver clears it only at the end of its delayed setup.
     */
    private boolean impossible = false;
    /**
     * Title mode, set by tapping the menu title. It keeps the black background, starts the arrows
     * from centred positions and places them at random from the first point. startGameOver clears
     * it at its start.
     */
    private boolean easterEgg = false;
    /**
     * Points in the current mode. It is reset to 0 when a normal round switches to impossible
     * mode, and again in exitGameOver.
     */
    private int score = 0;
    private int scoreImp = 0;
    /**
     * Milliseconds allowed per arrow, used both for the timeout and for the shrinking bar. It is
     * 1000 normally and 500 once impossible or title mode applies; startGameOver sets it back to
     * 1000.
     */
    private int time = 1000;
    /**
     * The only Handler whose work is ever cancelled. It carries the timeout runnable so
     * finishTimer can remove it; every other delay uses a new Handler that is never cancelled.
     */
    private Handler handler = new Handler();
    /**
     * Current arrow state, 0 to 3. It is also the direction code control expects: right 0, down 1,
     * left 2, up 3. It keeps its value between rounds.
     */
    private int randomNumber = 0;
    /**
     * onTouch writes the touch-down coordinates into index 0, and down reads them from there.
     */
    private int[] x = new int[3];
    private int[] y = new int[3];
    private int[] x1 = new int[3];
    private int[] y1 = new int[3];
    private int[] x2 = new int[3];
    private int[] y2 = new int[3];
    /**
     * Last position drawn by casualPositions and applied to the current arrow.
     */
    private int xPos;
    private int yPos;
    private Random random = new Random();
    /**
     * Threshold drawn in startGame. In title mode casualArrows sets it to 0, so random placement
     * starts from the first point.
     */
    private int scoreImpossible;
    /**
     * Background music player, created in startMusic and released in stopMusic. Being static, it
     * is shared by every instance of this class.
     */
    private static MediaPlayer reverse;
    /**
     * Pending timeout for the current arrow, kept so finishTimer can remove it from the shared
     * handler.
     */
    private Runnable runnable;
    /**
     * Pulse on the timer bar while the first, untimed arrow of a round waits. casualArrows cancels
     * it whenever a new arrow is shown.
     */
    private ObjectAnimator timerPulse;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Loaded only on every fourth play in startGame. When it is loaded at the end of a round it is
     * shown, and its close callback opens the game-over screen.
     */
    private InterstitialAd mInterstitialAd;

    //ELEMENTS

    private ImageView title;
    private ImageView playCircle, playButton;
    private ImageView arrows;
    private ImageView exagon, exagon1, exagon2, exagon3, exagon4;
    private ImageView audioOn, audioOff, trophy, like, leaderboard, star;
    private RelativeLayout layout;
    private ImageView arrowHorizontal, arrowVertical;
    private TextView scoreNumber;
    private ImageView timer;
    private ImageView hand;
    private TextView tip1, tip2, tip3, tip4;
    private RelativeLayout layout_1;
    private ImageView banner;
    private TextView gameOver;
    private ImageView homeCircle, homeButton;
    private TextView scoreNumberGameOver, bestScoreText, bestScoreNumber;
    private ImageView restartCircle, restartButton;
    private ImageView scoreText;
    private AdView ad;
    private TextView scoreTextImpossible;
    private TextView bestScoreTextImpossible;
    private TextView scoreNumberGameOverImpossible;
    private TextView bestScoreNumberImpossible;

    /**
     * Sets up the ad views, the sign-in client, every view's size and margin, and the root swipe
     * listener, then opens the menu and starts sign-in. All screens' views come from this one
     * layout; later methods only move, resize, recolour, animate and show or hide them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Util.hideSystemUI(this);

        MobileAds.initialize(this, ADMOB_APP_ID);
        AdView ad = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);

        // Created without an ad. startGame requests one only on every fourth play.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // When an ad was shown, closing it is what opens the game-over screen. Both
            // round-ending paths, in control and in the timeout of startTimer, rely on this
            // callback whenever isLoaded was true.
            @Override
            public void onAdClosed() {
                startGameOver();
            }
        });

        mGoogleSignInClient = GoogleSignIn.getClient(
                this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        title = findViewById(R.id.title);
        Util.setDimension(title, RECT_WIDTH, TITLE_HEIGHT);
        // The left margin RECT_WIDTH / 14 = 20 matches the left hexagon's margin and the right
        // hexagon's right margin.
        Util.setMargins(title, RECT_WIDTH / 14, MARGIN_TOP_TITLE, 0, 0);

        playCircle = findViewById(R.id.play_circle);
        Util.setDimension(playCircle, PLAY_DIM, PLAY_DIM);
        // ARROWS_HEIGHT / 2 - PLAY_DIM / 2 = 160 - 60 = 100. This is the offset that lines the 120
        // button's centre up with the middle of the 320 arrows image when both are measured from
        // the same top.
        Util.setMargins(playCircle, 0, ARROWS_HEIGHT / 2 - PLAY_DIM / 2, 0, 0);

        playButton = findViewById(R.id.play_button);
        Util.setDimension(playButton, PLAY_DIM, PLAY_DIM);
        Util.setMargins(playButton, 0, ARROWS_HEIGHT / 2 - PLAY_DIM / 2, 0, 0);

        arrows = findViewById(R.id.arrows);
        Util.setDimension(arrows, ARROWS_HEIGHT, ARROWS_HEIGHT);
        Util.setMargins(arrows, 0, 0, 0, 0);

        exagon = findViewById(R.id.exagon);
        Util.setDimension(exagon, EXAGON_DIM, EXAGON_DIM);
        Util.setMargins(exagon, RECT_WIDTH / 14, 0, 0, 0);

        exagon1 = findViewById(R.id.exagon1);
        Util.setDimension(exagon1, EXAGON_DIM, EXAGON_DIM);
        Util.setMargins(exagon1, 77, 0, 0, 0);

        exagon2 = findViewById(R.id.exagon2);
        Util.setDimension(exagon2, EXAGON_DIM, EXAGON_DIM);

        exagon3 = findViewById(R.id.exagon3);
        Util.setDimension(exagon3, EXAGON_DIM, EXAGON_DIM);
        Util.setMargins(exagon3, 0, 0, 77, 0);

        exagon4 = findViewById(R.id.exagon4);
        Util.setDimension(exagon4, EXAGON_DIM, EXAGON_DIM);
        Util.setMargins(exagon4, 0, 0, RECT_WIDTH / 14, 0);

        audioOn = findViewById(R.id.audio_on);
        Util.setWidth(audioOn, ICONS_WIDTH);
        Util.setMargins(audioOn, ICONS_WIDTH, 0, 0, 0);

        audioOff = findViewById(R.id.audio_off);
        Util.setWidth(audioOff, ICONS_WIDTH);
        Util.setMargins(audioOff, ICONS_WIDTH, 0, 0, 0);

        trophy = findViewById(R.id.trophy);
        Util.setWidth(trophy, ICONS_WIDTH);
        Util.setMargins(trophy, 87, 0, 0, 0);

        like = findViewById(R.id.like);
        Util.setWidth(like, ICONS_WIDTH);

        leaderboard = findViewById(R.id.leaderboard);
        Util.setWidth(leaderboard, ICONS_WIDTH);
        Util.setMargins(leaderboard, 0, 0, 87, 0);

        star = findViewById(R.id.star);
        Util.setWidth(star, ICONS_WIDTH);
        Util.setMargins(star, 0, 0, ICONS_WIDTH, 0);

        layout = findViewById(R.id.layout);
        // Throughout this class, Util.fadeOut is the call made on a view that is about to be
        // shown, and Util.fadeIn on one that is about to be hidden.
        Util.fadeOut(layout);

        layout_1 = findViewById(R.id.layout_1);

        arrowVertical = findViewById(R.id.arrow_vertical);
        Util.setDimension(arrowVertical, ARROW_HEIGHT, ARROW_WIDTH);

        arrowHorizontal = findViewById(R.id.arrow_horizontal);
        Util.setDimension(arrowHorizontal, ARROW_WIDTH, ARROW_HEIGHT);

        scoreNumber = findViewById(R.id.score_number);
        scoreNumber.setTypeface(Util.myTypeface(this));
        Util.setTextDimension(scoreNumber, SCORE_DIM);
        Util.setMargins(scoreNumber, 0, 27, 0, 0);

        timer = findViewById(R.id.timer);
        Util.setDimension(timer, RECT_WIDTH, RECT_HEIGHT);
        Util.setMargins(timer, 0, 0, 0, MARGIN_BOTTOM_RECT);
        Util.drawMyRoundRect(timer, RECT_WIDTH, RECT_HEIGHT, 10, "#d900ba");

        hand = findViewById(R.id.hand);
        Util.setDimension(hand, ARROW_HEIGHT, ARROW_HEIGHT);
        // A top margin of -50, half the 100 hand size, raises the hand by half its height.
        Util.setMargins(hand, 30, - ARROW_HEIGHT / 2, 0, 0);

        tip1 = findViewById(R.id.tip_1);
        tip2 = findViewById(R.id.tip_2);
        tip3 = findViewById(R.id.tip_3);
        tip4 = findViewById(R.id.tip_4);
        tip1.setTypeface(Util.myTypeface(this));
        tip2.setTypeface(Util.myTypeface(this));
        tip3.setTypeface(Util.myTypeface(this));
        tip4.setTypeface(Util.myTypeface(this));
        Util.setTextDimension(tip1, 15);
        Util.setTextDimension(tip2, 15);
        Util.setTextDimension(tip3, 20);
        Util.setTextDimension(tip4, 20);
        Util.setMargins(tip1, 0, 10, 0, 0);
        Util.setMargins(tip2, 0, 15, 0, 0);

        banner = findViewById(R.id.banner);
        Util.setDimension(banner, ARROWS_HEIGHT, BANNER_HEIGHT);
        Util.setMargins(banner, 0, MARGIN_TOP_BANNER, 0, 0);

        gameOver = findViewById(R.id.title_game_over);
        gameOver.setTypeface(Util.myTypeface(this));
        Util.setTextDimension(gameOver, GAME_OVER_DIM);
        Util.setMargins(gameOver, MARGIN_LEFT_GAME_OVER, 39, 0, 0);

        homeCircle = findViewById(R.id.home_circle);
        Util.setDimension(homeCircle, HOME_BUTTON_DIM, HOME_BUTTON_DIM);
        Util.setMargins(homeCircle, 20, MARGIN_TOP_HOME_BUTTON, 0, 0);

        homeButton = findViewById(R.id.home_button);
        Util.setDimension(homeButton, HOME_BUTTON_DIM, HOME_BUTTON_DIM);
        Util.setMargins(homeButton, 20, MARGIN_TOP_HOME_BUTTON, 0, 0);

        scoreText = findViewById(R.id.score_text);
        Util.setDimension(scoreText, 200, 40);
        Util.setMargins(scoreText, MARGIN, MARGIN_TOP_TEXT, 0, 0);

        scoreNumberGameOver = findViewById(R.id.score_number_game_over);
        scoreNumberGameOver.setTypeface(Util.myTypeface(this));
        // Shows 0 until startGameOver writes the final score.
        scoreNumberGameOver.setText(String.valueOf(score));
        Util.setTextDimension(scoreNumberGameOver, SCORE_NUMBER_DIM);

        bestScoreText = findViewById(R.id.best_score_text);
        bestScoreText.setTypeface(Util.myTypeface(this));
        Util.setTextDimension(bestScoreText, SCORE_TEXT_DIM);
        Util.setMargins(bestScoreText, 0, MARGIN_TOP_TEXT, 0, 0);

        bestScoreNumber = findViewById(R.id.best_score_number);
        bestScoreNumber.setTypeface(Util.myTypeface(this));
        Util.setTextDimension(bestScoreNumber, SCORE_NUMBER_DIM);

        restartCircle= findViewById(R.id.restart_circle);
        Util.setDimension(restartCircle, RESTART_BUTTON_DIM, RESTART_BUTTON_DIM);
        Util.setMargins(restartCircle, 0, MARGIN_TOP_RESTART_BUTTON, 0, 0);
        // The restart button pulses and spins from creation, so its animators are already running
        // when the game-over screen first becomes visible.
        pulse(restartCircle, 750);

        restartButton = findViewById(R.id.restart_button);
        Util.setDimension(restartButton, RESTART_BUTTON_DIM, RESTART_BUTTON_DIM);
        Util.setMargins(restartButton, 0, MARGIN_TOP_RESTART_BUTTON, 0, 0);
        viewRotation(restartButton, 0f, 360f, 2500f);

        // One listener on the root layout serves every screen. The swipe callbacks act only when
        // game or howToPlay is set.
        layout.setOnTouchListener(new OnSwipeTouchListener() {

            // Up maps to code 3, right to 0, left to 2 and down to 1. In casualArrows, states 0
            // and 2 are the horizontal arrow at 0 and 180 degrees, and states 1 and 3 the vertical
            // arrow at 0 and 180 degrees.
            public void onSwipeTop(MotionEvent event) {
                if (game) {
                    swipeDir = 1;
                    control(3);
                }
            }

            public void onSwipeRight(MotionEvent event) {
                if (game) {
                    swipeDir = 2;
                    control(0);
                }
                // Checked after the game branch. During the tutorial game is false, so the right
                // swipe that leaves it is not scored; startGame then sets game for the following
                // swipes.
                if(howToPlay)
                    exitHowToPlay();
            }

            public void onSwipeLeft(MotionEvent event) {
                if (game) {
                    swipeDir = 0;
                    control(2);
                }
            }

            public void onSwipeBottom(MotionEvent event) {
                if (game) {
                    swipeDir = 3;
                    control(1);
                }
            }

            // The down test runs before the base class handles the event, so the swipe callbacks
            // that follow see down reflecting where the gesture started.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    x[0] = (int)event.getX(0);
                    y[0] = (int)event.getY(0);
                    down(0);
                }
                return super.onTouch(v, event);
            }

        });

        startMenu();

        // Launches the interactive sign-in intent when no account was signed in before. Otherwise
        // it takes the silent path, which only checks the games scopes.
        if(!isSignedIn(this))
            startSignInIntent();
        else
            signInSilently();
    }

    /**
     * Music follows the activity lifecycle: a new looping player on each resume and a released one
     * on each pause. Both happen only while the audio preference is on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMusic();
    }

    /**
     * Hides the system UI again each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Util.hideSystemUI(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. Play, restart and home go through the one-shot latches,
     * so each transition runs once per screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button:
                if (clickMenu) {
                    transitionSound();
                    clickMenu = false;
                    // The play counter is incremented before it is read. On the very first tap it
                    // becomes 1 and the tutorial opens; every later tap goes straight to a round.
                    // startGame uses the same counter to decide whether to load an interstitial.
                    Util.saveFirstTimePlay(this, Util.getFirstTimePlay(this) + 1);
                    if (Util.getFirstTimePlay(this) == 1) {
                        exitMenu();
                        startHowToPlay(this);
                    } else {
                        exitMenu();
                        startGame();
                    }
                }
                break;
            case R.id.restart_button:
                if(clickGameOver) {
                    transitionSound();
                    clickGameOver = false;
                    // Restart also counts as a play, so the every-fourth-play ad check in
                    // startGame sees it.
                    Util.saveFirstTimePlay(this, Util.getFirstTimePlay(this) + 1);
                    exitGameOver();
                    startGame();
                }
                break;
            case R.id.home_button:
                if(clickGameOver) {
                    transitionSound();
                    clickGameOver = false;
                    exitGameOver();
                    startMenu();
                }
                break;
            case R.id.audio_off:
                // transitionSound runs before the preference is saved, so it still reads the old
                // off value and stays silent. The preference must be saved as on before
                // startMusic, because startMusic checks it.
                transitionSound();
                Util.fadeIn(audioOff);
                Util.fadeOut(audioOn);
                audioOff.setVisibility(View.GONE);
                audioOn.setVisibility(View.VISIBLE);
                Util.saveAudio(this, true);
                startMusic();
                break;
            case R.id.audio_on:
                // stopMusic must run while the preference still reads on, since it stops and
                // releases the player only when that check passes. Saving off first would leave
                // the music playing.
                Util.fadeIn(audioOn);
                Util.fadeOut(audioOff);
                audioOn.setVisibility(View.GONE);
                audioOff.setVisibility(View.VISIBLE);
                stopMusic();
                Util.saveAudio(this, false);
                break;
            case R.id.trophy:
                // The trophy and leaderboard icons do nothing when no account is signed in.
                if(isSignedIn(this)) {
                    showAchievements();
                    transitionSound();
                }
                break;
            case R.id.leaderboard:
                if(isSignedIn(this)) {
                    showLeaderboard();
                    transitionSound();
                }
                break;
            case R.id.like:
                // The achievement unlock is attempted only when signed in, but the web page opens
                // either way.
                if(isSignedIn(this))
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlock(getString(R.string.achievement_click_on_heart));
                transitionSound();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example")));
                break;
            case R.id.star:
                transitionSound();
                String appPackageName = getPackageName();
                // Opens the store app's page for this package. When no activity handles the market
                // scheme, the same page opens through the web URL instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.title:
                // Tapping the title starts title mode with an achievement and a sound. It also
                // starts the colour loop on the title, which runs while menu is set. The flags it
                // sets give the black background and the faster, shorter arrows of the next round,
                // and route its score to the impossible record.
                if(isSignedIn(this))
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlock(getString(R.string.achievement_find_easter_egg));
                impossibleSound();
                easterEgg(this);
                easterEgg = true;
                impossible = true;
                Animation.layoutAnim(layout);
                layout.setBackgroundColor(Color.BLACK);
                break;
        }
    }

    /**
     * Signed in means a last signed-in account exists. The method is static, so it can be called
     * with any Context.
     */
    protected static boolean isSignedIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    private void startSignInIntent() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Passes every result to the superclass; none of the request codes is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a silent sign-in only when the last account lacks the games scopes. When the scopes
     * are already granted, nothing is done.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOption =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                signInOption.getScopeArray())) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the intent for all leaderboards asynchronously and starts it only on success. No
     * failure listener is attached, so a failed task shows nothing.
     */
    private void showLeaderboard() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Same pattern as showLeaderboard, for the achievements screen.
     */
    private void showAchievements() {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Score unlocks are cumulative by tier: a final score of 63 unlocks the 10 and 50 goals, 120
     * unlocks all three, and 9 unlocks none. Then each play counter goes up by one. This runs
     * first in startGameOver, before exitGameOver resets score. After a switch to impossible mode,
     * score counts only the impossible points.
     */
    private void checkAchievements() {
        if(isSignedIn(this)) {
            if (score >= 10 && score < 50)
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_10_score));
            else if (score >= 50 && score < 100) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_10_score));
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_50_score));
            } else if (score >= 100) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_10_score));
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_50_score));
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .unlock(getString(R.string.achievement_reach_100_score));
            }
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .increment(getString(R.string.achievement_play_10_times), 1);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .increment(getString(R.string.achievement_play_100_times), 1);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .increment(getString(R.string.achievement_play_1000_times), 1);
        }
    }

    /**
     * Shows the menu. Every menu view goes to Util.fadeOut at once and is made visible 500 ms
     * later, when its rotations and pulses and the two loops start. Only the icon for the saved
     * audio setting appears. The background is reset only outside title mode.
     */
    private void startMenu() {

        if (!easterEgg)
            layout.setBackgroundColor(ContextCompat.getColor(this, getResources()
                    .getIdentifier("background", "color", getPackageName())));

        title.setColorFilter(ContextCompat.getColor(this, getResources()
                .getIdentifier("reverse", "color", getPackageName())));

        menu = true;
        clickMenu = true;
        // Read once here and captured by the delayed runnable, so the icon shown matches the
        // setting at call time.
        boolean audio = Util.getAudio(this);
        Util.fadeOut(title);
        Util.fadeOut(arrows);
        Util.fadeOut(playCircle);
        Util.fadeOut(playButton);
        Util.fadeOut(exagon);
        Util.fadeOut(exagon1);
        Util.fadeOut(exagon2);
        Util.fadeOut(exagon3);
        Util.fadeOut(exagon4);

        if (audio)
            Util.fadeOut(audioOn);
        else
            Util.fadeOut(audioOff);

        Util.fadeOut(trophy);
        Util.fadeOut(like);
        Util.fadeOut(leaderboard);
        Util.fadeOut(star);

        // Holds the activity so the runnable can pass it to iconsAnim as a Context.
        final Menu temp = this;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                title.setVisibility(View.VISIBLE);
                arrows.setVisibility(View.VISIBLE);
                playCircle.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                exagon.setVisibility(View.VISIBLE);
                exagon1.setVisibility(View.VISIBLE);
                exagon2.setVisibility(View.VISIBLE);
                exagon3.setVisibility(View.VISIBLE);
                exagon4.setVisibility(View.VISIBLE);

                if (audio)
                    audioOn.setVisibility(View.VISIBLE);
                else
                    audioOff.setVisibility(View.VISIBLE);

                trophy.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
                leaderboard.setVisibility(View.VISIBLE);
                star.setVisibility(View.VISIBLE);

                scaleX(title);
                viewRotation(star, 360f, 0f, 2500f);
                viewRotation(leaderboard, 0f, 360f, 2500f);
                viewRotation(like, 360f, 0f, 2500f);
                viewRotation(audioOff, 360f, 0f, 2500f);
                viewRotation(arrows, 360f, 0f, 5000f);
                viewRotation(playButton, 0f, 360f, 5000f);
                viewRotation(audioOn, 360f, 0f, 2500f);
                viewRotation(trophy, 0f, 360f, 2500f);
                pulse(playCircle, 1000);
                pulse(exagon, 750);
                pulse(exagon2, 750);
                pulse(exagon4, 750);
                pulse(trophy, 750);
                pulse(leaderboard, 750);
                playAnim();
                iconsAnim(temp);
            }
        }, 500);
    }

    /**
     * Hides the menu. It clears menu so the loops stop, passes each view to Util.fadeIn, and sets
     * all of them GONE after 250 ms, both audio icons included.
     */
    private void exitMenu() {
        menu = false;
        Util.fadeIn(title);
        Util.fadeIn(arrows);
        Util.fadeIn(playCircle);
        Util.fadeIn(playButton);
        Util.fadeIn(exagon);
        Util.fadeIn(exagon1);
        Util.fadeIn(exagon2);
        Util.fadeIn(exagon3);
        Util.fadeIn(exagon4);
        Util.fadeIn(audioOn);
        Util.fadeIn(audioOff);
        Util.fadeIn(trophy);
        Util.fadeIn(like);
        Util.fadeIn(leaderboard);
        Util.fadeIn(star);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.setVisibility(View.GONE);
                arrows.setVisibility(View.GONE);
                playCircle.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                exagon.setVisibility(View.GONE);
                exagon1.setVisibility(View.GONE);
                exagon2.setVisibility(View.GONE);
                exagon3.setVisibility(View.GONE);
                exagon4.setVisibility(View.GONE);
                audioOn.setVisibility(View.GONE);
                audioOff.setVisibility(View.GONE);
                trophy.setVisibility(View.GONE);
                like.setVisibility(View.GONE);
                leaderboard.setVisibility(View.GONE);
                star.setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Places the horizontal arrow, the hand and the vertical arrow at fixed spots and sets
     * howToPlay. After 500 ms it shows the tips, score and timer and starts the pulse and the hand
     * sweep. The arrowAnim call returns at once here because game is still false.
     */
    private void startHowToPlay(final Context context) {

        Util.setX(arrowHorizontal, 60);
        Util.setY(arrowHorizontal, 236);
        Util.setX(hand, 110);
        Util.setY(hand, 236);
        Util.setX(arrowVertical, 110);
        Util.setY(arrowVertical, 186);

        howToPlay = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip1.setVisibility(View.VISIBLE);
                tip2.setVisibility(View.VISIBLE);
                tip3.setVisibility(View.VISIBLE);
                tip4.setVisibility(View.VISIBLE);
                arrowHorizontal.setVisibility(View.VISIBLE);
                scoreNumber.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                pulse(arrowHorizontal, 500);
                arrowAnim(context);
                hand.setVisibility(View.VISIBLE);
                handAnim();
            }
        }, 500);
    }

    /**
     * Animates the hand and tips out and hides them after 250 ms. startGame is called immediately,
     * not after the hide.
     */
    private void exitHowToPlay() {
        howToPlay = false;
        Animation.rotateOut(hand, 250);
        Animation.zoomOut(tip1, 250);
        Animation.zoomOut(tip2, 250);
        Animation.zoomOut(tip3, 250);
        Animation.zoomOut(tip4, 250);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hand.setVisibility(View.GONE);
                tip1.setVisibility(View.GONE);
                tip2.setVisibility(View.GONE);
                tip3.setVisibility(View.GONE);
                tip4.setVisibility(View.GONE);
            }
        }, 250);

        startGame();
    }

    /**
     * Places both arrows, restores their full length, draws a new threshold, possibly loads an ad
     * and sets game. After 250 ms casualArrows shows the first arrow; control then calls
     * casualArrows again after each point.
     */
    private void startGame() {

        // In title mode each arrow starts 25 further along its length. Once casualArrows shortens
        // it to 150, its centre stays where the full-length arrow's would be: 60 + 200 / 2 = 85 +
        // 150 / 2 = 160 horizontally, and 186 + 200 / 2 = 211 + 150 / 2 = 286 vertically.
        if (!easterEgg) {
            Util.setX(arrowHorizontal, 60);
            Util.setY(arrowHorizontal, 236);
            Util.setX(arrowVertical, 110);
            Util.setY(arrowVertical, 186);
        } else {
            Util.setX(arrowHorizontal, 85);
            Util.setY(arrowHorizontal, 236);
            Util.setX(arrowVertical, 110);
            Util.setY(arrowVertical, 211);
        }

        if (!easterEgg)
            layout.setBackgroundColor(ContextCompat.getColor(this, getResources()
                    .getIdentifier("background", "color", getPackageName())));

        Util.setWidth(arrowHorizontal, ARROW_WIDTH);
        Util.setHeight(arrowVertical, ARROW_WIDTH);
        scoreImpossible = random.nextInt(30) + 15;

        // Reads the counter already incremented by the play or restart tap, so only plays 4, 8, 12
        // and so on request an ad.
        if(Util.getFirstTimePlay(this) % 4 == 0)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

        game = true;
        Util.fadeOut(scoreNumber);
        // returnImageView still gives the previous round's arrow here, because randomNumber
        // changes only in casualArrows.
        Util.fadeOut(returnImageView());
        Util.fadeOut(timer);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                casualArrows();
                scoreNumber.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                Animation.rotateIn(scoreNumber, 250);
                Animation.zoomIn(timer);
            }
        }, 250);
        // Starts the recolour loop right away; it runs until game is cleared.
        arrowAnim(this);
    }

    /**
     * Ends the round's view state. Clearing game stops swipe scoring and the arrowAnim loop, and
     * the score, current arrow and timer are hidden after 250 ms.
     */
    private void exitGame() {
        game = false;
        Util.fadeIn(scoreNumber);
        Util.fadeIn(returnImageView());
        Util.fadeIn(timer);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scoreNumber.setVisibility(View.GONE);
                returnImageView().setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Runs at the end of a round, either directly or from the ad's close callback. Achievements
     * are checked first, while score still holds the round's points. The delayed part then reads
     * impossible to pick the score image and the record, and only then clears it, so the next
     * round starts in normal mode.
     */
    private void startGameOver() {
        checkAchievements();
        easterEgg = false;
        // Restores the normal 1000 ms limit for the next round.
        time = 1000;
        timer.setColorFilter(ContextCompat.getColor(this, getResources()
                .getIdentifier("reverse", "color", getPackageName())));
        scoreNumber.setTextColor(ContextCompat.getColor(this, getResources()
                .getIdentifier("white", "color", getPackageName())));
        // After an impossible round, the black background stays on the game-over screen.
        if (!impossible)
            layout.setBackgroundColor(ContextCompat.getColor(this, getResources()
                    .getIdentifier("background", "color", getPackageName())));
        gameover = true;
        clickGameOver = true;
        Util.fadeOut(banner);
        Util.fadeOut(gameOver);
        Util.fadeOut(scoreText);
        Util.fadeOut(scoreNumberGameOver);
        Util.fadeOut(bestScoreText);
        Util.fadeOut(bestScoreNumber);
        Util.fadeOut(restartButton);
        Util.fadeOut(restartCircle);
        Util.fadeOut(homeButton);
        Util.fadeOut(homeCircle);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(View.VISIBLE);
                gameOver.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.VISIBLE);
                if (impossible) {
                    scoreText.setImageResource(R.drawable.reverse_impossible);
                    Util.setDimension(scoreText, 250, 50);
                } else {
                    scoreText.setImageResource(R.drawable.title);
                    Util.setDimension(scoreText, 200, 40);
                }
                scoreNumberGameOver.setVisibility(View.VISIBLE);
                bestScoreText.setVisibility(View.VISIBLE);
                bestScoreNumber.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.VISIBLE);
                restartCircle.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.VISIBLE);
                homeCircle.setVisibility(View.VISIBLE);
                Animation.gameOverTextAnim(gameOver, 500, ObjectAnimator.INFINITE);
                pulse(bestScoreNumber, 500);
                pulse(scoreNumberGameOver, 500);
                homeCircleAnim();
                colorGameOverAnim();
                scoreNumberGameOver.setText(String.valueOf(score));
                // checkBestScore saves the score when it ties or beats the record of the current
                // mode, then shows that record.
                bestScoreNumber.setText(String.valueOf(checkBestScore()));
                // Cleared only after the score image and checkBestScore have read it.
                impossible = false;
            }
        }, 250);
    }

    /**
     * Resets score here, after startGameOver has shown and saved it. The game-over views are
     * hidden 250 ms later.
     */
    private void exitGameOver() {
        score = 0;
        scoreNumber.setText(String.valueOf(score));
        gameover = false;
        Util.fadeIn(banner);
        Util.fadeIn(gameOver);
        Util.fadeIn(scoreText);
        Util.fadeIn(scoreNumberGameOver);
        Util.fadeIn(bestScoreText);
        Util.fadeIn(bestScoreNumber);
        Util.fadeIn(restartButton);
        Util.fadeIn(restartCircle);
        Util.fadeIn(homeButton);
        Util.fadeIn(homeCircle);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(View.GONE);
                gameOver.setVisibility(View.GONE);
                scoreText.setVisibility(View.GONE);
                scoreNumberGameOver.setVisibility(View.GONE);
                bestScoreText.setVisibility(View.GONE);
                bestScoreNumber.setVisibility(View.GONE);
                restartButton.setVisibility(View.GONE);
                restartCircle.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                homeCircle.setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * While menu is set, every 2 s this zooms the play circle out for 150 ms and back in, then
     * reschedules itself. One pass already posted still runs after exitMenu.
     */
    private void playAnim() {
        if (menu) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Animation.zoomOut(playCircle, 150);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation.zoomIn(playCircle, 150);
                        }
                    }, 150);
                    playAnim();
                }
            }, 2000);
        }
    }

    /**
     * Posts five steps at once, 500 ms apart. At each step the colour names exagon0 to exagon4
     * move one hexagon to the right, wrapping from the last hexagon to the first. At 2500 ms each
     * hexagon is back on its own index, and the cycle is posted again if menu still holds.
     */
    private void iconsAnim(final Context context) {
        if (menu) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    exagon.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon4", "color", context.getPackageName())));
                    exagon1.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon0", "color", context.getPackageName())));
                    exagon2.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon1", "color", context.getPackageName())));
                    exagon3.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon2", "color", context.getPackageName())));
                    exagon4.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon3", "color", context.getPackageName())));
                }
            }, 500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exagon.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon3", "color", context.getPackageName())));
                    exagon1.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon4", "color", context.getPackageName())));
                    exagon2.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon0", "color", context.getPackageName())));
                    exagon3.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon1", "color", context.getPackageName())));
                    exagon4.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon2", "color", context.getPackageName())));
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exagon.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon2", "color", context.getPackageName())));
                    exagon1.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon3", "color", context.getPackageName())));
                    exagon2.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon4", "color", context.getPackageName())));
                    exagon3.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon0", "color", context.getPackageName())));
                    exagon4.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon1", "color", context.getPackageName())));
                }
            }, 1500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exagon.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon1", "color", context.getPackageName())));
                    exagon1.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon2", "color", context.getPackageName())));
                    exagon2.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon3", "color", context.getPackageName())));
                    exagon3.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon4", "color", context.getPackageName())));
                    exagon4.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon0", "color", context.getPackageName())));
                }
            }, 2000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exagon.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon0", "color", context.getPackageName())));
                    exagon1.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon1", "color", context.getPackageName())));
                    exagon2.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon2", "color", context.getPackageName())));
                    exagon3.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon3", "color", context.getPackageName())));
                    exagon4.setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("exagon4", "color", context.getPackageName())));
                    iconsAnim(context);
                }
            }, 2500);
        }
    }

    /**
     * Returns the animator so the caller can cancel it, as casualArrows does through timerPulse.
     */
    protected static ObjectAnimator scaleX(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        return animator;
    }

    /**
     * Two infinite animators, one per axis, grow the view by 10% and back every ms. They are not
     * kept, so this class never cancels them.
     */
    protected static void pulse(View view, long ms) {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        animator0.setDuration(ms);
        animator1.setDuration(ms);
        animator0.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator0.start();
        animator1.start();
    }

    /**
     * Linear interpolation keeps the speed constant, so each repeat joins the next without
     * slowing. Passing start greater than end spins the other way, as in 360 to 0.
     */
    protected static void viewRotation(View view, float start, float end, float duration) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                "rotation", start, end);
        objectAnimator.setDuration((long) duration);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    private void startMusic() {
        if(Util.getAudio(this)) {
            reverse = MediaPlayer.create(this, R.raw.music);
            reverse.setLooping(true);
            reverse.start();
        }
    }

    private void stopMusic() {
        if(Util.getAudio(this)) {
            reverse.stop();
            reverse.release();
        }
    }

    /**
     * Each effect gets its own player, which releases itself when playback completes, so
     * overlapping effects play side by side.
     */
    private void transitionSound() {
        if(Util.getAudio(this)) {
            MediaPlayer transition = MediaPlayer.create(this, R.raw.transition);
            transition.start();
            transition.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    private void swipeSound() {
        if(Util.getAudio(this)) {
            MediaPlayer swipe;
            // Impossible mode has its own swipe sound.
            if (impossible)
                swipe = MediaPlayer.create(this, R.raw.swipe_impossible);
            else
                swipe = MediaPlayer.create(this, R.raw.swipe);
            swipe.start();
            swipe.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    private void gameOverSound() {
        if(Util.getAudio(this)) {
            MediaPlayer gameOver = MediaPlayer.create(this, R.raw.game_over);
            gameOver.start();
            gameOver.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    private void impossibleSound() {
        if(Util.getAudio(this)) {
            MediaPlayer impossible = MediaPlayer.create(this, R.raw.impossible);
            impossible.start();
            impossible.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    /**
     * Rotates the hand in, then after 500 ms sweeps it right by the horizontal arrow's width,
     * repeating every second. The width is read after the delay.
     */
    private void handAnim() {
        Animation.rotateIn(hand, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final ObjectAnimator animator = ObjectAnimator.ofFloat(hand, "translationX",
                        0, arrowHorizontal.getWidth());
                animator.setDuration(1000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            }
        }, 500);
    }

    /**
     * Posts the current arrow's timeout on the shared handler for time ms. If finishTimer does not
     * remove it first, the runnable ends the round the same way a wrong swipe does in control.
     */
    private void startTimer() {
        runnable = new Runnable() {
            @Override
            public void run() {
                Animation.zoomOut(returnImageView(), 250);
                flashGameOver();
                exitGame();
                gameOverSound();
                if(mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                else
                    startGameOver();
            }
        };
        handler.postDelayed(runnable, time);
    }

    /**
     * control calls this before judging a swipe, so neither a point nor a game over can be
     * followed by a stale timeout.
     */
    private void finishTimer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Shows the next arrow and applies the score-driven effects. At score 0 the arrow has no time
     * limit and the timer bar only pulses; from score 1 each arrow starts the shrinking bar and
     * the timeout. From 5 the score text, and from 15 the timer bar, get a random colour from
     * color_0 to color_29 on each arrow, with single flashes at exactly 10 and 20.
     */
    private void casualArrows() {
        // pick a direction different from the previous one
        int i = randomNumber;
        // Each draw repeats the previous value with a 1 in 4 chance, so the loop ends quickly.
        // Example: previous 2, draws 2 then 1, result 1.
        while (randomNumber == i)
            randomNumber = random.nextInt(4);

        switch (randomNumber) {
            case 0:
                arrowVertical.setVisibility(View.INVISIBLE);
                arrowHorizontal.setRotation(0f);
                arrowHorizontal.setVisibility(View.VISIBLE);
                break;
            case 1:
                arrowVertical.setRotation(0f);
                arrowVertical.setVisibility(View.VISIBLE);
                arrowHorizontal.setVisibility(View.INVISIBLE);
                break;
            case 2:
                arrowHorizontal.setRotation(180f);
                arrowHorizontal.setVisibility(View.VISIBLE);
                arrowVertical.setVisibility(View.INVISIBLE);
                break;
            case 3:
                arrowVertical.setRotation(180f);
                arrowVertical.setVisibility(View.VISIBLE);
                arrowHorizontal.setVisibility(View.INVISIBLE);
                break;
            default:
        }

        Animation.shake(scoreNumber, 1000, ObjectAnimator.INFINITE);

        // Impossible and title mode halve the bounce and pulse durations to 250 ms.
        if (!impossible && !easterEgg)
            Animation.bounceIn(returnImageView(), 500);
        else
            Animation.bounceIn(returnImageView(), 250);

        if (!impossible && !easterEgg)
            pulse(returnImageView(), 500);
        else
            pulse(returnImageView(), 250);

        // The first-arrow pulse is stopped on every arrow and restarted only while score is 0.
        if (timerPulse != null)
            timerPulse.cancel();
        if (score == 0)
            timerPulse = scaleX(timer);

        // These run before impossible mode sets time to 500 below, so the arrow shown at the
        // switch still gets 1000 ms. The 500 ms limit starts with the next arrow.
        if (score >= 1) {
            scaleXTimer();
            startTimer();
        }

        if (score >= 5)
            scoreNumber.setTextColor(ContextCompat.getColor(this, getResources()
                    .getIdentifier("color_" + random.nextInt(30), "color",
                            getPackageName())));

        if (score == 10)
            Animation.flash(scoreNumber, 500, 2);

        if (score >= 15)
            timer.setColorFilter(ContextCompat.getColor(this, getResources()
                    .getIdentifier("color_" + random.nextInt(30), "color",
                            getPackageName())));

        if (score == 20)
            Animation.flash(timer, 500, 2);

        // scoreImpossible is 15 to 44. When a normal game reaches it, the mode switches to
        // impossible, the score reached is stored through saveBestScore when it is at least the
        // saved best, as in checkBestScore, and the counter restarts
        // at 0. Example: with a threshold of 20, the 20th point turns the screen black and the
        // next point shows 1.
        if (!easterEgg) {
            if (score == scoreImpossible && !impossible) {
                impossible = true;
                impossibleSound();
                Animation.layoutAnim(layout);
                layout.setBackgroundColor(Color.BLACK);
                scoreNumber.setText("0");
                if (score >= getBestScore(this))
                    saveBestScore(this, score);
                score = 0;
            }
        } else
            scoreImpossible = 0;

        // In impossible or title mode, the arrow just shown is shortened to 150 along its length,
        // and the limit becomes 500 ms.
        if (impossible || easterEgg) {
            if (randomNumber == 0 || randomNumber == 2)
                Util.setWidth(arrowHorizontal, 150);
            else
                Util.setHeight(arrowVertical, 150);

            time = 500;

            // Random placement starts once score passes scoreImpossible. In title mode, where
            // scoreImpossible was set to 0 above, that is from the first point. After a threshold
            // switch it begins only when the restarted count passes the same threshold: with a
            // threshold of 20, at the 21st impossible point.
            if (score > scoreImpossible)
                casualPositions();
        }
    }

    /**
     * Maps the arrow state to its view: even codes use the horizontal arrow, odd codes the
     * vertical one.
     */
    private ImageView returnImageView() {
        ImageView imageView = null;

        switch (randomNumber) {
            case 0:
                imageView = arrowHorizontal;
                break;
            case 1:
                imageView = arrowVertical;
                break;
            case 2:
                imageView = arrowHorizontal;
                break;
            case 3:
                imageView = arrowVertical;
                break;
        }

        return imageView;
    }

    /**
     * A swipe scores only when its code equals randomNumber and the gesture started on the arrow.
     * Example: with state 2, a left swipe that began on the arrow scores, while the same swipe
     * started beside it ends the round.
     */
    private void control(int direction) {
        finishTimer();
        if (randomNumber == direction && down) {
            swipeSound();
            score++;
            scoreNumber.setText(String.valueOf(score));
            casualArrows();
        } else {
            gameOverSound();
            Animation.zoomOut(returnImageView(), 250);
            flashGameOver();
            exitGame();
            if(mInterstitialAd.isLoaded())
                mInterstitialAd.show();
            else
                startGameOver();
        }
    }

    /**
     * The bounds are strict, so a touch exactly on the arrow's edge counts as outside and sets
     * down to false.
     */
    private void down(int numTouch) {
        if((returnImageView().getX() < x[numTouch] &&
                x[numTouch] < returnImageView().getX() + returnImageView().getWidth()) &&
                (returnImageView().getY() < y[numTouch] &&
                        y[numTouch] < returnImageView().getY() + returnImageView().getHeight()))
            down = true;
        else
            down = false;
    }

    private void casualPositions() {
        // random position of the current arrow, inside the playing area
        if (randomNumber == 0 || randomNumber == 2) {
                // Redraws until x is at least 20 and y at least 60. nextInt(150) and nextInt(393)
                // give 0 to 149 and 0 to 392 and the upper checks always hold, so the horizontal
                // arrow lands at x 20 to 149 and y 60 to 392.
                while (true) {
                    xPos = random.nextInt(RECT_WIDTH - 130);
                    yPos = random.nextInt(393);
                    if (xPos >= MARGIN_BOTTOM_RECT && xPos <= RECT_WIDTH - 130) {
                        if (yPos >= PAUSE_BUTTON_DIM + MARGIN_BOTTOM_RECT &&
                                yPos <= 393) {
                            break;
                        }
                    }
                }
                Util.setX(arrowHorizontal, xPos);
                Util.setY(arrowHorizontal, yPos);
            }
        else {
            // For the vertical arrow, nextInt(200) and nextInt(333) with the same lower bounds
            // give x 20 to 199 and y 60 to 332.
            while (true) {
                xPos = random.nextInt(200);
                yPos = random.nextInt(333);
                if (xPos >= MARGIN_BOTTOM_RECT && xPos <= 200) {
                    if (yPos >= PAUSE_BUTTON_DIM + MARGIN_BOTTOM_RECT &&
                            yPos <= 333) {
                        break;
                    }
                }
            }
                Util.setX(arrowVertical, xPos);
                Util.setY(arrowVertical, yPos);
            }
    }

    /**
     * While game is set, recolours the current arrow with a random color_0 to color_29 every 500
     * ms, or 250 ms in impossible mode, and reschedules itself. The delay is read at each
     * scheduling and returnImageView at each run, so a mode change or a new arrow takes effect on
     * the next step.
     */
    private void arrowAnim(final Context context) {
        if(game) {
            int delay = 500;
            if (impossible)
                delay = 250;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    returnImageView().setColorFilter(ContextCompat.getColor(context, getResources()
                            .getIdentifier("color_" + random.nextInt(30), "color",
                                    context.getPackageName())));
                    arrowAnim(context);
                }
            }, delay);
        }
    }

    /**
     * Shrinks the timer bar from full width to zero over time ms, the same span as the timeout
     * from startTimer. With the default centre pivot it narrows toward its middle.
     */
    private void scaleXTimer() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(timer, "scaleX", 1f, 0f);
        animator.setDuration(time);
        animator.start();
    }

    /**
     * The overlay is white when handed to Util.fadeOut and is set back to the background colour
     * right after the call.
     */
    private void flashGameOver() {
        layout_1.setBackgroundColor(getResources().getColor(R.color.white));
        Util.fadeOut(layout_1);
        layout_1.setBackgroundColor(getResources().getColor(R.color.background));
    }

    /**
     * Same pattern as playAnim, for the home circle, while gameover holds.
     */
    private void homeCircleAnim() {
        if (gameover) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Animation.zoomOut(homeCircle, 150);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation.zoomIn(homeCircle, 150);
                        }
                    }, 150);
                    homeCircleAnim();
                }
            }, 2000);
        }
    }

    /**
     * While gameover holds, swaps colours each second. At 500 ms both numbers turn white and the
     * best-score label score_color; at 1000 ms the reverse, then the loop is posted again.
     */
    private void colorGameOverAnim() {
        if (gameover) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scoreNumberGameOver.setTextColor(getResources().getColor(R.color.white));
                    bestScoreText.setTextColor(getResources().getColor(R.color.score_color));
                    bestScoreNumber.setTextColor(getResources().getColor(R.color.white));
                }
            }, 500);


            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scoreNumberGameOver.setTextColor(getResources().getColor(R.color.score_color));
                    bestScoreText.setTextColor(getResources().getColor(R.color.white));
                    bestScoreNumber.setTextColor(getResources().getColor(R.color.score_color));
                    colorGameOverAnim();
                }
            }, 1000);
        }
    }

    /**
     * Picks the impossible or normal record by the impossible flag. It saves the score when it
     * ties or beats the stored value and returns the stored value read back. With stored 12, a
     * score of 15 is saved and 15 returned, while 7 returns 12. A tie saves and submits again.
     */
    private int checkBestScore() {

        if(impossible) {
            if (score >= getBestScoreImp(this)) {
                saveBestScoreImp(this, score);
                return getBestScoreImp(this);
            } else
                return getBestScoreImp(this);
        }
        else {
            if (score >= getBestScore(this)) {
                saveBestScore(this, score);
                return getBestScore(this);
            } else
                return getBestScore(this);
        }
    }

    /**
     * Normal-mode record, kept in its own preferences file; 0 when none was saved.
     */
    private int getBestScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("myBestScoreKey", MODE_PRIVATE);
        int bestScore = prefs.getInt("bestScoreKey", 0);
        return bestScore;
    }

    /**
     * Submits to the normal leaderboard when signed in, then stores the value locally either way.
     * The caller decides whether the score is a new best.
     */
    private void saveBestScore(Context context, int score) {
        if(isSignedIn(this))
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_best_score), score);

        SharedPreferences prefs = context.getSharedPreferences("myBestScoreKey", MODE_PRIVATE);
        prefs.edit().putInt("bestScoreKey", score).apply();
    }

    /**
     * Impossible-mode record with a separate file and key, so the two records never overwrite each
     * other.
     */
    private int getBestScoreImp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("myBestScoreKeyImp", MODE_PRIVATE);
        int bestScoreImp = prefs.getInt("bestScoreKeyImp", 0);
        return bestScoreImp;
    }

    /**
     * Same as saveBestScore, for the impossible leaderboard and record.
     */
    private void saveBestScoreImp(Context context, int score) {
        if(isSignedIn(this))
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_best_score_impossible), score);

        SharedPreferences prefs = context.getSharedPreferences("myBestScoreKeyImp", MODE_PRIVATE);
        prefs.edit().putInt("bestScoreKeyImp", score).apply();
    }

    /**
     * Recolours the title with a random color_0 to color_29 every 150 ms while menu holds.
     * exitMenu stops it after the step already posted.
     */
    private void easterEgg(final Context context) {
        if (menu) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    title.setColorFilter(ContextCompat.getColor(context, getResources().getIdentifier("color_" + random.nextInt(30), "color", context.getPackageName())));
                    easterEgg(context);
                }
            }, 150);
        }
    }
}
