/*
 * Shows the detail screen for one launcher theme: a subclass supplies the theme through
 * getThemeModel, and initTheme then fills the title, the circular action menu, the full-screen
 * screenshot pager, the blurred backdrop and a grid of related themes. The related-theme callback
 * also sets launcherPackage and finally calls the subclass hook onLoaded. The grid and the pager
 * share a selected position: onItemSelected opens the pager at a grid item, and onHideItemSelected
 * writes the pager page back to the grid adapter. Uninstalling the theme ends in the overridable
 * finishOnDelete, and the back key first closes the pager, then the menu, and only then leaves.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.BlurBitmapTransform;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.widget.FullImageView2;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

/**
 * Subclasses decide how the theme is loaded, what happens once related themes arrive, and how the
 * screen reacts when the theme is deleted.
 */
public abstract class BaseThemeDetailActivity extends LocalizationActivity {

	/**
	 * onActivityResult matches this code to recognise the result of the uninstall screen.
	 */
	private static final int UNINSTALL_REQUEST_CODE = 1;

	private FloatingActionMenu circleMenu;
	private View fullView;
	private DetailsThemesAdapter recyclerAdapter;
	private ViewPager mViewPagerFull;

	/**
	 * Starts as a fixed package and is replaced by the related-theme reference's package once it
	 * loads; onBackPressed sends its VIEW_THEME intent to this package.
	 */
	private String launcherPackage = "com.welrovan.smart.android";

	/**
	 * Unregisters itself on the first broadcast and clears registered so that onDestroy does not
	 * unregister it a second time.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.unregisterReceiver(this);
			registered = false;
			finishOnDelete();
		}
	};

	private boolean registered = false;

	/**
	 * The theme package travels as the "theme_package" extra, which onCreate checks before it
	 * reloads the dark-mode preference.
	 */
	public static void start(Activity context, String packageName) {
		final Intent intent = getLaunchIntent(context)
				.putExtra("theme_package", packageName);
		context.startActivity(intent);
	}

	/**
	 * Prefers the APPLY_THEME action restricted to this app's own package, but only if an activity
	 * resolves for it; when nothing resolves, or any exception is thrown, it falls back to an
	 * explicit FallbackThemeDetailActivity intent.
	 */
	public static Intent getLaunchIntent(Activity activity) {
		try {
			Intent intent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
			intent.setPackage(activity.getPackageName());
			if(activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				return intent;
			}
		} catch (Exception e) {
			// Ignore the exception
		}
		return new Intent(activity, FallbackThemeDetailActivity.class);
	}

	/**
	 * Below Lollipop this always returns false; otherwise it checks only the night bits of the
	 * current uiMode.
	 */
	private boolean isSystemNightMode() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a launch that carries a theme package rereads the stored "dark" flag, with the
		// system night mode as the default; other launches keep the shared static value already
		// set.
		if (getIntent().hasExtra("theme_package")) {
			ThemesCollectionActivity.isDark = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE).getBoolean("dark", isSystemNightMode());
		}
		// setTheme has to come before setContentView, or the inflated views would not use the
		// chosen style.
		setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
		setContentView(R.layout.activity_theme_details);

		// The content stays hidden until initTheme receives a non-null model.
		findViewById(R.id.content).setVisibility(View.INVISIBLE);

		findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
		fullView = findViewById(R.id.frame_fullview);
		mViewPagerFull = findViewById(R.id.vp_themes_detail);
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		fullView.setVisibility(View.INVISIBLE);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerAdapter = new DetailsThemesAdapter(this);
		// The grid has two columns: TYPE_ITEM cells take one column each, and every other view
		// type spans both columns.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (recyclerAdapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM) {
					return 1;
				} else {
					return 2;
				}
			}
		});

		recyclerView.setAdapter(recyclerAdapter);

		// The subclass decides when and how the model is read; initTheme receives it, possibly as
		// null.
		getThemeModel(this::initTheme);
	}

	private void initTheme(ThemeEntity model) {
		ThemeUtils.get().update(getApplicationContext());
		// A null model means the theme could not be read, so the screen shows a toast and closes
		// instead of rendering.
		if (model == null) {
			Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ThemeUtils.updateThemeLaunch(getApplicationContext(), model);
		findViewById(R.id.content).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.title_detail)).setText(model.getName());
		showOption(model);
		mViewPagerFull.setAdapter(new PromoPager(this, model));

		ImageView blurView = findViewById(R.id.image_blur);

		// This callback can run after the screen has closed, so the isFinishing and isDestroyed
		// guard skips every view update in that case.
		ThemeUtils.get().getRelatedTheme(this, model, (reference, relatedThemes) -> {
			if (!BaseThemeDetailActivity.this.isFinishing() && !BaseThemeDetailActivity.this.isDestroyed()) {
				launcherPackage = reference.getPackageName();
				// The backdrop blurs the first screenshot. For an installed theme it is read as an
				// asset of that package; otherwise the screenshot string is loaded directly. With
				// no screenshots the backdrop is left empty.
				if (model.getScreens().size() > 0) {
					if (model.isInstalled(this)) {
						Glide.with(BaseThemeDetailActivity.this)
								.load(new ThemeAssetUri(model.getPackageName(), model.getScreens().get(0)))
								.transform(new BlurBitmapTransform(getApplicationContext()))
								.into(blurView);
					} else {
						Glide.with(BaseThemeDetailActivity.this)
								.load(model.getScreens().get(0))
								.transform(new BlurBitmapTransform(getApplicationContext()))
								.into(blurView);
					}
				}

				recyclerAdapter.setTheme(model, reference);
				recyclerAdapter.addItems(relatedThemes);

				// Called only after the adapter holds the theme and its related items.
				onLoaded(reference);
			}
		});
	}

	/**
	 * Returns 0 below KitKat, or when the platform defines no status_bar_height dimension.
	 */
	public int getStatusBarHeight(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return 0;
		}
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void showOption(ThemeEntity model) {

		final View overlay = findViewById(R.id.overlay);

		ImageView deleteImage = new ImageView(this);
		ImageView rateImage = new ImageView(this);
		ImageView shareImage = new ImageView(this);

		deleteImage.setImageResource(com.welrovan.smart.android.theme.R.drawable.ic_theme_delete);
		rateImage.setImageResource(com.welrovan.smart.android.theme.R.drawable.ic_theme_rateus);
		shareImage.setImageResource(com.welrovan.smart.android.theme.R.drawable.ic_theme_share);
		// The padding is 5dp converted to pixels; at density 2.0 that gives (int)(10 + 0.5) =
		// 10px.
		int padding = dip2px(this, 5);
		deleteImage.setPadding(padding, padding, padding, padding);
		rateImage.setPadding(padding, padding, padding, padding);
		shareImage.setPadding(padding, padding, padding, padding);

		SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		deleteImage.setLayoutParams(lp);
		rateImage.setLayoutParams(lp);
		shareImage.setLayoutParams(lp);

		// The delete action is only offered for installed themes
		if (model.isInstalled(this)) {
			// An installed theme gets three buttons spread over a 95 to 150 degree arc using the
			// action_menu_radius_ dimension.
			circleMenu =
					new FloatingActionMenu.Builder(this)
							.setStartAngle(95)
							.setEndAngle(150)
							.setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius_))
							.addSubActionView(itemBuilder.setContentView(deleteImage).build())
							.addSubActionView(itemBuilder.setContentView(rateImage).build())
							.addSubActionView(itemBuilder.setContentView(shareImage).build())
							.attachTo(findViewById(R.id.btn_more))
							.build();
		} else {
			// A theme that is not installed gets only rate and share, on a narrower 100 to 145
			// degree arc with the action_menu_radius dimension.
			circleMenu =
					new FloatingActionMenu.Builder(this)
							.setStartAngle(100)
							.setEndAngle(145)
							.setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
							.addSubActionView(itemBuilder.setContentView(rateImage).build())
							.addSubActionView(itemBuilder.setContentView(shareImage).build())
							.attachTo(findViewById(R.id.btn_more))
							.build();
		}

		// Show or hide the overlay when the menu opens and closes
		circleMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

			@Override
			public void onMenuOpened(FloatingActionMenu menu) {
				BaseThemeDetailActivity.this.toggle(true);
			}

			@Override
			public void onMenuClosed(FloatingActionMenu menu) {
				BaseThemeDetailActivity.this.toggle(false);
			}
		});

		// Tapping the overlay closes the menu, and the menu's onMenuClosed callback then hides the
		// overlay through toggle(false).
		overlay.setOnClickListener(v -> circleMenu.close(true));

		// Each button closes the menu before it acts, so the overlay is already fading out.
		deleteImage.setOnClickListener(v -> {
			circleMenu.close(true);
			uninstallRequest(model);
		});

		shareImage.setOnClickListener(v -> {
			circleMenu.close(true);
			ThemeUtils.shareLauncherTheme(this, model.getPackageName(), model.getName());
		});

		rateImage.setOnClickListener(v -> {
			circleMenu.close(true);
			ThemeUtils.openMarketPackage(this, model.getPackageName());
		});

	}

	/**
	 * EXTRA_RETURN_RESULT makes the uninstaller report back to onActivityResult. If the intent
	 * cannot be started, ThemeUtils.uninstall is used instead and finishOnDelete runs immediately,
	 * without waiting for a result.
	 */
	private void uninstallRequest(ThemeEntity themePojo) {
		try {
			Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			uninstallIntent.setData(Uri.parse("package:" + themePojo.getPackageName()));
			uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
		} catch (Exception e) {
			ThemeUtils.uninstall(this, themePojo.getPackageName());
			finishOnDelete();
		}
	}

	/**
	 * registered is cleared when the receiver removes itself, so this unregisters only a receiver
	 * that is still active.
	 */
	@Override
	protected void onDestroy() {
		if (registered) {
			unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UNINSTALL_REQUEST_CODE) {
			// Only RESULT_OK counts as a deletion; a cancelled uninstall leaves the screen open.
			if (resultCode == Activity.RESULT_OK) {
				finishOnDelete();
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react when the theme has been removed.
	 */
	protected void finishOnDelete() {
	}

	/**
	 * Must eventually pass a ThemeEntity, or null, to the given reader; initTheme is the reader.
	 */
	protected abstract void getThemeModel(ThemeUtils.ThemeReader themeReader);

	/**
	 * Called with the related-theme reference after the grid has been filled.
	 */
	protected abstract void onLoaded(AppModel reference);

	/**
	 * Stops the adapter's auto-scroll, jumps without animation to the chosen screenshot, and shows
	 * it full screen with the status bar hidden.
	 */
	public void onItemSelected(int position) {
		disableAutoScroll();
		mViewPagerFull.setCurrentItem(position, false);
		fullView.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void onHideItemSelected() {
		// Copies the pager's current page back to the grid adapter, so the grid matches the last
		// screenshot the user viewed.
		recyclerAdapter.setPosition(mViewPagerFull.getCurrentItem());
		fullView.setVisibility(View.INVISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Back first closes the full-screen pager, then the open menu, and only after that leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (fullView.getVisibility() == View.VISIBLE) {
			onHideItemSelected();
			return;
		}
		if (circleMenu != null && circleMenu.isOpen()) {
			circleMenu.close(true);
			return;
		}
		// When the screen was launched with a "FROM" extra, VIEW_THEME is sent to launcherPackage
		// with CLEAR_TOP before the normal back handling finishes this activity. A failed start is
		// only logged.
		if (getIntent().hasExtra("FROM")) {
			try {
				Intent intent = new Intent("com.welrovan.smart.android.intent.action.VIEW_THEME");
				intent.putExtra("from_theme", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setPackage(launcherPackage);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onBackPressed();
	}

	public void disableAutoScroll() {
		recyclerAdapter.disable();
	}

	/**
	 * Below Lollipop the overlay only fades its alpha, and it is set to GONE at the end of a hide.
	 * Newer versions use a circular reveal instead.
	 */
	private void toggle(boolean show) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (show) {
				ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 0f, 1f).start();
			} else {
				ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 1f, 0f);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						findViewById(R.id.overlay).setVisibility(View.GONE);
					}
				});
				animator.start();
			}
		} else {
			View moreView = findViewById(R.id.btn_more);
			View contentView = findViewById(R.id.content);
			View mainView = findViewById(R.id.main);
			View layoutButtons = findViewById(R.id.overlay);

			if (show) {
				// The reveal is centred on the right edge of the content minus the width of the
				// more button, at the content's top, and grows from 0 to the diagonal of the main
				// view, enough to cover it from any centre point.
				Animator animator = ViewAnimationUtils.createCircularReveal(layoutButtons, contentView.getRight() - moreView.getWidth(), contentView.getTop(), 0, (int) Math.hypot(mainView.getWidth(), mainView.getHeight()));
				// Visibility is set before the animator starts so that the reveal is drawn from
				// its first frame.
				layoutButtons.setVisibility(View.VISIBLE);
				animator.start();
			} else {
				// The hide shrinks from the larger side of the content to 0 and sets the overlay
				// to GONE only when the animation ends, so it stays visible while it shrinks.
				Animator animator = ViewAnimationUtils.createCircularReveal(layoutButtons, layoutButtons.getRight() - moreView.getWidth(), layoutButtons.getTop(), Math.max(contentView.getWidth(), contentView.getHeight()), 0);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						layoutButtons.setVisibility(View.GONE);
					}
				});
				animator.start();
			}
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 3.0 gives 15.5,
	 * which becomes 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Pages the theme's screenshot list; each page is one inflated view, and a tap on any page
	 * closes the full-screen view.
	 */
	private static class PromoPager extends PagerAdapter {

		private final BaseThemeDetailActivity activity;
		private final LayoutInflater mInflater;
		private final ThemeEntity themePojo;
		private ThemeEntity themeLocal;
		private List<String> screens;

		PromoPager(BaseThemeDetailActivity activity, ThemeEntity themePojo) {
			this.activity = activity;
			this.themePojo = themePojo;
			screens = themePojo.getScreens();
			mInflater = activity.getLayoutInflater();
			// themeLocal stays null for themes that are not local, which forces the direct-string
			// loading path even when the package is installed.
			if (themePojo.isLocal()) themeLocal = themePojo;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout;
			ImageView imageView;
			// The ratio is compared by exact double equality. Any other value, even a close one,
			// uses the alternate layout, whose FullImageView2 is given the theme's ratio.
			if (themePojo.getRatio() != 1.6388) {
				imageLayout = mInflater.inflate(R.layout.item_pager_full_item_2, container, false);
				imageView = imageLayout.findViewById(R.id.image);
				((FullImageView2) imageView).updateRatio(themePojo.getRatio());
			} else {
				imageLayout = mInflater.inflate(R.layout.item_pager_full_item, container, false);
				imageView = imageLayout.findViewById(R.id.image);
			}

			// A local theme's screenshots are read from its package's assets; others load as
			// direct strings with a 0.4 thumbnail first.
			if (themePojo.isInstalled(activity) && themeLocal != null) {
				Glide
						.with(activity.getApplicationContext())
						.load(new ThemeAssetUri(themePojo.getPackageName(), screens.get(position)))
						.placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
						.error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
						.into(imageView);
			} else {
				Glide
						.with(activity.getApplicationContext())
						.load(screens.get(position))
						.thumbnail(0.4f)
						.placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
						.error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
						.into(imageView);
			}

			imageLayout.setOnClickListener(view -> activity.onHideItemSelected());

			// The page must be added to the container here; the same view is returned as the key,
			// which is why isViewFromObject compares by identity.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view returned by instantiateItem, so the cast always holds.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The page count comes from the screens list captured in the constructor, so the pager
			// only reflects changes made to that same list instance.
			return screens.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
