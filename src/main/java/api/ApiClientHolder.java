package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.core.AppContext;
import base.BaseActivity;

/**
 * The device's session with the backend, and the start-screen state it puts the activity in. A
 * state change can wait in the activity's onStateChanged until the screen of the one before is
 * up, and that happens on the main thread; so states are changed only from the holder's own
 * thread and from request replies, never from the main thread. The main thread asks the holder's
 * thread for work through lock, which is also the monitor that thread waits on.
 */
public final class ApiClientHolder implements Runnable {
    /** A session nobody has touched for this long is suspended: 4 hours. */
    public static final long IDLE_TIMEOUT = 14400000L;

    /** TaskDispatcher kind 16 switches on the ordinals, so the order matters. */
    public enum PlayerState {
        /** Nothing known yet. */
        INITIAL,
        /** The saved session is being checked. */
        CONNECTING,
        /** The backend cannot be reached; tried again every 30 s. Fullscreen comes back with ACTIVE. */
        OFFLINE,
        /** No session: the login screen. */
        LOGIN,
        /** The account has all the devices it may have: the device-limit screen. */
        DEVICE_LIMIT,
        /** Logged in: the player screen. */
        ACTIVE,
        /** Logged in, loading the channel list. */
        LOADING,
        /** The backend no longer accepts this version of the app. */
        UPDATE_REQUIRED,
        /** Idle too long: the player is gone until a key or a touch. */
        SUSPEND
    }

    /** The interface modes of the settings. */
    public enum PlayerEvent {
        BASIC,
        ADVANCED
    }

    /** What the main thread asks the holder's thread to do. */
    public enum PendingAction {
        RESUME,
        SUSPEND
    }

    public final AppContext app;
    public final BaseActivity listener;
    /** The session is resumed first thing; input waits while an action is pending. */
    public final AtomicReference<PendingAction> lock = new AtomicReference<>(PendingAction.RESUME);
    public final Thread thread = new Thread(this);
    public volatile PlayerState state = PlayerState.INITIAL;
    public final String releaseId;
    public final int versionCode;
    public final String macAddress;
    public final String cpuSerialNumber = Build.SERIAL;
    public final String deviceBrand = Build.BRAND;
    public final String deviceModel = Build.MODEL;

    public ApiClientHolder(AppContext app, BaseActivity listener) {
        this.app = app;
        this.listener = listener;
        String releaseId = null;
        int versionCode = 0;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            releaseId = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.releaseId = releaseId;
        this.versionCode = versionCode;
        this.macAddress = findMacAddress();
        this.thread.setDaemon(true);
    }

    /** The first network interface's hardware address, as 00:11:22:33:44:55; "" when none is shown. */
    public static String findMacAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] a = network.getHardwareAddress();
                if (a != null && a.length == 6) {
                    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", a[0], a[1], a[2], a[3], a[4], a[5]);
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    /**
     * The holder's thread, until the activity is destroyed: it does what it is asked, and while
     * OFFLINE tries the session again every 30 s.
     */
    @Override
    public final void run() {
        while (!this.listener.isDestroyed()) {
            PendingAction action;
            synchronized (this.lock) {
                try {
                    if (this.lock.get() == null) {
                        this.lock.wait(30000L);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                action = this.lock.get();
            }
            if (action == PendingAction.SUSPEND) {
                this.setState(PlayerState.SUSPEND);
            } else if (action == PendingAction.RESUME || this.state == PlayerState.OFFLINE) {
                this.resume();
            }
            this.lock.compareAndSet(action, null);
        }
    }

    public final void post(PendingAction action) {
        synchronized (this.lock) {
            this.lock.set(action);
            this.lock.notifyAll();
        }
    }

    /** Leaves SUSPEND: the session is checked again and the player comes back. */
    public final void wake() {
        this.post(PendingAction.RESUME);
    }

    /** After a full reload of the channel list the player screen starts over with it. */
    public final void restart() {
        this.setState(PlayerState.ACTIVE);
    }

    public final void setState(PlayerState state) {
        this.state = state;
        this.listener.onStateChanged(state);
    }

    /** Checks the saved session with the backend; with none, the login screen. */
    public final void resume() {
        String token = this.app.preferenceStore.getString("Authentication", "token", null);
        if (token == null) {
            this.setState(PlayerState.LOGIN);
            return;
        }
        this.setState(PlayerState.CONNECTING);
        this.app.apiClient.token = token;
        new ApiCallback(this, 0).onResult(this.app.apiClient.newRequest("device_session_resume").execute());
    }

    public final void login(String username, String password) {
        ApiClient.Request request = this.app.apiClient.newRequest("login");
        request.putString("username", username);
        request.putString("password", password);
        request.putString("releaseId", this.releaseId);
        request.putInt(this.versionCode, "versionCode");
        request.putInt(Build.VERSION.SDK_INT, "apiLevel");
        request.putString("macAddress", this.macAddress);
        request.putString("cpuSerialNumber", this.cpuSerialNumber);
        request.putString("deviceBrand", this.deviceBrand);
        request.putString("deviceModel", this.deviceModel);
        request.send(new ApiCallback(this, 0));
    }

    /** The session is over: it is forgotten here too, and the login screen comes back. */
    public final void logout() {
        this.app.apiClient.token = null;
        this.app.preferenceStore.putString("Authentication", "token", null);
        this.listener.onLogout();
        this.setState(PlayerState.LOGIN);
    }

    /**
     * Ticks with the clock (ACTION_TIME_TICK, every minute) while the activity is started: it
     * updates the clock and suspends an ACTIVE session nobody has touched for IDLE_TIMEOUT. Every
     * state change disarms it, and the next tick arms it again, counting from then.
     */
    public static final class IdleWatcher extends BroadcastReceiver {
        public final ApiClientHolder holder;
        public boolean enabled;
        public long since;

        public IdleWatcher(ApiClientHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            ApiClientHolder holder = this.holder;
            holder.listener.updateClock();
            long now = System.currentTimeMillis();
            if (!this.enabled) {
                this.enabled = true;
                this.since = now;
            }
            if (holder.state == PlayerState.ACTIVE && now - Math.max(this.since, holder.listener.getLastTouchTime()) > IDLE_TIMEOUT) {
                holder.post(PendingAction.SUSPEND);
            }
        }
    }
}
