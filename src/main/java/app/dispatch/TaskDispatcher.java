/*
 * Packs a target object, a kind number and a payload into one Runnable so callers can post varied
 * work to a thread or handler without a separate class for each job. run() switches on kind, casts
 * target and payload to the types that branch expects, and calls into that target: preference
 * cache loading and migration, reminder display, channel events, playback progress, channel grid
 * and list updates, main-screen menu panes, activity state changes and several player callbacks.
 * The object holds no state beyond its three final fields, so one instance may be run more than
 * once. A kind whose target or payload does not have the types its branch casts to fails with a
 * ClassCastException when run.
 */
package app.dispatch;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import app.channel.CacheTask;
import app.channel.ChannelLoader;
import app.channel.ChannelService;
import app.channel.MessageLoader;
import app.channel.PreferenceStore;
import app.channel.ReminderScheduler;
import app.program.Event;
import adapters.CategoryAdapter;
import adapters.ChannelGridPage;
import adapters.ChannelListAdapter;
import home.ActivityTask;
import home.VolumeHideTask;
import app.model.CacheEntry;
import model.Channel;
import model.ChannelGroup;
import app.model.EpgEntry;
import app.model.Message;
import app.qr.QrEncoder;
import app.source.ChannelSource;
import api.ApiClientHolder;
import app.tasks.Task;
import app.tv.screens.ChannelGuideFragment;
import app.tv.screens.MainFragment;
import app.tv.screens.PasswordEntryRunnable;
import app.view.ViewAction;

import b5.i0_2;

import br.com.maxvibe.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.oletv.MainActivity;

import com.google.android.exoplayer2.decoder.DecoderCounters;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances are built by callers that pick the kind number, so each number used elsewhere must
 * match the branch below that expects those target and payload types.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run(); numbers 0 to 25 have their own branches and any other value
     * falls through to the surface-swap default.
     */
    public final int kind;
    /**
     * Object acted on; its type depends on kind and is checked only by the cast in that branch.
     */
    public final Object target;
    /**
     * Argument for the branch, such as a list, an entry, a string or a callback, cast by the
     * branch; some branches accept a null payload.
     */
    public final Object payload;

    @Override // java.lang.Runnable
    public final void run() {
        // Every branch returns on its own, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                TaskRunner.CompletionTask completionTask = (TaskRunner.CompletionTask) this.target;
                Runnable runnable = (Runnable) this.payload;
                // The finally block makes finish() run whether the wrapped runnable returns or
                // throws, so the completion task is always marked done.
                try {
                    runnable.run();
                    return;
                } finally {
                    completionTask.finish();
                }
            case 1:
                PreferenceStore preferenceStore = (PreferenceStore) this.target;
                Runnable runnable2 = (Runnable) this.payload;
                // Reads every persisted entry; a non-empty result means the store is already
                // filled and only the in-memory cache needs building.
                List loadAll = preferenceStore.store.loadAll();
                if (loadAll.size() > 0) {
                    // Locks the shared cache map while filling it, as other threads may read it at
                    // the same time.
                    synchronized (preferenceStore.cacheByKey) {
                        Iterator it = loadAll.iterator();
                        while (it.hasNext()) {
                            CacheEntry entry = (CacheEntry) it.next();
                            // Groups entries by store name and then by key; a TreeMap keeps each
                            // store's keys sorted, and a later entry with the same key replaces
                            // the earlier one.
                            Map<String, CacheEntry> map = preferenceStore.cacheByKey.get(entry.store);
                            if (map == null) {
                                map = new TreeMap<String, CacheEntry>();
                                preferenceStore.cacheByKey.put(entry.store, map);
                            }
                            map.put(entry.key, entry);
                        }
                    }
                } else {
                    // Moves the values of the old preference files into the store, then clears the files
                    String[] prefsNames = {"Authentication", "ParentalControl", "MessageLoader", "ChannelLoader", "Setup"};
                    // The bound 5 is the length of prefsNames, so each named file is checked once.
                    for (int i = 0; i < 5; i++) {
                        String prefsName = prefsNames[i];
                        SharedPreferences sharedPreferences = preferenceStore.context.getSharedPreferences(prefsName, 0);
                        for (Map.Entry<String, ?> prefEntry : sharedPreferences.getAll().entrySet()) {
                            String key = prefEntry.getKey();
                            // Each preference becomes an entry named by its file and key, matching
                            // the store-then-key grouping used when loading.
                            CacheEntry cacheEntry = new CacheEntry(prefsName, key);
                            // Boolean, Float, Integer and Long values are turned into strings with
                            // toString, for example true becomes "true" and 3 becomes "3"; a value
                            // of any other type leaves the entry's value unset but the entry is
                            // still cached and persisted.
                            if (prefEntry.getValue() instanceof Boolean) {
                                cacheEntry.value = Boolean.toString(((Boolean) prefEntry.getValue()).booleanValue());
                            } else if (prefEntry.getValue() instanceof Float) {
                                cacheEntry.value = Float.toString(((Float) prefEntry.getValue()).floatValue());
                            } else if (prefEntry.getValue() instanceof Integer) {
                                cacheEntry.value = Integer.toString(((Integer) prefEntry.getValue()).intValue());
                            } else if (prefEntry.getValue() instanceof Long) {
                                cacheEntry.value = Long.toString(((Long) prefEntry.getValue()).longValue());
                            } else if (prefEntry.getValue() instanceof String) {
                                cacheEntry.setValue((String) prefEntry.getValue());
                            }
                            // The lock is taken once per preference, so readers on other threads
                            // can run between entries while the migration goes on.
                            synchronized (preferenceStore.cacheByKey) {
                                Map<String, CacheEntry> map2 = preferenceStore.cacheByKey.get(prefsName);
                                if (map2 == null) {
                                    map2 = new TreeMap<String, CacheEntry>();
                                    preferenceStore.cacheByKey.put(prefsName, map2);
                                }
                                map2.put(key, cacheEntry);
                            }
                            // Each entry is written to the store as it is made, so the next start
                            // finds a non-empty store and takes the loading branch instead.
                            preferenceStore.store.persist(cacheEntry);
                        }
                        // apply() writes the cleared file in the background; clearing only after
                        // all keys of the file are copied keeps them from being lost partway.
                        sharedPreferences.edit().clear().apply();
                    }
                }
                // The optional callback runs on this same thread after either path, so it sees a
                // filled cache; a null payload just skips it.
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
            case 2:
                PreferenceStore preferenceStore2 = (PreferenceStore) this.target;
                CacheEntry entry3 = (CacheEntry) this.payload;
                // Hands the write to the database executor instead of doing it here, so the
                // caller's thread is not held up by storage work.
                preferenceStore2.database.execute(new CacheTask(preferenceStore2, entry3, 1));
                return;
            case 3:
                ReminderScheduler.ReminderThread reminderThread = (ReminderScheduler.ReminderThread) this.target;
                EpgEntry entry4 = (EpgEntry) this.payload;
                ReminderScheduler reminderScheduler = reminderThread.scheduler;
                // Shows the reminder for the given programme entry through the scheduler's
                // context.
                reminderScheduler.context.showReminder(entry4);
                return;
            case 4:
                ChannelService channelService = (ChannelService) this.target;
                Event channelEvent = (Event) this.payload;
                // Passes the event straight to the service's manager.
                channelService.manager.handleEvent(channelEvent);
                return;
            case 5:
                MediaPlayer mediaPlayer = (MediaPlayer) this.target;
                ChannelSource channelSource2 = (ChannelSource) this.payload;
                // Progress is sent only when a UI callback is set and the source reports ready, so
                // a finished or detached source sends no update.
                if (mediaPlayer.uiCallback != null && channelSource2.isReady()) {
                    mediaPlayer.uiCallback.updateProgress(mediaPlayer.getProgress(), mediaPlayer.formatPosition(), mediaPlayer.formatDuration());
                    return;
                }
                return;
            case 6:
                CategoryAdapter categoryAdapter = (CategoryAdapter) this.target;
                // Replaces the whole item list before refresh(), so the adapter redraws from the
                // new list only.
                categoryAdapter.items = (List) this.payload;
                categoryAdapter.refresh();
                return;
            case 7:
                ((ChannelGridPage) this.target).setChannels((List) this.payload);
                return;
            case 8:
                ChannelGridPage channelGridPage = (ChannelGridPage) this.target;
                Channel channel3 = (Channel) this.payload;
                // On the favourites page a changed favourite can add or remove a tile, so the page
                // is rebuilt from all loaded channels and an update is posted after 200 ms.
                if (channelGridPage.category.equals("FAVORITES")) {
                    ChannelLoader channelLoader = channelGridPage.fragment.host.app.channelLoader;
                    channelGridPage.setChannels(new ArrayList(channelLoader.channelsByName.values()));
                    channelGridPage.handler.postDelayed(new ViewAction(10, channelGridPage), 200L);
                    return;
                }
                // Other pages keep their layout; only the row for the pager's current page is
                // looked up, and nothing is done if that page has no row.
                ChannelGridPage.RowHolder channelRow = channelGridPage.holders.get(channelGridPage.pager.getCurrentItem());
                if (channelRow != null) {
                    // A row holds six tiles, the same six used to size pages in the list adapter;
                    // each tile's tag carries its channel, and only a matching tile has its
                    // favourite icon set to visible (0) or gone (8).
                    for (int i = 0; i < 6; i++) {
                        RelativeLayout relativeLayout = (RelativeLayout) channelRow.container.getChildAt(i);
                        if (channel3.equals(((ChannelGridPage.ChannelTag) relativeLayout.getTag()).channel)) {
                            relativeLayout.findViewById(R.id.itemEpgChannelFavoriteIcon).setVisibility(channel3.favorite ? 0 : 8);
                        }
                    }
                    return;
                }
                return;
            case 9:
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) this.target;
                List channelList = (List) this.payload;
                ArrayList channels = channelListAdapter.channels;
                // The shared list is cleared and refilled in place, so other holders of that list
                // see the new contents.
                channels.clear();
                channels.addAll(channelList);
                // Six channels per page, rounded up and never below one; for example 13 channels
                // give ceil(13/6.0) = 3 pages and an empty list gives max(0, 1) = 1.
                channelListAdapter.pageCount = Math.max((int) Math.ceil(channels.size() / 6.0d), 1);
                channelListAdapter.refresh();
                return;
            case 10:
                ChannelGuideFragment channelGuideFragment = (ChannelGuideFragment) this.target;
                List groups = (List) this.payload;
                // Skips the work if the fragment was destroyed or lost its host before this ran,
                // since its views may no longer be attached.
                if (!channelGuideFragment.destroyed && channelGuideFragment.host != null) {
                    channelGuideFragment.categoryList.removeAllViews();
                    // The weight sum is the group count plus the three fixed categories added
                    // next; for example 4 groups give a sum of 7.
                    channelGuideFragment.categoryList.setWeightSum(groups.size() + 3);
                    // Only the first fixed entry gets the first-category id and only the final
                    // group gets the last-category id, so focus can stop at both ends; with no
                    // groups no entry gets the last id.
                    channelGuideFragment.addCategory(R.id.channelCategoryFirst, R.drawable.icon_radio, "RADIO");
                    channelGuideFragment.addCategory(-1, R.drawable.icon_channel_grid, "ALL_CHANNELS");
                    channelGuideFragment.addCategory(-1, R.drawable.icon_favorites, "FAVORITES");
                    int i = 0;
                    while (i < groups.size()) {
                        String groupName = ((ChannelGroup) groups.get(i)).name;
                        channelGuideFragment.addCategory(i == groups.size() - 1 ? R.id.channelCategoryLast : -1, 0, groupName);
                        i++;
                    }
                    return;
                }
                return;
            case 11:
                MainFragment mainFragment = (MainFragment) this.target;
                Boolean showMessage = (Boolean) this.payload;
                // Does nothing if the fragment is not ready.
                if (mainFragment.isReady()) {
                    String audioLabel = mainFragment.player.getAudioLabel();
                    mainFragment.audioLabelView.setText(audioLabel);
                    if (showMessage.booleanValue()) {
                        // With showMessage true, builds a message from the localised audio string
                        // and the label, for example "Audio: Stereo".
                        mainFragment.showMessage(String.format("%s: %s", mainFragment.getHostActivity().getString(R.string.audio), audioLabel));
                        return;
                    }
                    return;
                }
                return;
            case 12:
                MainFragment mainFragment2 = (MainFragment) this.target;
                ChannelSource channelSource3 = (ChannelSource) this.payload;
                // Sets the given source as the player's current media.
                mainFragment2.player.setCurrentMedia(channelSource3);
                return;
            case 13:
                MainFragment mainFragment3 = (MainFragment) this.target;
                String activationCode = (String) this.payload;
                // The menu view can be null when the menu was not built, and then the code is
                // skipped.
                View view = mainFragment3.menuView;
                if (view != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.deviceActivationCode);
                    // The bitmap is always 200 by 200; each module of the encoded matrix fills one
                    // pixel, black when set and white otherwise.
                    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    try {
                        BitMatrix matrix = QrEncoder.encode(activationCode);
                        for (int x = 0; x < matrix.getWidth(); x++) {
                            for (int y = 0; y < matrix.getHeight(); y++) {
                                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }
                    } catch (WriterException unused) {
                    }
                    // Storing the code as the tag lets other code read back which code the image
                    // shows.
                    imageView.setTag(activationCode);
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
            case 14:
                MainFragment mainFragment4 = (MainFragment) this.target;
                Message message = (Message) this.payload;
                View view2 = mainFragment4.menuView;
                // Acts only if the message pane is visible and its tag is this very message object
                // (compared by reference), so a pane showing another message is left alone.
                if (view2 != null && view2.findViewById(R.id.menuPaneViewMessage).getVisibility() == 0 && mainFragment4.menuView.findViewById(R.id.menuPaneViewMessage).getTag() == message) {
                    MessageLoader messageLoader = mainFragment4.app.messageLoader;
                    // The message loader work runs on a new thread so it stays off the calling
                    // thread.
                    new Thread(new Task(messageLoader, 6, message)).start();
                    return;
                }
                return;
            case 15:
                MainFragment mainFragment5 = (MainFragment) this.target;
                List list = (List) this.payload;
                // The last-watched row is shown only when the list is non-empty and the store's
                // mode is ADVANCED; in any other case it is hidden.
                if (list.size() > 0 && mainFragment5.app.preferenceStore.mode == ApiClientHolder.PlayerEvent.ADVANCED) {
                    mainFragment5.channelPane.findViewById(R.id.channelLastWatchedContainer).setVisibility(0);
                    if (mainFragment5.buttonsPane.getVisibility() == 0) {
                        // When the buttons pane is visible, a follow-up step is posted after 200
                        // ms so it runs after the row has been shown.
                        mainFragment5.handler.postDelayed(new PasswordEntryRunnable(mainFragment5, 6), 200L);
                        return;
                    }
                    return;
                }
                mainFragment5.channelPane.findViewById(R.id.channelLastWatchedContainer).setVisibility(8);
                if (mainFragment5.buttonsPane.getVisibility() == 0) {
                    // With the row hidden, focus moves to the back button if the buttons pane is
                    // visible.
                    mainFragment5.buttonsPane.findViewById(R.id.buttonsPaneBack).requestFocus();
                    return;
                }
                return;
            case 16:
                MainActivity mainActivity = (MainActivity) this.target;
                ApiClientHolder.PlayerState playerState = (ApiClientHolder.PlayerState) this.payload;
                // Without a root layout there are no views to update yet, so the state is not
                // stored either.
                if (mainActivity.rootLayout == null) {
                    return;
                }
                // The flag value depends on the platform level: API 19 or later uses the first
                // value, older ones the second.
                int uiFlags = Build.VERSION.SDK_INT >= 19 ? 7943 : 1799;
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
                mainActivity.playerState = playerState;
                // The idle watcher is turned off on every state change before the branch for the
                // new state runs.
                mainActivity.idleWatcher.enabled = false;
                mainActivity.updateLayoutForOrientation();
                // Branches by the enum's ordinal, so reordering the PlayerState constants changes
                // which branch each state takes.
                switch (playerState.ordinal()) {
                    case 0:
                        mainActivity.showLogoAndDate();
                        mainActivity.showWelcome();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new ActivityTask(mainActivity, 1));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 1:
                        mainActivity.showLogoAndDate();
                        mainActivity.showWelcome();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new VolumeHideTask(mainActivity, 1));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 2:
                        mainActivity.showLogoAndDate();
                        // This state records whether the window is fullscreen in active, so a
                        // later ordinal 5 branch can restore it.
                        mainActivity.active = mainActivity.fullscreen.get();
                        mainActivity.exitFullscreen(new ActivityTask(mainActivity, 2));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 3:
                        mainActivity.showLogoAndDate();
                        mainActivity.showWelcome();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new VolumeHideTask(mainActivity, 2));
                        // Only this state makes the privacy button focusable, with up-navigation
                        // going to the login button.
                        mainActivity.privacyPolicyButton.setNextFocusUpId(R.id.buttonLogin);
                        mainActivity.privacyPolicyButton.setFocusable(true);
                        return;
                    case 4:
                        mainActivity.showLogoAndDate();
                        mainActivity.showWelcome();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new ActivityTask(mainActivity, 3));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 5:
                        mainActivity.showLogoAndDate();
                        // Replaces whatever is in the video container with a new MainFragment made
                        // by the manager's fragment factory.
                        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        mainActivity.videoContainerSelector.setBackgroundResource(R.drawable.background_normal);
                        mainActivity.videoContainerSelector.requestFocus();
                        mainActivity.videoFragmentContainer.removeAllViews();
                        FragmentFactory fragmentFactory = supportFragmentManager.getFragmentFactory();
                        transaction.replace(R.id.videoFragmentContainer, fragmentFactory.instantiate(mainActivity.getClassLoader(), MainFragment.class.getName()), null);
                        // commitAllowingStateLoss lets the swap go ahead even after the activity's
                        // state was saved, where commit() would throw.
                        transaction.commitAllowingStateLoss();
                        // Re-enters fullscreen only if active was set by a prior state, then
                        // resets the flag so it is used once.
                        if (mainActivity.active) {
                            mainActivity.enterFullscreen();
                        }
                        mainActivity.active = false;
                        // Releases the transition lock after the new fragment is committed, so
                        // work waiting on it can continue.
                        mainActivity.transitionLock.release();
                        mainActivity.privacyPolicyButton.setFocusable(true);
                        return;
                    case 6:
                        mainActivity.showLogoAndDate();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new VolumeHideTask(mainActivity, 3));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 7:
                        mainActivity.showLogoAndDate();
                        mainActivity.showWelcome();
                        mainActivity.active = false;
                        mainActivity.exitFullscreen(new ActivityTask(mainActivity, 4));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    case 8:
                        // This state hides the logo and date with visibility 4 (invisible) instead
                        // of showing them, and leaves active unchanged.
                        mainActivity.findViewById(R.id.logoContainer).setVisibility(4);
                        mainActivity.findViewById(R.id.dateTimeContainer).setVisibility(4);
                        mainActivity.showWelcome();
                        mainActivity.exitFullscreen(new VolumeHideTask(mainActivity, 4));
                        mainActivity.privacyPolicyButton.setFocusable(false);
                        return;
                    default:
                        return;
                }
            case 17:
                MainActivity mainActivity2 = (MainActivity) this.target;
                String html = (String) this.payload;
                // Hides the video and the privacy button before showing the privacy view, so only
                // the loaded HTML stays visible.
                mainActivity2.videoContainer.setVisibility(8);
                mainActivity2.privacyPolicyButton.setVisibility(8);
                // The payload string is loaded as HTML with UTF-8 encoding, then the view takes
                // focus.
                mainActivity2.privacyPolicyView.loadData(html, "text/html", "utf-8");
                mainActivity2.privacyPolicyContainer.setVisibility(0);
                mainActivity2.privacyPolicyView.requestFocus();
                return;
            case 18:
                e3.k_2.a_2 callbacks = (e3.k_2.a_2) this.target;
                String name = (String) this.payload;
                // getClass() here and in the branches below makes a null target fail at once with
                // a NullPointerException.
                callbacks.getClass();
                int ignored = i0_2.a;
                callbacks.b.y(name);
                return;
            case 19:
                e3.k_2.a_2 callbacks2 = (e3.k_2.a_2) this.target;
                DecoderCounters result = (DecoderCounters) this.payload;
                callbacks2.getClass();
                int ignored2 = i0_2.a;
                callbacks2.b.f(result);
                return;
            case 20:
                e3.k_2.a_2 callbacks3 = (e3.k_2.a_2) this.target;
                Exception result2 = (Exception) this.payload;
                callbacks3.getClass();
                int ignored3 = i0_2.a;
                callbacks3.b.h(result2);
                return;
            case 21:
                m4.b_2.b_3 uriLoader = (m4.b_2.b_3) this.target;
                Uri uri2 = (Uri) this.payload;
                // Clears the flag before handing the URI on.
                uriLoader.l = false;
                uriLoader.c(uri2);
                return;
            case 22:
                b5.w_2 resultHolder = (b5.w_2) this.target;
                ((b5.w_2.a_2) this.payload).a(resultHolder.c());
                return;
            case 23:
                c5.o_2.a_2 loadTask = (c5.o_2.a_2) this.target;
                DecoderCounters request = (DecoderCounters) this.payload;
                loadTask.getClass();
                // Takes and releases the payload's lock before handing it on
                synchronized (request) {
                }
                // The payload is passed on only after the lock was taken and released.
                c5.o_2 sourceLoader = loadTask.b;
                int ignored4 = i0_2.a;
                sourceLoader.i(request);
                return;
            case 24:
                c5.o_2.a_2 loadTask2 = (c5.o_2.a_2) this.target;
                String name2 = (String) this.payload;
                loadTask2.getClass();
                int ignored5 = i0_2.a;
                loadTask2.b.l(name2);
                return;
            case 25:
                c5.o_2.a_2 loadTask3 = (c5.o_2.a_2) this.target;
                Exception error = (Exception) this.payload;
                loadTask3.getClass();
                int ignored6 = i0_2.a;
                loadTask3.b.j(error);
                return;
            default:
                // Swaps the output surface: the old texture and surface are saved, then a new
                // surface is made from the given texture.
                d5.j_2 surfaceController = (d5.j_2) this.target;
                SurfaceTexture newTexture = (SurfaceTexture) this.payload;
                SurfaceTexture surfaceTexture = surfaceController.j;
                Surface surface = surfaceController.k;
                Surface surface2 = new Surface(newTexture);
                // The new pair is stored before listeners are told, so code they call reads the
                // new values.
                surfaceController.j = newTexture;
                surfaceController.k = surface2;
                // Each listener gets the new surface before the old objects are released, so none
                // is left with nothing to draw on.
                for (d5.j_2.b_2 surfaceListener : surfaceController.d) {
                    surfaceListener.n(surface2);
                }
                // The saved old texture and surface are released only if there was one; on the
                // first swap both are null and nothing is released.
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
        }
    }

    /**
     * The target comes first and the kind second, unlike the field order, so callers must pass
     * them in this order.
     */
    public TaskDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
