/*
 * Hosts the snake game screen. Once inflated, it wires the direction, pause and restart buttons to
 * the GameView and copies score callbacks into two text views. On each game state change it locks
 * or unlocks the enclosing scroll view and swaps the pause icon. The host must call initView with
 * its activity before onShow, and calls onShow, onHide, onResume and destroy as the page appears,
 * disappears or goes away. Interstitial ads are created lazily and shown on every third pause or
 * game over, while a static counter decides which ad source is tried first.
 */
package com.welrovan.smart.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.news.FloatingActionButton;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.utils.InMobiManager;
import com.welrovan.smart.android.weather.util.GameZopUtils;

public class SnakeGameLayout extends LinearLayout {
    private ImageView image_controller;
    private GameView mGameView;
    private TextView mTvScore;
    private TextView mTvBest;
    private GameScrollView scrollView;

    protected static final String TAG = "GAMELAYOUT";

    /**
     * Counts qualifying pauses and game overs for this instance since an ad was last shown, and is
     * reset only when show reports success.
     */
    private int adCount = 0;
    private Interstitial interstitial;
    public final static String PLACEMENT_ID = "interstitaldynamic1";
    /**
     * Static, so show attempts from every instance share one count, and that count picks the ad
     * source.
     */
    static int adCounter = 0;
    public SnakeGameLayout(Context context) {
        super(context);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Reads the platform's status bar dimension by name and returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public void destroy() {
        if(interstitial!=null) {
            interstitial.destroy();
        }
    }


    /**
     * Does nothing before inflation. Otherwise the play-more button is shown only while the
     * network is up and the application flag allows it.
     */
    public void onResume() {
        if(mGameView != null) {
            Context context = getContext().getApplicationContext();
            boolean showPlayMore = Utilities.isNetworkAvailable(context) && LauncherApplication.showGameZop(context);
            findViewById(R.id.btn_play_more).setVisibility(showPlayMore ? VISIBLE : GONE);
        }
    }

    /**
     * Expects initView to have assigned image_controller, and expects the activity to contain
     * status_view and theme_tag. The floating button is optional.
     */
    public void resetColor(final Activity activity){
        GameView.GameColor color = ThemeHelper.get().getTheme().getGameColor();
        image_controller.setColorFilter(color.colorController, PorterDuff.Mode.SRC_ATOP);
        activity.findViewById(R.id.status_view).setBackgroundColor(color.colorStatusBar);
        findViewById(R.id.game_parent).setBackgroundColor(color.colorStatusBar);
        mGameView.setGameColor(color);
        activity.findViewById(R.id.theme_tag).setBackgroundColor(color.colorStatusBar);
        FloatingActionButton fab = activity.findViewById(R.id.fab_to_game);
        if(fab != null) {
            fab.setColor(color.colorStatusBar);
        }
    }

    public void initView(final Activity activity) {

        
        scrollView = activity.findViewById(R.id.scroll_page);
        image_controller = findViewById(R.id.image_controller);
        // The control area is 215dp tall plus the navigation bar height, and the bottom padding
        // set below keeps the buttons above that bar.
        findViewById(R.id.game_contol_layout).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Tool.dp2px(215, this.getContext())+Tool.getNavigationHeight(activity)));

        findViewById(R.id.game_contol_layout).setPadding(0, 0, 0, Tool.getNavigationHeight(activity));

        // Sizes status_view to the status bar height so that, once resetColor tints it, it acts as
        // a coloured spacer behind the bar.
        activity.findViewById(R.id.status_view).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        
        
        resetColor(activity);

        findViewById(R.id.btn_play_more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Network is checked again at click time. If it is gone, the button hides itself
                // and a toast explains why.
                if(Utilities.isNetworkAvailable(activity)) {
                    FullNewsActivity.openGameZop(GameZopUtils.getOptimalGameUrl(activity), activity);
                } else {
                    v.setVisibility(GONE);
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGameView = findViewById(R.id.game_view);
        // The button mapping is inverted in name only: left calls right2left, right calls
        // left2right, up calls bottom2top and bottom calls top2bottom.
        findViewById(R.id.left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.right2left(v);
            }
        });
        findViewById(R.id.right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.left2right(v);
            }
        });
        findViewById(R.id.up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.bottom2top(v);

            }
        });
        findViewById(R.id.bottom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.top2bottom(v);
            }
        });
        // The parent and the game view both take the size the GameView reports for itself.
        findViewById(R.id.game_parent).setLayoutParams(new LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));
        mGameView.setLayoutParams(new FrameLayout.LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));
        final ImageButton btnPause = findViewById(R.id.btn_pause);
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.onPlayButton();
            }
        });
        findViewById(R.id.btn_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameView.restart();
            }
        });

        mTvScore = findViewById(R.id.tv_score);
        mTvBest = findViewById(R.id.tv_best_score);

        setFocusable(true);

        mGameView.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {

            @Override
            public void onScoreUpdate(long score) {
                mTvScore.setText("" + score);

            }

            @Override
            public void onBestScoreUpdate(long bestScore, boolean isNewRecord) {
                mTvBest.setText("" + bestScore);
            }

            @Override
            public void onStateChange(GameView.STATE state) {
                // INIT prepares ads, locks scrolling and posts the jump to the bottom, so it runs
                // after the pending layout pass instead of against stale bounds.
                if(state==GameView.STATE.INIT) {
                    create();
                    if(scrollView != null){
                        scrollView.setScrolling(false);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Jump to the bottom without animation
                                scrollView.scrollTo(0, scrollView.getBottom());
                            }
                        });
                    }
                }
                else {
                    // While running or starting, scrolling stays locked and the pause icon shows.
                    // If ads are on, an existing interstitial that is not loaded gets preloaded,
                    // because load never creates one.
                    if (mGameView.isRunningOrStarting()) {
                        if(scrollView != null) {
                            scrollView.setScrolling(false);
                        }
                        {
                            btnPause.setImageResource(R.drawable.icon_game_pause);
                        }
                        if(! LauncherApplication.LAUNCHER_SHOW_ADS()) {
                            return;
                        }
                        if(interstitial != null && !interstitial.isAdLoaded()) {
                            load((Activity)(getContext()));
                        }
                    } else {
                        // In any other state the page can scroll again and the play icon shows.
                        if(scrollView != null) {
                            scrollView.setScrolling(true);
                        }
                        btnPause.setImageResource(R.drawable.icon_game_play);
                        if(Utilities.isNetworkAvailable(getContext())&&(state == GameView.STATE.PAUSED || state == GameView.STATE.OVER)){
                            // Show an ad on every third pause or game over
                            adCount++;
                            // For example, the third qualifying pause brings adCount to 3 and
                            // tries show. If show fails, adCount stays at 3 or more, so the next
                            // pause tries again.
                            if(adCount>=3){
                                if( show((Activity)(getContext()))){
                                    adCount=0;
                                }
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Refreshes the play-more button and both score labels, then, only when ads are enabled,
     * readies the interstitial and the second ad source before resetting the game. With ads off,
     * the game is not reset.
     */
    public void onShow() {
        if(mGameView != null) {
            onResume();
            mTvBest.setText("" + mGameView.getHightscore());
            mTvScore.setText("" + mGameView.getscore());
            if(! LauncherApplication.LAUNCHER_SHOW_ADS()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (interstitial == null) {
                    // create configures only an instance it builds itself, so one made here keeps
                    // the library defaults and has no close callback.
                    interstitial = new Interstitial(this.getContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                }
                if (!interstitial.isAdLoaded()) {
                    interstitial.loadAd();
                }
            }

            InMobiManager.instance().init((Activity)getContext());
            mGameView.onReset();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Forwards to the game view. It is a no-op before inflation.
     */
    public void onHide() {
        if(mGameView != null)mGameView.onHide();
    }

    /**
     * Skips all work when ads are off or the activity is finishing. On Lollipop and later it
     * builds the interstitial once and reloads it after each close, so the next show has an ad
     * ready.
     */
    private void create(){
        if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        Activity activity = (Activity)(getContext());
        if(activity == null || activity.isFinishing()) {
            return;
        }
        InMobiManager.instance().init(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (interstitial == null) {
                interstitial = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");
                interstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        interstitial.loadAd();
                    }
                });
                interstitial.setOrientation("portrait");
                interstitial.setBackButtonCanClose(true);
                interstitial.loadAd();
            }
        }
    }

    /**
     * Returns true only when an ad was actually displayed, which is the only case where the caller
     * resets adCount.
     */
    private boolean show(Activity activity){
        if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return false;
        }
        adCounter++;
        // When the counter becomes 1, 4, 7 and so on, or before Lollipop, the other source is
        // tried first. If it shows nothing, control falls through to the interstitial. On counts 2
        // and 3 only the interstitial is tried.
        if(((adCounter%3 == 1)||Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && InMobiManager.instance().show(activity)){
            return true;
        }
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            return true;
        } else {
            Log.i(TAG, "Unable to show interstitial ad content, " + "InterstitialAd instance is null.");
            return false;
        }
    }

    /**
     * Only reloads an existing interstitial that is not loaded. It never creates one.
     */
    private void load(Activity activity){
        if(!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (interstitial != null && !interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
    }



}
