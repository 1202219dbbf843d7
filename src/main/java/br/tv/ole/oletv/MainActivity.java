/*
 * Runs the main TV screen: a header with logo, clock and account name, a framed video pane that
 * can grow to fullscreen, a privacy policy view, and the login, device removal and camera
 * activation entry points. API and player callbacks hand their work to mainHandler or to the
 * attached MainFragment's handler. enterFullscreen and exitFullscreen animate between the framed
 * and fullscreen layouts, guarded by the fullscreen monitor and the transitioning flag.
 * updateLayoutForOrientation rebuilds the framed layout at creation and on each configuration
 * change. dispatchKeyEvent routes remote keys: in framed mode it handles a secret sequence, select
 * and volume; in fullscreen it sends keys to the fragment's panes and player.
 */
package br.tv.ole.oletv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import api.ApiCallback;
import api.ApiClient;
import api.ApiClientHolder;

import app.core.AppContext;
import app.PlayerFragment;

import base.BaseActivity;

import br.com.maxvibe.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

import app.channel.ChannelSyncTask;
import app.channel.ReminderScheduler;

import compat.PermissionRequests;
import compat.PermissionResultTask;

import adapters.DeviceAdapter;

import app.dispatch.TaskDispatcher;

import home.ActivityTask;
import home.AnimationUpdateListener;
import home.AnimationUpdateListenerSecond;
import home.PrivacyCloseListener;
import home.SeekTask;
import home.VolumeHideTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import model.Channel;

import model.DeviceInfo;

import permissions.PermissionCheck;

import app.tv.screens.ChannelGuideFragment;
import app.tv.screens.MainScreenTask;
import app.tv.screens.ActivationStatusRunnable;
import app.tv.screens.ActivationCodeCheckRunnable;
import app.tv.screens.MainFragment;
import app.tv.screens.TouchDispatchListener;

import sdk.SdkLevel;

import app.tasks.Task;

import util.IdGenerator;

/**
 * Implements the global focus listener so that moving focus onto or off an EditText shows or hides
 * the soft keyboard. The listener is registered on the root view in onCreate.
 */
public class MainActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
   /**
    * Single-permit semaphore. onStateChanged takes the permit before posting its task, so a second
    * state change blocks its caller until a permit is released.
    */
   public final Semaphore transitionLock = new Semaphore(1);
   /**
    * Set true when the enter animation ends and false when the exit animation ends. It is also the
    * monitor both fullscreen methods lock on.
    */
   public final AtomicBoolean fullscreen = new AtomicBoolean(false);
   /**
    * Built with the no-argument constructor, so it binds to the looper of the constructing thread,
    * which is the main thread for an activity. Callback work and the volume hide delay run through
    * it.
    */
   public final Handler mainHandler = new Handler();
   /**
    * One shared instance, so showVolumeBar can cancel the pending hide with removeCallbacks before
    * scheduling it again.
    */
   public final VolumeHideTask hideVolumeRunnable = new VolumeHideTask(this, 0);
   public ConstraintLayout rootLayout;
   public ProgressBar volumeBar;
   public ConstraintLayout logoContainer;
   public ConstraintLayout dateTimeContainer;
   public ConstraintLayout videoContainer;
   public ConstraintLayout videoContainerSelector;
   public FrameLayout videoFragmentContainer;
   public TextView accountName;
   public TextView timeView;
   public TextView dateView;
   public RelativeLayout privacyPolicyContainer;
   public TextView privacyPolicyButton;
   public WebView privacyPolicyView;
   public Animation fadeInAnimation;
   public Animation fadeOutAnimation;
   public DeviceAdapter deviceStore;
   public AudioManager audioManager;
   public ApiClientHolder.PlayerState playerState;
   public Toast exitToast;
   /**
    * Refreshed on every dispatched touch and key and in onStart, and exposed through
    * getLastTouchTime.
    */
   public long lastTouchTime;
   /**
    * Time of the back press that last showed the exit toast, or 0 if none has. A second press
    * within 2000 ms of it finishes the activity.
    */
   public long lastBackPressTime;
   public boolean active;
   /**
    * Channel requested through the channelId extra of the launching or newest intent. It is 0 when
    * the extra is absent.
    */
   public int channelId;
   /**
    * Credentials from the last login form submission. removeDevices reuses them, and onLogout sets
    * both to null.
    */
   public String username;
   public String password;
   /**
    * Key sequence matched in framed mode. Its length, 7, decides when a match is complete.
    */
   public final int[] cheatKeyCodes;
   /**
    * Position of the next expected key in cheatKeyCodes.
    */
   public int cheatIndex;
   /**
    * Time of the last matched key in the sequence, or 0 when no match is in progress. A gap of
    * more than 1000 ms after it resets the progress.
    */
   public long cheatTime;
   /**
    * True while an enter or exit fullscreen animation runs. Both transitions, back handling and
    * framed select check it, so no second transition starts until an end handler clears it.
    */
   public boolean transitioning;

   public MainActivity() {
      // enterFullscreen acts only once playerState is ACTIVE, so starting at INITIAL keeps the
      // screen framed.
      this.playerState = ApiClientHolder.PlayerState.INITIAL;
      this.active = false;
      this.channelId = 0;
      // The sequence is LEFT, LEFT, LEFT, RIGHT, RIGHT, LEFT, then CENTER.
      int[] allCodes = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER};
      this.cheatKeyCodes = allCodes;
      this.cheatIndex = 0;
      this.cheatTime = 0L;
      this.transitioning = false;
      this.lastBackPressTime = 0L;
   }

   /**
    * Player and API callbacks touch no views directly. They post to the fragment's handler or to
    * mainHandler, and they drop the update when no fragment is attached.
    */
   @Override
   public final void onPasswordChangeResult(int result) {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new ActivationStatusRunnable(fragment, result, 1));
      }
   }

   @Override
   public final void onStateChanged(ApiClientHolder.PlayerState status) {
      try {
         // Blocks until the single permit is free. An interrupt is swallowed, and the task is then
         // posted without a permit held.
         this.transitionLock.acquire();
      } catch (InterruptedException e) {
      }

      // Handling of the new status is deferred to the main thread through mainHandler.
      this.mainHandler.post(new TaskDispatcher(this, 16, status));
   }

   @Override
   public final void onMessagesReloaded() {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new MainScreenTask(fragment, 7));
      }
   }

   @Override
   public final void onLogout() {
      // Clears the stored credentials and the inherited session. Until the next login,
      // removeDevices reads null for both credentials.
      this.username = null;
      this.password = null;
      this.session.clear();
   }

   @Override
   public final void onActivationCodeUsed(String code) {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new ActivationCodeCheckRunnable(fragment, code, 0));
      }
   }

   @Override
   public final void onActivationCodeExpired(String code) {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new ActivationCodeCheckRunnable(fragment, code, 1));
      }
   }

   @Override
   public final void onSubtitlesChanged() {
   }

   @Override
   public final void onActivationCode(String code) {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new TaskDispatcher(fragment, 13, code));
      }
   }

   @Override
   public final void onNewDeviceMessage(int message) {
      MainFragment fragment = (MainFragment)this.videoFragment;
      if (fragment != null) {
         fragment.handler.post(new ActivationStatusRunnable(fragment, message, 0));
      }
   }

   @Override
   public final void onDevicesLoaded(ArrayList deviceList) {
      // The device list is passed unchanged to a task that runs on mainHandler.
      this.mainHandler.post(new Task(this, 17, deviceList));
   }

   @Override
   public final void onLoginRefused() {
      this.mainHandler.post(new ActivityTask(this, 5));
   }

   @Override
   public final void onBufferingStarted() {
   }

   @Override
   public final void onChannelLoadProgress(int done, int total) {
      // Argument order matters here: the posted task receives total before done.
      this.mainHandler.post(new SeekTask(this, total, done));
   }

   @Override
   public final void onBufferingEnded() {
   }

   @Override
   public final void onPlaybackPaused() {
      // Paused playback returns to the framed layout with no follow-up callback.
      this.exitFullscreen(null);
   }

   @Override
   public final void onPlaybackResumed() {
      // Resumed playback asks for fullscreen, which still happens only in the ACTIVE state.
      this.enterFullscreen();
   }

   @Override
   public final void onAudioChanged() {
   }

   @Override
   public final void onQualityChanged() {
   }

   @Override
   public final void onPlayerError() {
   }

   @Override
   public final void onPlaybackStopped() {
   }

   @Override
   public final void onAccountChanged(String name, boolean loggedIn) {
      // The sync task takes the logged-in flag before the account name.
      this.mainHandler.post(new ChannelSyncTask(this, loggedIn, name));
   }

   @Override
   public final void onInterfaceModeChanged(ApiClientHolder.PlayerEvent mode) {
   }

   /**
    * The callback runs after the exit animation ends. If there is nothing to exit, because the
    * screen is framed or a transition is running, it runs at once. Holding the fullscreen monitor
    * makes the check and set of transitioning atomic with enterFullscreen.
    */
   public final void exitFullscreen(final Runnable onExitFullscreen) {
      synchronized (this.fullscreen) {
         // Both conditions must hold: no other transition running, and currently fullscreen.
         // Otherwise only the callback runs, synchronously and still inside the lock.
         if (!this.transitioning && this.fullscreen.get()) {
            this.transitioning = true;
            // Before the shrink starts, the fragment is marked framed, its reminder thread is
            // woken and every overlay pane is closed. The bitrate pane is detached and both
            // references are cleared, so the key sequence can inflate it again.
            MainFragment fragment = (MainFragment)this.videoFragment;
            if (fragment != null) {
               fragment.fullscreen = false;
               fragment.reminderScheduler.wakeThread();
               fragment.hideChannelList(true);
               fragment.hidePopupPane();
               fragment.hideTrackPane(false);
               fragment.hideEpg(false);
               fragment.hideInfoPane(false);
               fragment.hideDetailsPane();
               fragment.hideMenu();
               RelativeLayout bitratePane = fragment.bitratePane;
               if (bitratePane != null) {
                  fragment.rootView.removeView(bitratePane);
                  fragment.bitrateValue = null;
                  fragment.bitratePane = null;
               }
            }
            // Gives focus back to the framed controls, which enterFullscreen made unfocusable.
            this.privacyPolicyButton.setFocusable(true);
            this.videoContainerSelector.setFocusable(true);
            // Clears the black fill and unpins the video container from the parent's top and
            // bottom (-1 means unset). The container is then anchored between the date and time
            // header and the footer, which reverses enterFullscreen's end handler.
            this.videoContainer.setBackgroundColor(Color.TRANSPARENT);
            ((ConstraintLayout.LayoutParams)this.videoContainer.getLayoutParams()).topToTop = -1;
            ((ConstraintLayout.LayoutParams)this.videoContainer.getLayoutParams()).bottomToBottom = -1;
            ((ConstraintLayout.LayoutParams)this.videoContainer.getLayoutParams()).topToBottom = R.id.dateTimeContainer;
            ((ConstraintLayout.LayoutParams)this.videoContainer.getLayoutParams()).bottomToTop = R.id.mainFooter;
            // The constraint edits above apply only after a layout pass is requested.
            this.videoContainer.requestLayout();
            // The selector gets equal margins on three sides and twice that at the bottom. For
            // example, an 8 px dimension gives 8, 8, 8 and 16, the same values
            // updateLayoutForOrientation sets.
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorMargin);
            ((ConstraintLayout.LayoutParams)this.videoContainerSelector.getLayoutParams()).setMargins(margin, margin, margin, margin * 2);
            this.videoContainerSelector.requestLayout();
            // Runs a value from 1.0 down to 0.7 over 500 ms and passes each frame's value to the
            // update listener. enterFullscreen runs the reverse range, and 0.7 equals the
            // landscape video height percent.
            ValueAnimator va = ValueAnimator.ofFloat(1.0F, 0.7F).setDuration(500L);
            va.addUpdateListener(new AnimationUpdateListener(this, 0));
            va.addListener(new AnimatorListenerAdapter() {
               @Override
               public final void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  int padding = MainActivity.this.getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorPadding);
                  MainActivity.this.videoContainerSelector.setPadding(padding, padding, padding, padding);
                  MainActivity.this.videoContainerSelector.setBackgroundResource(R.drawable.background_normal);
                  MainActivity.this.videoContainerSelector.requestFocus();
                  MainActivity.this.fullscreen.set(false);
                  MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                  MainActivity.this.transitioning = false;
                  if (onExitFullscreen != null) {
                     onExitFullscreen.run();
                  }
               }
            });
            va.start();
         } else if (onExitFullscreen != null) {
            onExitFullscreen.run();
         }
      }
   }

   public final void showWelcome() {
      // Fills the welcome string's placeholder with the app name.
      String welcome = this.getString(R.string.welcome, this.getString(R.string.app_name));
      this.accountName.setText(welcome);
   }

   public final void showLogoAndDate() {
      // Sets both header containers to VISIBLE (0).
      this.findViewById(R.id.logoContainer).setVisibility(0);
      this.findViewById(R.id.dateTimeContainer).setVisibility(0);
   }

   /**
    * Acts only in the ACTIVE player state when not already fullscreen and not mid-transition. The
    * orientation lock and focus removal happen before the animation. The layout switch and the
    * activity's and the fragment's fullscreen flags change only in the end handler.
    */
   public final void enterFullscreen() {
      if (this.playerState.equals(ApiClientHolder.PlayerState.ACTIVE)) {
         synchronized (this.fullscreen) {
            if (!this.transitioning && !this.fullscreen.get()) {
               this.transitioning = true;
               // Locks the orientation to sensor landscape before the grow starts. exitFullscreen
               // releases the lock in its end handler.
               this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
               // The framed controls stop taking focus, and the selector turns black with no
               // padding, so no frame shows around the growing video.
               this.privacyPolicyButton.setFocusable(false);
               this.videoContainerSelector.setFocusable(false);
               this.videoContainerSelector.setBackgroundColor(Color.BLACK);
               this.videoContainerSelector.setPadding(0, 0, 0, 0);
               // Runs from 0.7 to 1.0 over 500 ms, the reverse of exitFullscreen's animation.
               ValueAnimator animator = ValueAnimator.ofFloat(0.7F, 1.0F).setDuration(500L);
               animator.addUpdateListener(new AnimationUpdateListenerSecond(this));
               animator.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public final void onAnimationEnd(Animator animation) {
                     super.onAnimationEnd(animation);
                     // Fills the container with black and pins it to the parent's top and bottom
                     // (0 is the parent id). The header and footer anchors are dropped (-1 unset),
                     // the inverse of exitFullscreen.
                     MainActivity.this.videoContainer.setBackgroundColor(Color.BLACK);
                     ((ConstraintLayout.LayoutParams)MainActivity.this.videoContainer.getLayoutParams()).topToTop = 0;
                     ((ConstraintLayout.LayoutParams)MainActivity.this.videoContainer.getLayoutParams()).bottomToBottom = 0;
                     ((ConstraintLayout.LayoutParams)MainActivity.this.videoContainer.getLayoutParams()).topToBottom = -1;
                     ((ConstraintLayout.LayoutParams)MainActivity.this.videoContainer.getLayoutParams()).bottomToTop = -1;
                     MainActivity.this.videoContainer.requestLayout();
                     ((ConstraintLayout.LayoutParams)MainActivity.this.videoContainerSelector.getLayoutParams()).setMargins(0, 0, 0, 0);
                     MainActivity.this.videoContainerSelector.requestLayout();
                     // Both flags change only here, so key handling stays in framed mode for the
                     // whole animation.
                     MainActivity.this.fullscreen.set(true);
                     MainActivity.this.transitioning = false;
                     MainFragment fragment = (MainFragment)MainActivity.this.videoFragment;
                     if (fragment != null) {
                        fragment.fullscreen = true;
                        // If nothing is playing when the layout becomes fullscreen, the controls
                        // are shown at once.
                        if (!fragment.player.isPlaying()) {
                           fragment.showControls(true);
                        }

                        ReminderScheduler scheduler = fragment.reminderScheduler;
                        // Check-and-set under scheduler.thread creates at most one ReminderThread.
                        // exitFullscreen cancels it through reminderScheduler.wakeThread().
                        synchronized (scheduler.thread) {
                           if (scheduler.thread.get() == null) {
                              scheduler.thread.set(new ReminderScheduler.ReminderThread(scheduler));
                           }
                        }
                     }
                  }
               });
               animator.start();
            }
         }
      }
   }

   @Override
   public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
      // Focus on an EditText force-shows the keyboard (SHOW_FORCED with HIDE_IMPLICIT_ONLY). Focus
      // on any other view hides it with HIDE_NOT_ALWAYS. A null newFocus leaves the keyboard as it
      // is, and both branches act only while the input method manager reports itself active.
      if (newFocus instanceof EditText) {
         InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
         if (imm != null && imm.isActive()) {
            imm.toggleSoftInput(2, 1);
         }
      } else if (newFocus != null) {
         InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
         if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 2);
         }
      }
   }

   @Override
   public final void onBackPressed() {
      // Back does nothing while fullscreen or during a transition; fullscreen back is consumed
      // earlier, in dispatchKeyEvent. If the privacy policy is open, back only closes it. Only
      // after these checks does the double-press exit apply.
      if (!this.fullscreen.get() && !this.transitioning && !this.hidePrivacyPolicy()) {
         // Example: presses at 10000 ms and 11500 ms finish the activity, since 1500 <= 2000. A
         // second press at 12500 ms would restart the window and show the toast again.
         if (this.lastBackPressTime != 0L && System.currentTimeMillis() - this.lastBackPressTime <= 2000L) {
            this.finish();
         } else {
            this.lastBackPressTime = System.currentTimeMillis();
            // Cancels any earlier toast, so rapid presses don't queue several toasts.
            if (this.exitToast != null) {
               this.exitToast.cancel();
            }

            this.exitToast = Toast.makeText(this.getApplicationContext(), R.string.press_again_to_exit, 0);
            this.exitToast.show();
         }
      }
   }

   /**
    * Returns true only when it closed the policy. It restores the button and the video pane, moves
    * focus to the login button if one exists or else to the video container, and then hides the
    * container (8 is GONE).
    */
   public final boolean hidePrivacyPolicy() {
      if (this.privacyPolicyContainer.getVisibility() == 0) {
         this.privacyPolicyButton.setVisibility(0);
         this.videoContainer.setVisibility(0);
         View loginButton = this.findViewById(R.id.buttonLogin);
         if (loginButton != null) {
            loginButton.requestFocus();
         } else {
            this.videoContainer.requestFocus();
         }

         this.privacyPolicyContainer.setVisibility(8);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
      // A missing extra gives 0, which skips the switch. A positive id is looked up in the
      // inherited channel list and set on the player, but only if a fragment and a player exist.
      this.channelId = intent.getIntExtra("channelId", 0);
      if (this.channelId > 0) {
         PlayerFragment fragment = (MainFragment)this.videoFragment;
         if (fragment != null) {
            MediaPlayer player = fragment.player;
            if (player != null) {
               player.setCurrentMedia(this.channels.getChannel(this.channelId));
            }
         }
      }

      // A hash is sent in one of two forms. In the ACTIVE state it goes as requestId with no
      // callback. Otherwise it goes with release id, version code, API level, MAC address, CPU
      // serial, brand and model, and the reply goes to an ApiCallback.
      String activationHash = intent.getStringExtra("activationHash");
      if (activationHash != null) {
         ApiClientHolder holder = this.apiHolder;
         boolean isActive = ApiClientHolder.PlayerState.ACTIVE.equals(holder.state);
         AppContext app = holder.app;
         if (isActive) {
            ApiClient client = app.apiClient;
            byte[] table = IdGenerator.table;
            ApiClient.Request request = client.new Request("device_session_request_activate");
            request.putString("requestId", activationHash);
            request.send(null);
         } else {
            ApiClient client = app.apiClient;
            String endpoint = IdGenerator.get(19);
            ApiClient.Request request = client.new Request(endpoint);
            request.putString("hash", activationHash);
            request.putString("releaseId", holder.releaseId);
            // putInt takes the value before the key, the reverse of putString.
            request.putInt(holder.versionCode, "versionCode");
            request.putInt(Build.VERSION.SDK_INT, "apiLevel");
            request.putString("macAddress", holder.macAddress);
            request.putString("cpuSerialNumber", holder.cpuSerialNumber);
            request.putString("deviceBrand", holder.deviceBrand);
            request.putString("deviceModel", holder.deviceModel);
            request.send(new ApiCallback(holder, 0));
         }
      }
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Leaving the foreground drops back to the framed layout.
      this.exitFullscreen(null);
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Rebuilds the framed header and video layout for the orientation now in effect.
      this.updateLayoutForOrientation();
   }

   /**
    * Portrait stacks the logo and the date and time at full width, each 20% of the height, with
    * the video at 60%. Landscape puts them side by side at half width and 30% height, with the
    * date and time pinned top-right and the video at 70%. Either way the heights add up to the
    * whole: 0.2 + 0.2 + 0.6 and 0.3 + 0.7.
    */
   public final void updateLayoutForOrientation() {
      ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams)this.logoContainer.getLayoutParams();
      ConstraintLayout.LayoutParams dateTimeParams = (ConstraintLayout.LayoutParams)this.dateTimeContainer.getLayoutParams();
      ConstraintLayout.LayoutParams videoParams = (ConstraintLayout.LayoutParams)this.videoContainer.getLayoutParams();
      ConstraintLayout.LayoutParams selParams = (ConstraintLayout.LayoutParams)this.videoContainerSelector.getLayoutParams();
      // Resets the selector margins too, because enterFullscreen sets them to 0.
      int margin = this.getResources().getDimensionPixelOffset(R.dimen.mainActivityVideoContainerSelectorMargin);
      selParams.setMargins(margin, margin, margin, margin * 2);
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         logoParams.width = -1;
         logoParams.matchConstraintPercentHeight = 0.2F;
         logoParams.matchConstraintPercentWidth = 1.0F;
         dateTimeParams.width = -1;
         dateTimeParams.matchConstraintPercentHeight = 0.2F;
         dateTimeParams.matchConstraintPercentWidth = 1.0F;
         dateTimeParams.topToBottom = R.id.logoContainer;
         dateTimeParams.rightToRight = -1;
         dateTimeParams.topToTop = -1;
         videoParams.matchConstraintPercentHeight = 0.6F;
         // Portrait: the selector's width is match-constraint with the spread default (0), and its
         // height wraps its content. Landscape swaps these, with width wrapping and height
         // spreading.
         selParams.width = 0;
         selParams.height = -2;
         selParams.matchConstraintDefaultWidth = 0;
         selParams.matchConstraintDefaultHeight = 1;
      } else {
         logoParams.width = 0;
         logoParams.matchConstraintPercentHeight = 0.3F;
         logoParams.matchConstraintPercentWidth = 0.5F;
         dateTimeParams.width = 0;
         dateTimeParams.matchConstraintPercentHeight = 0.3F;
         dateTimeParams.matchConstraintPercentWidth = 0.5F;
         dateTimeParams.topToBottom = -1;
         dateTimeParams.rightToRight = 0;
         dateTimeParams.topToTop = 0;
         videoParams.matchConstraintPercentHeight = 0.7F;
         selParams.width = -2;
         selParams.height = 0;
         selParams.matchConstraintDefaultWidth = 1;
         selParams.matchConstraintDefaultHeight = 0;
      }

      // Setting the edited params back triggers a new layout pass.
      this.logoContainer.setLayoutParams(logoParams);
      this.dateTimeContainer.setLayoutParams(dateTimeParams);
      this.videoContainer.setLayoutParams(videoParams);
      this.videoContainerSelector.setLayoutParams(selParams);
   }

   /**
    * Requests run one at a time with execute(), in list order, on a thread of their own, before
    * the fresh login is sent.
    * With no devices, only the login happens. The stored credentials are used as they are.
    */
   public void removeDevices(View view) {
      // Copies the adapter's selection on the calling thread, so changes to the selection made
      // later don't affect a removal already running.
      ArrayList<DeviceInfo> selected = new ArrayList<>(this.deviceStore.selected);
      new Thread(() -> {
         for (DeviceInfo device : selected) {
            ApiClientHolder holder = this.apiHolder;
            String deviceId = device.id;
            // Credentials are read again on each iteration, so a logout during the loop changes
            // what later requests carry.
            String username = this.username;
            String password = this.password;
            ApiClient client = holder.app.apiClient;
            String endpoint = IdGenerator.get(16);
            ApiClient.Request request = client.new Request(endpoint);
            request.putString("username", username);
            request.putString("password", password);
            request.putString("deviceId", deviceId);
            request.execute();
         }

         this.apiHolder.login(this.username, this.password);
      }).start();
   }

   @Override
   public final ApiClientHolder.PlayerState getPlayerState() {
      return this.playerState;
   }

   @Override
   public final long getLastTouchTime() {
      return this.lastTouchTime;
   }

   @Override
   public final ConstraintLayout getRootLayout() {
      return this.rootLayout;
   }

   @Override
   public final int getChannelId() {
      return this.channelId;
   }

   @Override
   public final void updateClock() {
      // Formats a 24-hour HH:mm time and a date line made of the full weekday name, a newline and
      // the long date (style 1), all in the default locale.
      SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
      DateFormat dateFormat = DateFormat.getDateInstance(1, Locale.getDefault());
      SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
      Date now = new Date();
      String dayAndDate = String.format("%s\n%s", dayOfWeekFormat.format(now), dateFormat.format(now));
      // Upper-cases only the first character, so a locale that writes weekday names in lowercase
      // gets a capitalized first word and the rest stays as formatted.
      String dayAndDateCapitalized = dayAndDate.substring(0, 1).toUpperCase() + dayAndDate.substring(1);
      this.timeView.setText(timeFormat.format(now));
      this.dateView.setText(dayAndDateCapitalized);
   }

   @Override
   public final void onStop() {
      super.onStop();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Cancels any exit toast still showing, so it doesn't outlive the activity.
      if (this.exitToast != null) {
         this.exitToast.cancel();
      }
   }

   @Override
   public void activate(View view) {
      // A non-zero check result means the camera permission isn't granted, so it is requested with
      // code 200, and onRequestPermissionsResult calls activate again once it is granted. With the
      // permission granted, the login error is cleared and the scanner activity starts.
      if (PermissionCheck.check(this, "android.permission.CAMERA") != 0) {
         String[] permissions = new String[]{"android.permission.CAMERA"};
         HashSet<Integer> skipped = new HashSet<>();
         if (TextUtils.isEmpty(permissions[0])) {
            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions)
                  + " must not contain null or empty values");
         }

         // The notification permission is not requested on systems that grant it implicitly
         if (!SdkLevel.hasNotificationPermission() && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
            skipped.add(0);
         }

         int size = skipped.size();
         String[] filtered;
         if (size > 0) {
            filtered = new String[1 - size];
         } else {
            filtered = permissions;
         }

         if (size > 0) {
            if (size == 1) {
               return;
            }

            if (!skipped.contains(0)) {
               filtered[0] = permissions[0];
            }
         }

         // From API 23 the runtime permission dialog is used. Earlier systems post a result task
         // on the main looper instead.
         if (Build.VERSION.SDK_INT >= 23) {
            PermissionRequests.Api23.request(this, permissions, 200);
         } else {
            new Handler(Looper.getMainLooper()).post(new PermissionResultTask(this, filtered));
         }
      } else {
         TextView loginError = (TextView)this.findViewById(R.id.loginError);
         loginError.setText("");
         Intent intent = new Intent(this, ScannerActivity.class);
         this.startActivity(intent);
      }
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Records the time before anything else, so even a swallowed touch updates getLastTouchTime.
      this.lastTouchTime = System.currentTimeMillis();
      // The inherited interceptInput can claim the event, and then nothing else sees it.
      if (this.interceptInput()) {
         return true;
      }

      ApiClientHolder holder = this.apiHolder;
      boolean woken;
      // Checks for SUSPEND and wakes the holder under the holder's lock, so the state can't change
      // in between. A touch that wakes a suspended holder is consumed and never reaches the views.
      synchronized (holder.lock) {
         if (ApiClientHolder.PlayerState.SUSPEND.equals(holder.state)) {
            holder.wake();
            woken = true;
         } else {
            woken = false;
         }
      }

      if (woken) {
         return true;
      }

      return super.dispatchTouchEvent(event);
   }

   @Override
   public final void onStart() {
      this.lastTouchTime = System.currentTimeMillis();
      super.onStart();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   @SuppressLint({"ClickableViewAccessibility"})
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Reads the requested channel from the launching intent. onNewIntent updates it for later
      // intents.
      this.channelId = this.getIntent().getIntExtra("channelId", 0);
      this.fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
      this.fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
      this.audioManager = (AudioManager)this.getApplicationContext().getSystemService("audio");
      this.setContentView(R.layout.activity_main);
      this.rootLayout = (ConstraintLayout)this.findViewById(R.id.mainRoot);
      // Registers this activity for global focus changes, so onGlobalFocusChanged can manage the
      // soft keyboard.
      this.findViewById(R.id.mainRoot).getViewTreeObserver().addOnGlobalFocusChangeListener(this);
      this.volumeBar = (ProgressBar)this.findViewById(R.id.volumeDisplay);
      this.logoContainer = (ConstraintLayout)this.findViewById(R.id.logoContainer);
      this.dateTimeContainer = (ConstraintLayout)this.findViewById(R.id.dateTimeContainer);
      this.videoContainer = (ConstraintLayout)this.findViewById(R.id.videoContainer);
      this.videoContainerSelector = (ConstraintLayout)this.findViewById(R.id.videoContainerSelector);
      this.videoFragmentContainer = (FrameLayout)this.findViewById(R.id.videoFragmentContainer);
      this.accountName = (TextView)this.findViewById(R.id.accountName);
      this.timeView = (TextView)this.findViewById(R.id.time);
      this.dateView = (TextView)this.findViewById(R.id.date);
      this.privacyPolicyContainer = (RelativeLayout)this.findViewById(R.id.privacyPolicyContainer);
      this.privacyPolicyView = (WebView)this.findViewById(R.id.privacyPolicyView);
      this.privacyPolicyButton = (TextView)this.findViewById(R.id.privacyPolicy);
      this.privacyPolicyButton.setOnTouchListener(new TouchDispatchListener(1, this));
      this.findViewById(R.id.privacyPolicyClose).setOnClickListener(new PrivacyCloseListener(this, 0));
      // Applies the orientation layout once at creation, because onConfigurationChanged handles
      // only later changes.
      this.updateLayoutForOrientation();
   }

   public void login(View view) {
      TextView usernameView = (TextView)this.findViewById(R.id.username);
      TextView passwordView = (TextView)this.findViewById(R.id.password);
      TextView loginError = (TextView)this.findViewById(R.id.loginError);
      // Does nothing unless all three views exist in the current layout. Otherwise it stores the
      // entered credentials for removeDevices and clears the old error before logging in.
      if (usernameView != null && passwordView != null && loginError != null) {
         this.username = usernameView.getText().toString();
         this.password = passwordView.getText().toString();
         loginError.setText("");
         this.apiHolder.login(this.username, this.password);
      }
   }

   public final void showVolumeBar() {
      // Reads the maximum and current volume of stream 3 (music), so the bar shows the change just
      // made. The bar fades in only if it is hidden. The 2000 ms hide timer then restarts, so
      // repeated presses keep it visible until 2 s after the last one.
      this.volumeBar.setMax(this.audioManager.getStreamMaxVolume(3));
      this.volumeBar.setProgress(this.audioManager.getStreamVolume(3));
      if (this.volumeBar.getVisibility() != 0) {
         this.volumeBar.startAnimation(this.fadeInAnimation);
         this.volumeBar.setVisibility(0);
      }

      this.mainHandler.removeCallbacks(this.hideVolumeRunnable);
      this.mainHandler.postDelayed(this.hideVolumeRunnable, 2000L);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Handles only activate's request code 200. A grant (0) runs activate again, which now finds
      // the permission and opens the scanner.
      if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == 0) {
         this.activate(null);
      }
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      this.lastTouchTime = System.currentTimeMillis();
      if (this.interceptInput()) {
         return true;
      }

      // Uses the same wake rule as for touches: a key that wakes a suspended holder does nothing
      // else.
      ApiClientHolder holder = this.apiHolder;
      AtomicReference<ApiClientHolder.PendingAction> lock = holder.lock;
      boolean woken;
      synchronized (lock) {
         if (ApiClientHolder.PlayerState.SUSPEND.equals(holder.state)) {
            holder.wake();
            woken = true;
         } else {
            woken = false;
         }
      }

      if (woken) {
         return true;
      }

      // Framed-mode handling and the first switch apply only to key-down events.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         if (!this.fullscreen.get()) {
            // Example: a matched LEFT at 0 ms and the next key at 1200 ms. Since 0 + 1000 < 1200,
            // progress resets and that key is compared with the first code.
            if (this.cheatTime > 0L && this.cheatTime + 1000L < System.currentTimeMillis()) {
               this.cheatTime = 0L;
               this.cheatIndex = 0;
            }

            // Hidden key sequence that opens the bitrate pane and enters fullscreen
            if (event.getKeyCode() == this.cheatKeyCodes[this.cheatIndex]) {
               // On the seventh match, progress resets and the bitrate pane is inflated unless it
               // already exists. The pane is added at index 1 of the fragment's root and shows the
               // player's current quality label. Fullscreen is then requested and the key is
               // consumed.
               int nextIndex = this.cheatIndex + 1;
               if (this.cheatKeyCodes.length == nextIndex) {
                  this.cheatTime = 0L;
                  this.cheatIndex = 0;
                  MainFragment fragment = (MainFragment)this.videoFragment;
                  if (fragment != null && fragment.bitratePane == null) {
                     RelativeLayout pane = fragment.bitratePane = (RelativeLayout)fragment.getLayoutInflater()
                           .inflate(R.layout.bitrate_pane, fragment.rootView, false);
                     fragment.rootView.addView(pane, 1);
                     (fragment.bitrateValue = (TextView)fragment.bitratePane.findViewById(R.id.bitratePaneResolutionValue))
                           .setText(fragment.player.qualityLabel);
                  }

                  this.enterFullscreen();
                  return true;
               }

               // A key that only advances the sequence still does its usual work below.
               this.cheatIndex = nextIndex;
               this.cheatTime = System.currentTimeMillis();
            } else {
               // A wrong key resets progress fully. It is not tried again as the first key of a
               // new sequence.
               this.cheatTime = 0L;
               this.cheatIndex = 0;
            }
         }

         switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
               // Select on the privacy button clears the web view, scrolls it to the top and
               // starts a background task. The key is consumed.
               if (this.privacyPolicyButton.isFocused()) {
                  this.privacyPolicyView.clearView();
                  this.privacyPolicyView.scrollTo(0, 0);
                  (new Thread(new ActivityTask(this, 0))).start();
                  return true;
               }

               if (this.hidePrivacyPolicy()) {
                  return true;
               }

               // Select on the framed video pane enters fullscreen only in the ACTIVE state and
               // when no transition is running.
               if (!this.fullscreen.get() && !this.transitioning && this.videoContainerSelector.isFocused() && this.playerState.equals(ApiClientHolder.PlayerState.ACTIVE)) {
                  this.enterFullscreen();
                  return true;
               }
               break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
               // Toggles mute (ADJUST_TOGGLE_MUTE, 101), which needs API 23. Below that, or if the
               // system throws SecurityException, the key goes on to default handling.
               if (this.audioManager != null && Build.VERSION.SDK_INT >= 23) {
                  try {
                     this.audioManager.adjustStreamVolume(3, 101, 0);
                     this.showVolumeBar();
                     return true;
                  } catch (SecurityException e) {
                  }
               }
               break;
            case KeyEvent.KEYCODE_VOLUME_UP:
               // Volume up and down change the music stream by one step with no system UI (flags
               // 0) and show the app's own bar. A SecurityException lets the key go on to default
               // handling.
               if (this.audioManager != null) {
                  try {
                     this.audioManager.adjustStreamVolume(3, 1, 0);
                     this.showVolumeBar();
                     return true;
                  } catch (SecurityException e) {
                  }
               }
               break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
               if (this.audioManager != null) {
                  try {
                     this.audioManager.adjustStreamVolume(3, -1, 0);
                     this.showVolumeBar();
                     return true;
                  } catch (SecurityException e) {
                  }
               }
               break;
            default:
               break;
         }
      }

      // Fullscreen handling covers both down and up events. It needs an attached fragment; without
      // one the event goes to the default dispatch.
      if (this.fullscreen.get()) {
         MainFragment fragment = (MainFragment)this.videoFragment;
         if (fragment != null) {
            int keyCode = event.getKeyCode();
            boolean usedKey;
            // Swallow fast repeats of the same key while panels are open
            if (event.getAction() == KeyEvent.ACTION_DOWN && fragment.lastKeyCode == keyCode && (keyCode < 7 || keyCode > 16)
                  && keyCode != 67 && keyCode != 23 && keyCode != 66 && keyCode != 24 && keyCode != 25
                  && fragment.lastKeyTime != 0L && new Date().getTime() - fragment.lastKeyTime < 300L
                  && (fragment.infoPane != null || fragment.trackPane != null || fragment.isControlsAllowed()) || event.getAction() == KeyEvent.ACTION_DOWN
                  && fragment.lastKeyCode == keyCode && keyCode != 23 && keyCode != 66 && keyCode != 24
                  && keyCode != 25 && fragment.lastKeyTime != 0L && new Date().getTime() - fragment.lastKeyTime < 100L
                  && (fragment.epgContainer.getVisibility() == 0 || fragment.trackPane != null)) {
               // The 300 ms window applies while the info or track pane exists or controls are
               // allowed. It skips digits (codes 7 to 16), DEL (67), center (23), enter (66) and
               // volume (24, 25). The 100 ms window applies while the EPG or track pane is
               // visible, and it skips only center, enter and volume. A swallowed key doesn't
               // refresh lastKeyTime, so repeats are timed from the last accepted key.
               usedKey = true;
            } else {
               // Key-up clears the repeat tracking, so the next press can't be filtered. Key-down
               // records its code and time for the next comparison.
               if (event.getAction() == KeyEvent.ACTION_UP) {
                  fragment.lastKeyCode = 0;
                  fragment.lastKeyTime = 0L;
               } else {
                  fragment.lastKeyCode = keyCode;
                  fragment.lastKeyTime = new Date().getTime();
               }

               usedKey = false;
               // Long presses and key-ups match no case here, and as usedKey stays false they go
               // to the default dispatch.
               if (!event.isLongPress() && event.getAction() == KeyEvent.ACTION_DOWN) {
                  switch (keyCode) {
                     case KeyEvent.KEYCODE_BACK:
                     case KeyEvent.KEYCODE_BUTTON_B: {
                        // Only the first down of a held back key acts. Repeats go to the default
                        // dispatch.
                        if (event.getRepeatCount() != 0) {
                           break;
                        }

                        View dialogView = fragment.dialogView;
                        // Back is handled in priority order. An open dialog comes first. While
                        // overlays are shown and the player isn't blocked, the order is info,
                        // details, channel list, popup, menu sub-screens, synopsis, EPG,
                        // recordings and then track pane. Otherwise back removes the bitrate pane,
                        // resumes live on pausable media, or leaves fullscreen.
                        if (dialogView != null && dialogView.getVisibility() == 0) {
                           fragment.closeDialog(false);
                        } else if (!fragment.areOverlaysHidden() && !fragment.player.isBlocked()) {
                           View infoPane = fragment.infoPane;
                           if (infoPane != null && infoPane.getVisibility() == 0) {
                              fragment.hideInfoPane(true);
                           } else {
                              View detailsPane = fragment.detailsPane;
                              if (detailsPane != null && detailsPane.getVisibility() == 0) {
                                 fragment.hideDetailsPane();
                              } else if (fragment.channelListPane.getVisibility() == 0) {
                                 // With the channel list open, back hides the list if something is
                                 // playing. Otherwise it calls onPlaybackPaused on the fragment's
                                 // host, and this class's version of that exits fullscreen.
                                 if (fragment.player.isPlaying()) {
                                    fragment.hideChannelList(false);
                                 } else {
                                    fragment.host.onPlaybackPaused();
                                 }
                              } else if (fragment.popupPane.getVisibility() == 0) {
                                 fragment.hidePopupPane();
                              } else {
                                 View menuPane = fragment.menuView;
                                 if (menuPane != null) {
                                    // Each menu sub-screen goes back by clicking its own back
                                    // button, so that button's handler runs. A pending password
                                    // prompt gets a posted task instead. With neither, the menu
                                    // closes.
                                    if (menuPane.findViewById(R.id.menuPaneViewMessage).getVisibility() == 0) {
                                       fragment.menuView.findViewById(R.id.messageBack).performClick();
                                    } else if (fragment.menuView.findViewById(R.id.menuPaneMyAccountChangePassword).getVisibility() == 0) {
                                       fragment.menuView.findViewById(R.id.menuButtonChangePasswordBack).performClick();
                                    } else if (fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility() == 0) {
                                       fragment.menuView.findViewById(R.id.menuButtonMyDevices).performClick();
                                    } else if (fragment.awaitingPassword) {
                                       fragment.handler.post(new MainScreenTask(fragment, 6));
                                    } else {
                                       fragment.hideMenu();
                                    }
                                 } else if (fragment.epgContainer.getVisibility() == 0) {
                                    ChannelGuideFragment guide = (ChannelGuideFragment)fragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                                    // An open synopsis closes first. Then the guide gets the first
                                    // chance to handle back, for its own inner navigation; the EPG
                                    // closes only if it declines.
                                    if (fragment.synopsisView.getVisibility() == 0) {
                                       fragment.setSynopsisVisible(false);
                                    } else if (guide == null || !guide.hideCategories()) {
                                       fragment.hideEpg(true);
                                    }
                                 } else if (fragment.recordingsView.getVisibility() == 0) {
                                    fragment.onRecordKey();
                                 } else {
                                    View trackPane = fragment.trackPane;
                                    if (trackPane == null || trackPane.getVisibility() != 0) {
                                       // Nothing is visible to close, so usedKey stays false and
                                       // back goes to the default dispatch.
                                       break;
                                    }

                                    fragment.hideTrackPane(true);
                                 }
                              }
                           }
                        } else {
                           RelativeLayout bitratePane = fragment.bitratePane;
                           if (bitratePane != null) {
                              fragment.rootView.removeView(bitratePane);
                              fragment.bitrateValue = null;
                              fragment.bitratePane = null;
                           } else if (fragment.player.isCurrentPlayable()) {
                              fragment.player.resumePrevious();
                           } else {
                              fragment.host.onPlaybackPaused();
                           }
                        }

                        usedKey = true;
                        break;
                     }
                     case KeyEvent.KEYCODE_0:
                        // Each digit passes its character to the fragment, whose return value says
                        // whether the key was used.
                        usedKey = fragment.onDigitKey('0');
                        break;
                     case KeyEvent.KEYCODE_1:
                        usedKey = fragment.onDigitKey('1');
                        break;
                     case KeyEvent.KEYCODE_2:
                        usedKey = fragment.onDigitKey('2');
                        break;
                     case KeyEvent.KEYCODE_3:
                        usedKey = fragment.onDigitKey('3');
                        break;
                     case KeyEvent.KEYCODE_4:
                        usedKey = fragment.onDigitKey('4');
                        break;
                     case KeyEvent.KEYCODE_5:
                        usedKey = fragment.onDigitKey('5');
                        break;
                     case KeyEvent.KEYCODE_6:
                        usedKey = fragment.onDigitKey('6');
                        break;
                     case KeyEvent.KEYCODE_7:
                        usedKey = fragment.onDigitKey('7');
                        break;
                     case KeyEvent.KEYCODE_8:
                        usedKey = fragment.onDigitKey('8');
                        break;
                     case KeyEvent.KEYCODE_9:
                        usedKey = fragment.onDigitKey('9');
                        break;
                     case KeyEvent.KEYCODE_DPAD_CENTER:
                     case KeyEvent.KEYCODE_ENTER:
                     case KeyEvent.KEYCODE_BUTTON_A:
                     case KeyEvent.KEYCODE_BUTTON_SELECT:
                     case KeyEvent.KEYCODE_NUMPAD_ENTER: {
                        // Select acts only on the first down and while the popup pane is hidden.
                        // An open dialog takes priority and is confirmed.
                        if (event.getRepeatCount() == 0 && fragment.popupPane.getVisibility() != 0) {
                           View dialogView = fragment.dialogView;
                           if (dialogView != null && dialogView.getVisibility() == 0) {
                              fragment.confirmDialog();
                              usedKey = true;
                              break;
                           }

                           // With the channel list open during Channel playback, select switches
                           // to the highlighted channel and unpins. If the highlighted channel is
                           // missing or already playing, the list closes instead.
                           if (fragment.channelListPane.getVisibility() == 0
                                 && fragment.player.currentItemRef.get() instanceof Channel) {
                              Channel channel = fragment.channelList.getChannel(fragment.selectedPosition);
                              if (channel != null && !channel.equals(fragment.player.getCurrentMedia())) {
                                 fragment.player.setCurrentMedia(channel);
                                 fragment.pinned = false;
                                 usedKey = true;
                                 break;
                              }

                              fragment.hideChannelList(false);
                              usedKey = true;
                              break;
                           }

                           // With no overlay visible, select brings up the controls.
                           if (fragment.areOverlaysHidden()) {
                              fragment.showControls(true);
                              usedKey = true;
                              break;
                           }
                        }
                        break;
                     }
                     case KeyEvent.KEYCODE_DEL:
                        // DEL edits the channel-number entry with '<', and only while a number is
                        // being typed.
                        if (fragment.numberInput != null) {
                           fragment.editNumber('<');
                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                     case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (event.getRepeatCount() == 0) {
                           // Play and pause toggle only for playable media. Otherwise a toast
                           // saying pause isn't available replaces any earlier one. Either way a
                           // first press is consumed.
                           if (fragment.player.isCurrentPlayable()) {
                              fragment.player.togglePlayPause();
                           } else {
                              Toast toast = fragment.toast;
                              if (toast != null) {
                                 toast.cancel();
                              }

                              (fragment.toast = Toast.makeText(fragment.getContext(), R.string.pause_not_available, 0)).show();
                           }

                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (event.getRepeatCount() == 0 && fragment.player.isCurrentPlayable()) {
                           MediaPlayer player = fragment.player;
                           // Stop calls r0(false) on the player's exoPlayer and seeks to position
                           // 0, but only while playing. A stop on playable media that isn't
                           // playing is still consumed with no effect.
                           if (player.isPlaying() && player.isCurrentPlayable()) {
                              player.exoPlayer.r0(false);
                              player.seekToPosition(0L);
                           }

                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_REWIND:
                     case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                     case KeyEvent.KEYCODE_BUTTON_L2:
                        // Seeks back or forward through the player. It needs playable media and
                        // the first down; otherwise the key goes to the default dispatch.
                        if (event.getRepeatCount() == 0 && fragment.player.isCurrentPlayable()) {
                           fragment.player.seekBackOneMinute();
                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                     case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                     case KeyEvent.KEYCODE_BUTTON_R2:
                        if (event.getRepeatCount() == 0 && fragment.player.isCurrentPlayable()) {
                           fragment.player.seekForwardOneMinute();
                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_PAGE_UP:
                     case KeyEvent.KEYCODE_CHANNEL_UP: {
                        // With the EPG open, channel up moves the guide's pager one page forward
                        // (+1) and channel down one page back (-1), with no animation. Without the
                        // EPG, and if controls are allowed, it zaps to the next or previous item
                        // and unpins.
                        if (fragment.epgContainer.getVisibility() == 0) {
                           ChannelGuideFragment guide = (ChannelGuideFragment)fragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                           if (guide != null) {
                              ViewPager2 pager = guide.channelPager;
                              pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                              usedKey = true;
                              break;
                           }
                        }

                        if (fragment.isControlsAllowed()) {
                           fragment.pinned = false;
                           fragment.player.playNext();
                           usedKey = true;
                        }
                        break;
                     }
                     case KeyEvent.KEYCODE_PAGE_DOWN:
                     case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                        if (fragment.epgContainer.getVisibility() == 0) {
                           ChannelGuideFragment guide = (ChannelGuideFragment)fragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                           if (guide != null) {
                              ViewPager2 pager = guide.channelPager;
                              pager.setCurrentItem(pager.getCurrentItem() - 1, false);
                              usedKey = true;
                              break;
                           }
                        }

                        if (fragment.isControlsAllowed()) {
                           fragment.pinned = false;
                           fragment.player.playPrevious();
                           usedKey = true;
                        }
                        break;
                     }
                     case KeyEvent.KEYCODE_MENU:
                     case KeyEvent.KEYCODE_BUTTON_START:
                        if (event.getRepeatCount() == 0) {
                           // Toggles the menu: shows it with no argument when absent, hides it
                           // when present.
                           if (fragment.menuView == null) {
                              fragment.showMenu(null);
                           } else {
                              fragment.hideMenu();
                           }

                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_GUIDE:
                     case KeyEvent.KEYCODE_PROG_GREEN:
                     case KeyEvent.KEYCODE_F2:
                     case KeyEvent.KEYCODE_F5:
                        if (event.getRepeatCount() == 0) {
                           // Toggles the EPG. Opening it needs controls to be allowed; closing it
                           // doesn't.
                           if (fragment.epgContainer.getVisibility() == 0) {
                              fragment.hideEpg(true);
                              usedKey = true;
                           } else if (fragment.isControlsAllowed()) {
                              fragment.showEpg();
                              usedKey = true;
                           }
                        }
                        break;
                     case 1184:
                     case KeyEvent.KEYCODE_PROG_YELLOW:
                     case KeyEvent.KEYCODE_F3:
                        // The yellow action runs on the first down, and only if controls are
                        // allowed.
                        if (event.getRepeatCount() == 0 && fragment.isControlsAllowed()) {
                           fragment.onYellowKey();
                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_INFO:
                     case KeyEvent.KEYCODE_PROG_RED:
                     case KeyEvent.KEYCODE_F1:
                        if (event.getRepeatCount() == 0) {
                           View infoPane = fragment.infoPane;
                           // Toggles the info pane. Opening needs controls to be allowed; closing
                           // doesn't.
                           if (infoPane != null && infoPane.getVisibility() == 0) {
                              fragment.hideInfoPane(true);
                              usedKey = true;
                           } else if (fragment.isControlsAllowed()) {
                              fragment.showInfo();
                              usedKey = true;
                           }
                        }
                        break;
                     case KeyEvent.KEYCODE_PROG_BLUE:
                     case KeyEvent.KEYCODE_F4:
                     case KeyEvent.KEYCODE_F6:
                        if (event.getRepeatCount() == 0 && fragment.isControlsAllowed()) {
                           fragment.onBlueKey();
                           usedKey = true;
                        }
                        break;
                     case KeyEvent.KEYCODE_DPAD_UP:
                        // D-pad keys go to the fragment, whose return value decides whether the
                        // default dispatch also runs.
                        usedKey = fragment.onUpKey();
                        break;
                     case KeyEvent.KEYCODE_DPAD_DOWN:
                        usedKey = fragment.onDownKey();
                        break;
                     case KeyEvent.KEYCODE_DPAD_LEFT:
                        usedKey = fragment.onLeftKey();
                        break;
                     case KeyEvent.KEYCODE_DPAD_RIGHT:
                        usedKey = fragment.onRightKey();
                        break;
                     case KeyEvent.KEYCODE_MEDIA_RECORD:
                        // Record acts only when the current item is a Channel.
                        if (event.getRepeatCount() == 0 && fragment.player.currentItemRef.get() instanceof Channel) {
                           fragment.onRecordKey();
                           usedKey = true;
                        }
                        break;
                     default:
                        break;
                  }
               }
            }

            // A fullscreen key that wasn't used still gets the default dispatch.
            return usedKey || super.dispatchKeyEvent(event);
         }
      }

      return super.dispatchKeyEvent(event);
   }

   /**
    * Removes the attached video fragment if it exists and isn't detached, clears the container's
    * views and resets the selector background that enterFullscreen set to black.
    */
   public final void removeVideoFragment() {
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Fragment fragment = (MainFragment)this.getSupportFragmentManager().findFragmentById(R.id.videoFragmentContainer);
      this.videoContainerSelector.setBackgroundColor(Color.TRANSPARENT);
      if (fragment != null && !fragment.isDetached()) {
         fragmentTransaction.remove(fragment);
      }

      this.videoFragmentContainer.removeAllViews();
      // commitAllowingStateLoss lets the removal commit even after the state has been saved,
      // though the change may then be lost if the activity is restored.
      fragmentTransaction.commitAllowingStateLoss();
   }
}
