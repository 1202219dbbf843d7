package base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import api.ApiClientHolder;
import app.channel.ChannelLoader;
import app.core.AppContext;
import app.dispatch.TaskDispatcher;
import session.AccountSession;

/**
 * The activity the start screens and the player screen live in. It holds the session's state
 * holder and the services the screens share, and declares what the holder and the screens tell
 * it. videoFragment is the player screen while its view exists, else null.
 */
public abstract class BaseActivity extends FragmentActivity {
    public Fragment videoFragment;
    public ApiClientHolder apiHolder;
    public ApiClientHolder.IdleWatcher idleWatcher;
    public AccountSession session;
    public ChannelLoader channels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext app = (AppContext) this.getApplication();
        this.session = app.accountSession;
        this.channels = app.channelLoader;
        this.apiHolder = new ApiClientHolder(app, this);
        this.idleWatcher = new ApiClientHolder.IdleWatcher(this.apiHolder);
        app.apiHolder = this.apiHolder;
        this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View view, Bundle savedInstanceState) {
                BaseActivity.this.videoFragment = fragment;
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fragmentManager, Fragment fragment) {
                if (BaseActivity.this.videoFragment == fragment) {
                    BaseActivity.this.videoFragment = null;
                }
            }
        }, false);
        // Its first work is to resume the saved session; the state it sets is applied once
        // onCreate has returned. It starts once the stored preferences are loaded (or moved over
        // from the old preference files), since the session token is one of them.
        new Thread(new TaskDispatcher(app.preferenceStore, 1, (Runnable) this.apiHolder.thread::start)).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.registerReceiver(this.idleWatcher, new IntentFilter(Intent.ACTION_TIME_TICK));
        this.updateClock();
    }

    @Override
    public void onStop() {
        this.unregisterReceiver(this.idleWatcher);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.apiHolder.thread.interrupt();
        AppContext app = (AppContext) this.getApplication();
        if (app.apiHolder == this.apiHolder) {
            app.apiHolder = null;
        }
    }

    /** Input waits while the state holder has work pending (a resume or a suspend). */
    public final boolean interceptInput() {
        return this.apiHolder.lock.get() != null;
    }

    /** A password change's result: 400, 300, 200 or 0. */
    public abstract void onPasswordChangeResult(int result);

    public abstract void onStateChanged(ApiClientHolder.PlayerState state);

    /** The messages were reloaded. */
    public abstract void onMessagesReloaded();

    public abstract void onLogout();

    /** The activation code shown for a new device was used. */
    public abstract void onActivationCodeUsed(String code);

    /** The activation code shown for a new device expired. */
    public abstract void onActivationCodeExpired(String code);

    public abstract void onSubtitlesChanged();

    /** An activation code to show as a QR code for a new device. */
    public abstract void onActivationCode(String code);

    /** A message for the new-device pane, as a string resource. */
    public abstract void onNewDeviceMessage(int message);

    /** The account's devices, when a login is over the device limit. */
    public abstract void onDevicesLoaded(ArrayList devices);

    /** The login was refused. */
    public abstract void onLoginRefused();

    public abstract void onBufferingStarted();

    /** The channel list's loading progress: done of total. */
    public abstract void onChannelLoadProgress(int done, int total);

    public abstract void onBufferingEnded();

    public abstract void onPlaybackPaused();

    public abstract void onPlaybackResumed();

    public abstract void onAudioChanged();

    public abstract void onQualityChanged();

    public abstract void onPlayerError();

    public abstract void onPlaybackStopped();

    /** Login (with the account's name) or logout, for the greeting and the menu. */
    public abstract void onAccountChanged(String name, boolean loggedIn);

    /** The interface mode changed. */
    public abstract void onInterfaceModeChanged(ApiClientHolder.PlayerEvent mode);

    public abstract ApiClientHolder.PlayerState getPlayerState();

    public abstract long getLastTouchTime();

    public abstract ConstraintLayout getRootLayout();

    public abstract int getChannelId();

    public abstract void updateClock();

    public abstract void activate(View view);
}
