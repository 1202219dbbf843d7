/*
 * Builds the player screen's views in onCreateView, wires their listeners, creates the MediaPlayer
 * on the PlayerView and posts the start of the first channel; onDestroyView removes the loader
 * listener, empties the handler and releases the players. View changes run on the main-looper
 * handler: the UiCallback overrides post their work, and each timed step (controls 5 s, popup 3 s,
 * typed number 2 s, blocked-PIN countdown 1 s) is a kept runnable that is removed before it is
 * posted again. Which overlays are open is held in nullable fields (menuView, pinEntryView,
 * parentalControlView, infoPane, trackPane), where null means closed, and in the visibility of the
 * other panes. The key methods read this state to decide which overlay a key acts on. PIN digits
 * collect in pinBuffer, and the fourth digit hands the check to PasswordEntryRunnable 2.
 */
package app.tv.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.CategoryAdapter;
import adapters.ChannelGuideLoader;
import adapters.DeviceAdapter;
import adapters.GridListAdapter;
import adapters.MessageGridAdapter;
import app.PlayerFragment;
import app.channel.ChannelLoader;
import app.channel.ItemComparator;
import app.channel.ReminderScheduler;
import app.core.AppComponent;
import app.core.AppContext;
import app.dispatch.TaskDispatcher;
import app.program.MediaItem;
import app.source.ChannelSource;
import br.com.maxvibe.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.oletv.MainActivity;
import model.Channel;
import model.ChannelGroup;
import r1.TrackMenu;
import model.DeviceInfo;
import session.AccountSession;

/**
 * The player screen: the video, its panes (buttons, channel list, info, details, tracks, guide,
 * synopsis, recordings, dialog, popup), the menu and the parental PIN entry. It is the
 * MediaPlayer's UiCallback; the callbacks may come from other threads and post to handler.
 */
public final class MainFragment extends PlayerFragment {
    /** The keys of the PIN keypad; each view's tag is its digit, "<" for back. */
    public static final int[] PIN_KEYS = {R.id.parentalControlNumber0, R.id.parentalControlNumber1, R.id.parentalControlNumber2, R.id.parentalControlNumber3, R.id.parentalControlNumber4, R.id.parentalControlNumber5, R.id.parentalControlNumber6, R.id.parentalControlNumber7, R.id.parentalControlNumber8, R.id.parentalControlNumber9, R.id.parentalControlNumberBack};
    /** The menu's buttons and, at the same index, the pane each one shows. */
    public static final int[] MENU_BUTTONS = {R.id.menuButtonParentalControl, R.id.menuButtonMessages, R.id.menuButtonMyDevices, R.id.menuButtonMyAccount, R.id.menuButtonAudio};
    /**
     * Must keep the order and length of MENU_BUTTONS: selectMenuPane pairs the two arrays by
     * index, so a button added to one array only would show the wrong pane or index past the end
     * of this one.
     */
    public static final int[] MENU_PANES = {R.id.menuPaneParentalControl, R.id.menuPaneMessages, R.id.menuPaneMyDevices, R.id.menuPaneMyAccount, R.id.menuPaneAudio};

    /**
     * Bound to the main looper in onCreateView. Posted tasks and delayed hides go through it, and
     * onDestroyView drops all of them in one call.
     */
    public Handler handler;
    public ViewGroup rootView;
    /** The menu overlay, null while the menu is closed. */
    public View menuView;
    /**
     * Read by onPlaybackEnded: while it is false, the end of an on-demand item leaves the player
     * where it is.
     */
    public boolean autoResume = true;
    public CategoryAdapter categoryAdapter;
    public ViewGroup categoryList;
    public GridListAdapter gridAdapter;
    public ViewGroup gridList;
    /** The channels of the channel list pane; selectedPosition is the highlighted one. */
    public final GridListAdapter channelList = new GridListAdapter();
    public ListView channelListView;
    public int selectedPosition;
    /**
     * Set by SeekListener when a drag of the progress bar starts and cleared when it is let go.
     */
    public boolean seeking;
    public View progressPanel;
    public View synopsisView;
    /** Had the focus when the synopsis opened; it gets it back when the synopsis closes. */
    public View synopsisOpener;
    public ReminderScheduler reminderScheduler;
    public boolean buffering;
    public TextView mediaMessage;
    public View loadingView;
    public Toast toast;
    public String newPassword;
    /**
     * Holds at most four typed PIN digits. pinKey keeps that cap, and showPinDigits draws each
     * digit as an asterisk.
     */
    public final StringBuilder pinBuffer = new StringBuilder();
    public boolean checkPin;
    /**
     * The callback is shared by the menu's PIN entry and the restricted-channel overlay. Closing
     * either view clears it, whichever view set it last.
     */
    public Runnable onPinAccepted;
    public TextView pinDigit1;
    public TextView pinDigit2;
    public TextView pinDigit3;
    public TextView pinDigit4;
    public TextView blockedMessage;
    /**
     * A single fixed instance, so that refreshBlockedMessage can remove its own pending run before
     * it posts the next one.
     */
    public final Runnable refreshParentalRunnable = this::refreshBlockedMessage;
    public View recordingsView;
    /** The PIN overlay of a restricted channel. */
    public ViewGroup parentalControlView;
    /** The PIN entry of the menu's parental control. */
    public ViewGroup pinEntryView;
    public final KeypadController keypadController = new KeypadController();
    public LinearLayout numericPad;
    public View buttonsPane;
    public boolean awaitingPassword;
    public View overlayPanel;
    public Animation fadeOutAnimation;
    /**
     * A single instance, so showControls can cancel the pending 5 s hide before it schedules a new
     * one.
     */
    public final Runnable hideOverlayRunnable = new MainScreenTask(this, 1);
    /**
     * A single instance, so showMessage can restart the 3 s popup timer and hidePopupPane can
     * cancel it.
     */
    public final Runnable hidePopupRunnable = this::hidePopupPane;
    /**
     * A single instance, so showNumber can restart the 2 s tune timer and editNumber can cancel
     * it.
     */
    public final Runnable numberRunnable = this::tuneNumber;
    public TextView playerTitle;
    public TextView channelTitle;
    public ChannelGuideLoader guideLoader;
    public Channel selectedChannel;
    public RecyclerView recyclerView;
    /**
     * Set in onDetach and cleared in onCreateView. isReady returns false while it is set.
     */
    public boolean detached;
    public TextView audioLabelView;
    public View channelPane;
    /**
     * isControlsAllowed returns false while this is false, so the player keys then do nothing.
     */
    public boolean fullscreen;
    public RelativeLayout bitratePane;
    public TextView bitrateValue;
    public int lastKeyCode;
    public long lastKeyTime;
    public View infoPane;
    public View trackPane;
    public View epgContainer;
    public View dialogView;
    public View detailsPane;
    public View channelListPane;
    public TextView popupPane;
    public TextView numberView;
    public MainActivity host;
    /**
     * Cleared each time a channel is tuned from this screen, through tuneChannel or tuneNumber.
     */
    public boolean pinned;
    /** The channel number being typed, null when none is. */
    public StringBuilder numberInput;
    /** The category shown in the channel list pane: its index in categoryAdapter.items. */
    public int categoryIndex;
    /**
     * The same instance is added to the channel loader in onCreateView and removed in
     * onDestroyView, which is why it is a final field.
     */
    public final ChannelLoader.ChannelListener channelListener = new LastWatchedListener();

    /**
     * Dragging the progress bar: the position updates wait until it is let go, then an on-demand
     * item seeks to where it was left.
     */
    public final class SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
        /**
         * Empty: the bar's value is read only when the drag ends.
         */
        @Override
        public final void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public final void onStartTrackingTouch(android.widget.SeekBar bar) {
            MainFragment.this.seeking = true;
        }

        @Override
        public final void onStopTrackingTouch(android.widget.SeekBar bar) {
            // Clearing the flag first lets position updates move the bar again once the seek has
            // been requested.
            MainFragment.this.seeking = false;
            MediaPlayer player = MainFragment.this.player;
            // Only when isCurrentPlayable holds does letting go of the bar seek; otherwise the
            // drag just ends.
            if (player.isCurrentPlayable()) {
                // The bar runs from 0 to 100, so the target is the duration times the progress
                // divided by 100. For a 3,600,000 ms item with the bar at 25 this gives 900,000
                // ms. The multiplication is done in long before the division, so the percentage is
                // not lost to integer rounding.
                player.seekToPosition(player.exoPlayer.getDuration() * bar.getProgress() / 100L);
            }
        }
    }
    /**
     * The limit onYellowKey checks before adding a favourite: with 10 favourites already set, an
     * eleventh is refused and PasswordEntryRunnable 7 runs instead.
     */
    public static final int MAX_FAVORITES = 10;

    /**
     * Keeps the last-watched row of the channel list pane in step with the loader's recent list.
     */
    public final class LastWatchedListener implements ChannelLoader.ChannelListener {
        @Override
        public final void onListLoaded(ArrayList<Channel> channels) {
            // Posted to the main-looper handler because showLastWatched rebuilds views.
            MainFragment.this.handler.post(() -> MainFragment.this.showLastWatched(channels));
        }

        /**
         * The loader's other callbacks have no part in the last-watched row and do nothing here.
         */
        @Override
        public final void onChanged() {
        }

        @Override
        public final void onStopped() {
        }

        @Override
        public final void onChannelUpdated(Channel channel) {
        }

        @Override
        public final void onChannelsLoaded(ArrayList<Channel> channels, ArrayList<Channel> hidden, ArrayList<ChannelGroup> groups) {
        }
    }

    /**
     * Clears the PIN digits shown on the keypad.
     */
    public final class KeypadController {
        public final void reset() {
            // Redraws the digits from pinBuffer, so they read blank only once the buffer has been
            // emptied.
            MainFragment.this.showPinDigits();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context must be an AppContext. The field is set here, before
        // onCreateView reads it.
        this.app = (AppContext) requireContext().getApplicationContext();
        // The cast requires the host to be a MainActivity; attaching to any other activity throws
        // here.
        this.host = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every posted task and delayed hide of this view runs on this handler. onDestroyView
        // empties its queue.
        this.handler = new Handler(Looper.getMainLooper());
        // Cleared for each new view, so isReady can become true again after an earlier detach.
        this.detached = false;
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
        this.overlayPanel = this.rootView.findViewById(R.id.overlayPanel);
        this.progressPanel = this.rootView.findViewById(R.id.progressPanel);
        this.buttonsPane = this.rootView.findViewById(R.id.buttonsPane);
        this.channelListPane = this.rootView.findViewById(R.id.channelListPane);
        // channelPane and channelListPane refer to the same view.
        this.channelPane = this.channelListPane;
        this.categoryList = (ViewGroup) this.rootView.findViewById(R.id.channelCategories);
        this.categoryAdapter = new CategoryAdapter(this);
        this.gridList = (ViewGroup) this.rootView.findViewById(R.id.channelLastWatched);
        this.gridAdapter = new GridListAdapter();
        this.channelListView = (ListView) this.rootView.findViewById(R.id.channelListView);
        this.detailsPane = this.rootView.findViewById(R.id.detailsPane);
        this.popupPane = (TextView) this.rootView.findViewById(R.id.popupPane);
        this.numberView = (TextView) this.rootView.findViewById(R.id.channelNumberInput);
        this.epgContainer = this.rootView.findViewById(R.id.fragmentEpgContainer);
        this.synopsisView = this.rootView.findViewById(R.id.synopsisView);
        this.recordingsView = this.rootView.findViewById(R.id.recordingsView);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recordingsList);
        this.dialogView = this.rootView.findViewById(R.id.dialogView);
        this.loadingView = this.rootView.findViewById(R.id.loadingView);
        this.mediaMessage = (TextView) this.rootView.findViewById(R.id.mediaMessage);
        this.playerTitle = (TextView) this.rootView.findViewById(R.id.playerTitle);
        this.channelTitle = (TextView) this.rootView.findViewById(R.id.channelTitle);
        this.audioLabelView = (TextView) this.rootView.findViewById(R.id.audioLabel);
        // A single fade-out animation is shared by every hide. Each pane is set GONE right after
        // the animation starts.
        this.fadeOutAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out);
        this.channelListView.setAdapter(this.channelList);
        this.channelListView.setOnItemClickListener(this::onChannelClick);
        // The menu button opens nothing directly: it posts PasswordEntryRunnable 1 to the handler.
        this.buttonsPane.findViewById(R.id.buttonsPaneMenu).setOnClickListener(v -> this.handler.post(new PasswordEntryRunnable(this, 1)));
        this.buttonsPane.findViewById(R.id.buttonsPaneGuide).setOnClickListener(v -> showEpg());
        this.buttonsPane.findViewById(R.id.buttonsPaneMessages).setOnClickListener(v -> {
            // Opens the menu with its fade-in when it is closed, or leaves it as it is when open.
            // Either way menuView is set before the click below reads it, and the click makes the
            // Messages pane the one shown.
            showMenu(true);
            this.menuView.findViewById(R.id.menuButtonMessages).performClick();
        });
        this.buttonsPane.findViewById(R.id.buttonsPaneBack).setOnClickListener(v -> this.host.onPlaybackPaused());
        this.synopsisView.findViewById(R.id.synopsisPlay).setOnClickListener(new SynopsisClickListener(this, 4));
        this.dialogView.findViewById(R.id.dialogConfirm).setOnClickListener(v -> confirmDialog());
        this.dialogView.findViewById(R.id.dialogCancel).setOnClickListener(v -> closeDialog(false));
        this.rootView.setOnClickListener(v -> onUserInteraction());
        this.rootView.setOnTouchListener(new PlayerKeyHandler(this, requireContext()));
        // Schedules reminders through an AppComponent built on the app context and this fragment.
        // onDestroyView calls its wakeThread.
        this.reminderScheduler = new ReminderScheduler(new AppComponent(this.app, this));
        ((android.widget.SeekBar) this.progressPanel.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekListener());
        this.categoryList.setOnTouchListener(new OverlayTouchListener(this));
        this.gridList.setOnTouchListener(new TouchDispatchListener(0, this));
        // The MediaPlayer gets this fragment as its UiCallback and the PlayerView to draw on. It
        // must exist before the posted playStartChannel runs.
        this.player = new MediaPlayer(this, (PlayerView) this.rootView.findViewById(R.id.playerView));
        // Added only after every view exists, because a list callback posts showLastWatched, which
        // uses gridList and channelListPane.
        this.app.channelLoader.addListener(this.channelListener);
        // Both tasks are posted rather than run, so they start after onCreateView has returned the
        // view. They run in this order: the start channel, then MainScreenTask 7.
        this.handler.post(this::playStartChannel);
        this.handler.post(new MainScreenTask(this, 7));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener goes first, so the loader sends no new list to this view. Then every
        // pending task and timed hide is dropped, and only after that are the players released.
        this.app.channelLoader.removeListener(this.channelListener);
        this.handler.removeCallbacksAndMessages(null);
        this.reminderScheduler.wakeThread();
        // The ExoPlayer and the media session are released with the view, and a new MediaPlayer is
        // built in the next onCreateView.
        this.player.exoPlayer.release();
        this.player.mediaSession.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // From here on isReady returns false, even while rootView is still set.
        this.detached = true;
        super.onDetach();
    }

    /**
     * A menu button got the focus: its pane is shown, except the parental control's, which asks
     * for the PIN first. The selected button's pane (or the pane opened from it) stays.
     */
    public static void onButtonFocusChange(MainFragment fragment, View view, boolean hasFocus) {
        // Skips the parental control button, whose pane needs the PIN; any focus change while a
        // PIN entry is open; and a button already selected. Refocusing the selected button
        // therefore does not run selectMenuPane again, which for My Devices would ask the server
        // once more and hide an open sub-pane.
        if (hasFocus && fragment.menuView != null && view.getId() != R.id.menuButtonParentalControl && fragment.pinEntryView == null && !view.isSelected()) {
            fragment.selectMenuPane(view.getId());
        }
    }

    /**
     * A key of the PIN keypad was clicked.
     */
    public static void onPinKey(MainFragment fragment, View view) {
        // The tag is passed on as text, so the digit key 7 sends "7" and the back key sends "<".
        fragment.pinKey(String.valueOf(view.getTag()));
    }

    /**
     * Adds a digit to the PIN ("<" removes the last one); the fourth digit has the PIN checked.
     */
    public final void pinKey(String key) {
        // "<" removes the last digit and does nothing on an empty buffer.
        if ("<".equals(key)) {
            if (this.pinBuffer.length() > 0) {
                this.pinBuffer.setLength(this.pinBuffer.length() - 1);
            }
        } else if (this.pinBuffer.length() < 4) {
            this.pinBuffer.append(key);
            // Reaching exactly four posts the check to the handler rather than running it, so the
            // fourth asterisk is drawn before PasswordEntryRunnable 2 reads the buffer.
            if (this.pinBuffer.length() == 4) {
                this.handler.post(new PasswordEntryRunnable(this, 2));
            }
        }
        showPinDigits();
    }

    public final void showPinDigits() {
        // The digit fields are null until a PIN entry has been built, and are then skipped. With
        // two digits typed, the first two read "*" and the last two are blank.
        TextView[] digits = {this.pinDigit1, this.pinDigit2, this.pinDigit3, this.pinDigit4};
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != null) {
                digits[i].setText(i < this.pinBuffer.length() ? "*" : "");
            }
        }
    }

    /**
     * Shows how long the PIN entry stays blocked after three wrong PINs, once a second until it
     * is free again.
     */
    public final void refreshBlockedMessage() {
        // Null until a PIN entry has been shown. Nothing is drawn or scheduled before then.
        if (this.blockedMessage == null) {
            return;
        }
        AccountSession session = this.app.accountSession;
        // The time left of the 60 s block counted from the last failure: a failure 45,000 ms ago
        // leaves 15,000 ms.
        long left = session.lastFailureTime + 60000L - System.currentTimeMillis();
        // The pending tick is removed first, so each run leaves at most one tick queued on
        // handler.
        this.handler.removeCallbacks(this.refreshParentalRunnable);
        if (session.failedAttempts >= 3L && left > 0L) {
            // Adding 999 before dividing rounds up to whole seconds: 15,000 ms shows 15, 14,001 ms
            // shows 15, and 1 ms shows 1. It never shows 0 while the block is still on.
            this.blockedMessage.setText(getString(R.string.parental_control_blocked, (left + 999L) / 1000L));
            this.handler.postDelayed(this.refreshParentalRunnable, 1000L);
        } else {
            // Below three failures, or once the minute is over, the message is cleared and no
            // further tick is posted, which ends the countdown.
            this.blockedMessage.setText("");
        }
    }

    /**
     * Opens the menu's PIN entry: onAccepted runs for an accepted PIN (checked with the server
     * when check is set), title is its heading.
     */
    public final void showPinEntry(Runnable onAccepted, boolean check, int title) {
        // Removes any entry already open, along with its callback, so only one PIN entry is ever
        // in rootView. This has to come before the new callback is stored.
        closePinEntry();
        this.pinBuffer.setLength(0);
        this.checkPin = check;
        this.onPinAccepted = onAccepted;
        this.pinEntryView = (ViewGroup) getLayoutInflater().inflate(R.layout.container_parental_control, this.rootView, false);
        for (int id : PIN_KEYS) {
            this.pinEntryView.findViewById(id).setOnClickListener(new KeypadClickListener(this, 0));
        }
        ((TextView) this.pinEntryView.findViewById(R.id.parentalControlTitle)).setText(title);
        this.pinDigit1 = (TextView) this.pinEntryView.findViewById(R.id.parentalControlDigit1);
        this.pinDigit2 = (TextView) this.pinEntryView.findViewById(R.id.parentalControlDigit2);
        this.pinDigit3 = (TextView) this.pinEntryView.findViewById(R.id.parentalControlDigit3);
        this.pinDigit4 = (TextView) this.pinEntryView.findViewById(R.id.parentalControlDigit4);
        this.numericPad = (LinearLayout) this.pinEntryView.findViewById(R.id.parentalControlNumericPad);
        this.blockedMessage = (TextView) this.pinEntryView.findViewById(R.id.parentalControlBlocked);
        this.numericPad.setVisibility(View.VISIBLE);
        // Added last to rootView, so it draws over the menu. The focus starts on key 1.
        this.rootView.addView(this.pinEntryView);
        this.pinEntryView.findViewById(R.id.parentalControlNumber1).requestFocus();
        // Starts the countdown at once, so an entry opened during a block shows the seconds left
        // right away.
        this.blockedMessage.post(this.refreshParentalRunnable);
    }

    public final void closePinEntry() {
        // Does nothing when no entry is open. It also clears onPinAccepted, which the
        // restricted-channel overlay uses as well.
        if (this.pinEntryView != null) {
            this.rootView.removeView(this.pinEntryView);
            this.pinEntryView = null;
            this.onPinAccepted = null;
        }
    }

    public final void removeParentalControl() {
        // Does nothing when no overlay is up. Like closePinEntry, it clears the shared
        // onPinAccepted.
        if (this.parentalControlView != null) {
            this.rootView.removeView(this.parentalControlView);
            this.parentalControlView = null;
            this.onPinAccepted = null;
        }
    }

    /**
     * The PIN of the menu's parental control was accepted: its pane opens.
     */
    public final void openParentalPane() {
        this.awaitingPassword = false;
        closePinEntry();
        if (this.menuView != null) {
            // Selects the pane directly instead of going through onMenuButton, which would ask for
            // the PIN again.
            selectMenuPane(R.id.menuButtonParentalControl);
            this.menuView.findViewById(R.id.parentalControlButtonChangePassword).requestFocus();
        }
    }

    /**
     * Shows the account's entries of the buttons pane: the messages button while messages are
     * unread.
     */
    public final void showMenu() {
        // With no unread messages the badge is left as it is.
        if (this.app.messageLoader.unreadCount > 0) {
            updateMessagesBadge();
        }
    }

    /**
     * Opens the menu on the given button (null: the first visible one).
     */
    public final void showMenu(View button) {
        showMenu(true);
        View first = button;
        // With no button given, the loop picks the first visible button other than the parental
        // control, in MENU_BUTTONS order. It relies on at least one such button being visible.
        for (int i = 0; first == null && i < MENU_BUTTONS.length; i++) {
            View candidate = this.menuView.findViewById(MENU_BUTTONS[i]);
            if (candidate.getVisibility() == View.VISIBLE && candidate.getId() != R.id.menuButtonParentalControl) {
                first = candidate;
            }
        }
        first.requestFocus();
        // Focusing and then clicking makes the chosen button selected and shows its pane, the same
        // as a user press.
        first.performClick();
    }

    /**
     * Opens the menu overlay over the player (nothing when it is open).
     */
    public final void showMenu(boolean animate) {
        // An open menu is left alone, so a second call neither rebuilds it nor moves its focus.
        if (this.menuView != null) {
            return;
        }
        // The channel list, info and track panes close first and without a fade, so the menu is
        // the only pane on screen.
        hideChannelList(true);
        hideInfoPane(false);
        hideTrackPane(false);
        View menu = getLayoutInflater().inflate(R.layout.menu_main, this.rootView, false);
        this.menuView = menu;
        // Each button gets a focus listener with its index and a click that goes to onMenuButton.
        // The id is copied into a final local so the lambda captures this button's own id.
        for (int i = 0; i < MENU_BUTTONS.length; i++) {
            menu.findViewById(MENU_BUTTONS[i]).setOnFocusChangeListener(new FocusChangeListener(this, i));
            final int id = MENU_BUTTONS[i];
            menu.findViewById(id).setOnClickListener(v -> onMenuButton(id));
        }
        menu.findViewById(R.id.menuButtonCancel).setOnClickListener(v -> this.handler.post(new PasswordEntryRunnable(this, 0)));
        menu.findViewById(R.id.menuAudioDubbed).setOnClickListener(v -> chooseAudio(false));
        menu.findViewById(R.id.menuAudioOriginal).setOnClickListener(v -> chooseAudio(true));
        GridView messages = (GridView) menu.findViewById(R.id.messagesGrid);
        messages.setAdapter(new MessageGridAdapter(this.app.messageLoader));
        messages.setOnItemClickListener(new MessageSelectListener(this));
        menu.findViewById(R.id.messageBack).setOnClickListener(this::onMessageBack);
        GridView devices = (GridView) menu.findViewById(R.id.myDevicesGrid);
        // Starts empty; loadDevices fills it each time My Devices is selected.
        devices.setAdapter(new DeviceAdapter(this.app, this, new ArrayList<>()));
        devices.setOnItemClickListener(new DeviceSelectionListener(0, this));
        menu.findViewById(R.id.menuButtonRemoveDevice).setOnClickListener(v -> removeSelectedDevices());
        // Both password fields are read when the button is clicked and handed to accountService
        // exactly as typed.
        menu.findViewById(R.id.menuButtonChangePasswordConfirm).setOnClickListener(v -> this.app.accountService.changePassword(((TextView) menu.findViewById(R.id.menuMyAccountCurrentPassword)).getText().toString(), ((TextView) menu.findViewById(R.id.menuMyAccountNewPassword)).getText().toString()));
        menu.findViewById(R.id.menuButtonChangePassword).setOnClickListener(v -> showSubPane(R.id.menuPaneMyAccountChangePassword, R.id.menuMyAccountCurrentPassword));
        menu.findViewById(R.id.menuButtonChangePasswordBack).setOnClickListener(v -> showSubPane(R.id.menuPaneMyAccount, R.id.menuButtonChangePassword));
        menu.findViewById(R.id.menuButtonNewDevice).setOnClickListener(v -> {
            ((TextView) menu.findViewById(R.id.deviceActivationMessage)).setText(R.string.new_device_scan);
            showSubPane(R.id.menuPaneNewDevice, R.id.menuButtonMyDevices);
            this.app.accountService.requestActivationCode();
        });
        menu.findViewById(R.id.menuButtonLogout).setOnClickListener(v -> new AlertDialog.Builder(requireContext()).setMessage(R.string.logout_question).setPositiveButton(R.string.yes, new LogoutDialogListener(this)).setNegativeButton(R.string.no, null).show());
        // The change-PIN entry runs PasswordEntryRunnable 3 with check false, so the typed digits
        // are not checked with the server before it runs.
        menu.findViewById(R.id.parentalControlButtonChangePassword).setOnClickListener(v -> showPinEntry(new PasswordEntryRunnable(this, 3), false, R.string.new_pin));
        if (animate) {
            menu.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in));
        }
        // Added to rootView only after every listener is set. Messages takes the first focus.
        this.rootView.addView(menu);
        menu.findViewById(R.id.menuButtonMessages).requestFocus();
    }

    /**
     * A menu button was clicked: the parental control asks for the PIN, the others show their
     * pane.
     */
    public final void onMenuButton(int id) {
        if (id == R.id.menuButtonParentalControl) {
            // Stays set until openParentalPane or closeMenu clears it.
            this.awaitingPassword = true;
            showPinEntry(this::openParentalPane, true, R.string.parental_control_enter_pin);
        } else {
            selectMenuPane(id);
        }
    }

    public final void selectMenuPane(int buttonId) {
        // Exactly one button is selected and only its pane stays visible. An unknown id leaves
        // every pane hidden.
        for (int i = 0; i < MENU_BUTTONS.length; i++) {
            this.menuView.findViewById(MENU_BUTTONS[i]).setSelected(MENU_BUTTONS[i] == buttonId);
            this.menuView.findViewById(MENU_PANES[i]).setVisibility(MENU_BUTTONS[i] == buttonId ? View.VISIBLE : View.GONE);
        }
        // The three sub-panes, which open from a pane, are hidden as well, so switching buttons
        // never leaves one of them showing.
        this.menuView.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
        this.menuView.findViewById(R.id.menuPaneNewDevice).setVisibility(View.GONE);
        this.menuView.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
        if (buttonId == R.id.menuButtonMyDevices) {
            // My Devices asks the server again each time it is selected.
            loadDevices();
        } else if (buttonId == R.id.menuButtonAudio) {
            // With nothing stored the default is false, so the Dubbed option shows as selected.
            boolean original = this.app.preferenceStore.getBoolean("Setup", "originalAudio", false);
            ((TextView) this.menuView.findViewById(R.id.menuAudioLabel)).setText(this.player.getAudioLabel());
            this.menuView.findViewById(R.id.menuAudioOriginal).setSelected(original);
            this.menuView.findViewById(R.id.menuAudioDubbed).setSelected(!original);
        }
    }

    /**
     * The audio the player picks first, the original or the dubbed one; an item takes it when it
     * starts. The menu closes.
     */
    public final void chooseAudio(boolean original) {
        // Stored as the text "true" or "false" under Setup/originalAudio. MainScreenTask 13 then
        // runs on the handler.
        this.app.preferenceStore.putString("Setup", "originalAudio", String.valueOf(original));
        this.handler.post(new MainScreenTask(this, 13));
    }

    /**
     * Asks the server for the account's devices and shows them in My Devices, none selected.
     */
    public final void loadDevices() {
        // The server's reply is posted to handler before showDevices reads menuView or changes the
        // grid.
        this.app.apiClient.newRequest("device_list").send(response -> this.handler.post(() -> showDevices(response)));
    }

    public final void showDevices(JSONObject response) {
        // A null response, a response without records, or a menu closed in the meantime leaves
        // everything as it was.
        JSONArray records = response == null ? null : response.optJSONArray("records");
        if (this.menuView == null || records == null) {
            return;
        }
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            // Missing fields become an empty string or false through optString and optBoolean.
            devices.add(new DeviceInfo(record.optString("id"), record.optString("name"), record.optBoolean("locked")));
        }
        GridView grid = (GridView) this.menuView.findViewById(R.id.myDevicesGrid);
        // A new adapter replaces the old one, so nothing is selected in the new list.
        grid.setAdapter(new DeviceAdapter(this.app, this, devices));
        View remove = this.menuView.findViewById(R.id.menuButtonRemoveDevice);
        // Disabled, the button would drop the D-pad's focus: the grid takes it.
        if (remove.isFocused()) {
            grid.requestFocus();
        }
        // Disabled with the new list, which has nothing selected.
        remove.setEnabled(false);
    }

    /**
     * Removes the devices selected in My Devices, one request after the other, then lists the
     * devices again.
     */
    public final void removeSelectedDevices() {
        // The selection is copied on the main thread before the worker starts, so later taps do
        // not change what gets removed.
        ArrayList<DeviceInfo> selected = new ArrayList<>(((DeviceAdapter) ((GridView) this.menuView.findViewById(R.id.myDevicesGrid)).getAdapter()).selected);
        // The removals run in order on one new thread. loadDevices then sends its own request and
        // posts the result back to handler.
        new Thread(() -> {
            for (DeviceInfo device : selected) {
                this.app.apiClient.newRequest("device_remove").putString("deviceId", device.id).execute();
            }
            loadDevices();
        }).start();
    }

    /**
     * Shows a pane that opens from another pane, in that pane's place, and focuses focusId.
     */
    public final void showSubPane(int paneId, int focusId) {
        // Every main pane and all three sub-panes are hidden first, so only paneId is left
        // visible.
        for (int id : MENU_PANES) {
            this.menuView.findViewById(id).setVisibility(View.GONE);
        }
        this.menuView.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
        this.menuView.findViewById(R.id.menuPaneNewDevice).setVisibility(View.GONE);
        this.menuView.findViewById(R.id.menuPaneMyAccountChangePassword).setVisibility(View.GONE);
        this.menuView.findViewById(paneId).setVisibility(View.VISIBLE);
        // A focusId of 0 leaves the focus where it is.
        if (focusId != 0) {
            this.menuView.findViewById(focusId).requestFocus();
        }
    }

    /**
     * Back from a message: the list comes back with the message's row focused.
     */
    public final void onMessageBack(View back) {
        this.menuView.findViewById(R.id.menuPaneViewMessage).setVisibility(View.GONE);
        this.menuView.findViewById(R.id.menuPaneMessages).setVisibility(View.VISIBLE);
        // A back button without a View tag leaves the focus as it is.
        if (back.getTag() instanceof View) {
            // The rows take no focus of their own: the grid takes it, still selecting the row.
            this.menuView.findViewById(R.id.messagesGrid).requestFocus();
        }
    }

    public final void closeMenu(boolean animate) {
        // Runs whether or not the menu is open: any PIN entry, the awaited password and the
        // pending activation code are dropped.
        closePinEntry();
        this.awaitingPassword = false;
        this.app.accountService.activationCode = null;
        if (this.menuView != null) {
            if (animate) {
                this.menuView.startAnimation(this.fadeOutAnimation);
            }
            // The view is removed right after its fade-out starts, and menuView is nulled so that
            // isMenuOpen and showMenu see the menu as closed.
            this.rootView.removeView(this.menuView);
            this.menuView = null;
        }
    }

    public final void hideMenu() {
        closeMenu(true);
    }

    public final boolean isMenuOpen() {
        return this.menuView != null;
    }

    /**
     * Shows the messages button of the buttons pane with the count of unread messages.
     */
    public final void updateMessagesBadge() {
        TextView button = (TextView) this.buttonsPane.findViewById(R.id.buttonsPaneMessages);
        // With 3 unread messages the button shows the messages string followed by " (3)".
        button.setText(getString(R.string.messages) + " (" + this.app.messageLoader.unreadCount + ")");
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the channel list pane on the playing channel.
     */
    public final void showChannelList() {
        ArrayList<Object> categories = new ArrayList<>();
        // Index 0 is always the all-channels key and index 1 the favourites key, then one entry
        // per group in groupsById order. categoryIndex refers to this list.
        categories.add("ALL_CHANNELS");
        categories.add("FAVORITES");
        for (ChannelGroup group : this.app.channelLoader.groupsById.values()) {
            categories.add(group.name);
        }
        this.categoryAdapter.items = categories;
        // The click listeners are set after refresh, on the children that refresh has put in
        // categoryList. Each listener captures the index of its own child.
        this.categoryAdapter.refresh();
        for (int i = 0; i < this.categoryList.getChildCount(); i++) {
            final int index = i;
            this.categoryList.getChildAt(i).setOnClickListener(v -> showCategory(index));
        }
        showCategory(0);
        // showCategory(0) has already selected row 0. This moves the selection to the playing
        // item's row, or keeps 0 when the item is not in the list: indexOf gives -1 and Math.max
        // turns it into 0.
        selectChannel(Math.max(this.channelList.items.indexOf(this.player.getCurrentMedia()), 0));
        this.channelListPane.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the channels of a category: all, the favourites or one group.
     */
    public final void showCategory(int index) {
        this.categoryIndex = index;
        String category = (String) this.categoryAdapter.items.get(index);
        ArrayList<Channel> channels = new ArrayList<>();
        for (Channel channel : this.app.channelLoader.channelsById.values()) {
            // Hidden channels never appear. A group matches when the channel's genre equals the
            // category's text.
            if (!channel.isHidden() && ("ALL_CHANNELS".equals(category) || ("FAVORITES".equals(category) ? channel.favorite : category.equals(channel.genre)))) {
                channels.add(channel);
            }
        }
        // ItemComparator 0 sets the order of the rows.
        Collections.sort(channels, new ItemComparator(0));
        this.channelList.setItems(channels);
        for (int i = 0; i < this.categoryList.getChildCount(); i++) {
            this.categoryList.getChildAt(i).setSelected(i == index);
        }
        // Each change of category moves the selection back to the first row.
        selectChannel(0);
    }

    public final void selectChannel(int position) {
        this.selectedPosition = position;
        // Both scroll and check the row, so the checked row stays on the highlighted channel.
        this.channelListView.setSelection(position);
        this.channelListView.setItemChecked(position, true);
    }

    /**
     * Fills the last-watched row; TaskDispatcher 15 shows or hides it, and the focus comes back to
     * the row's item or the category that had it.
     */
    public final void showLastWatched(java.util.List<Channel> channels) {
        View focused = this.gridList.findFocus();
        // Before the row is rebuilt, the index of its focused child is kept (-1 when it has none),
        // so the same position can get the focus back.
        this.gridAdapter.pendingFocusPosition = focused == null ? -1 : this.gridList.indexOfChild(focused);
        // The category to restore is kept only while the list pane is open, else -1.
        this.categoryAdapter.pendingFocusPosition = this.channelListPane.getVisibility() == View.VISIBLE ? this.categoryIndex : -1;
        this.gridList.removeAllViews();
        this.gridAdapter.setItems(channels);
        for (int i = 0; i < channels.size(); i++) {
            // Each item view is built once through the adapter's getView and added directly. Its
            // click tunes the Channel held in the view's tag.
            View item = this.gridAdapter.getView(i, null, this.gridList);
            item.setFocusable(true);
            item.setOnClickListener(v -> tuneChannel((Channel) v.getTag()));
            this.gridList.addView(item);
        }
        // Run at once, not posted, so the row is shown or hidden before the focus is restored.
        new TaskDispatcher(this, 15, channels).run();
        if (this.gridAdapter.pendingFocusPosition >= 0) {
            // Posted, so the focus comes back on the next handler turn, after the new views are in
            // place.
            this.handler.post(new PasswordEntryRunnable(this, 9));
        }
    }

    public final void tuneChannel(Channel channel) {
        // Cleared before tuning, as tuneNumber does.
        this.pinned = false;
        this.player.setCurrentMedia(channel);
    }

    /**
     * Plays the channel the activity was started for, else the last one watched, else the first.
     */
    public final void playStartChannel() {
        ChannelLoader loader = this.app.channelLoader;
        // The order of choice is the activity's channel id, then the head of recentChannels, read
        // under the list's own lock, then the first entry of channelsByName. With none of these,
        // null is passed to setCurrentMedia.
        Channel channel = loader.getChannel(this.host.getChannelId());
        synchronized (loader.recentChannels) {
            if (channel == null) {
                channel = loader.recentChannels.peekFirst();
            }
        }
        if (channel == null && !loader.channelsByName.isEmpty()) {
            channel = loader.channelsByName.firstEntry().getValue();
        }
        this.player.setCurrentMedia(channel);
    }

    public final void onChannelClick(AdapterView<?> list, View view, int position, long id) {
        this.selectedPosition = position;
        Channel channel = this.channelList.getChannel(position);
        // Clicking a row with no channel, or the channel already playing, closes the list with a
        // fade. Any other channel is tuned and the list stays open.
        if (channel != null && !channel.equals(this.player.getCurrentMedia())) {
            tuneChannel(channel);
        } else {
            hideChannelList(false);
        }
    }

    /**
     * Hides the channel list pane; immediate skips the fade-out.
     */
    public final void hideChannelList(boolean immediate) {
        // Already hidden, or with immediate set, the pane is just set GONE with no animation.
        if (this.channelListPane.getVisibility() == View.VISIBLE && !immediate) {
            this.channelListPane.startAnimation(this.fadeOutAnimation);
        }
        this.channelListPane.setVisibility(View.GONE);
    }

    /**
     * A touch on the screen: the controls are shown with the buttons pane, which then stays on
     * for touch use.
     */
    public final void onUserInteraction() {
        // The buttons pane is never hidden here, so after a touch it stays on.
        this.buttonsPane.setVisibility(View.VISIBLE);
        showControls(true);
    }

    /**
     * Shows the synopsis of the Event in synopsisView's tag, with its button set to play it (a
     * running or past programme), or to add or remove its reminder (a future one).
     */
    public final void setSynopsisVisible(boolean visible) {
        Object tag = this.synopsisView.getTag();
        // Hiding also happens when the tag holds no Event.
        if (!visible || !(tag instanceof app.program.Event)) {
            // The focus goes back to the view that had it when the synopsis opened.
            if (this.synopsisView.getVisibility() == View.VISIBLE && this.synopsisOpener != null) {
                this.synopsisOpener.requestFocus();
            }
            this.synopsisView.setVisibility(View.GONE);
            return;
        }
        app.program.Event event = (app.program.Event) tag;
        ((TextView) this.synopsisView.findViewById(R.id.synopsisTitle)).setText(event.title);
        ((TextView) this.synopsisView.findViewById(R.id.synopsisDescription)).setText(event.description);
        TextView button = (TextView) this.synopsisView.findViewById(R.id.synopsisPlay);
        java.util.List<Long> times = this.reminderScheduler.scheduledTimes.get(event.item.channel.id);
        // A start at or before now gives "play". A future start already in the channel's reminder
        // times gives "delete", and any other gives "insert". A programme starting in one hour
        // whose start is in scheduledTimes shows the remove-reminder text.
        String step = event.start <= System.currentTimeMillis() ? "play" : times != null && times.contains(event.start) ? "delete" : "insert";
        // The step string is stored as the button's tag so its click handler can tell which action
        // to take.
        button.setTag(step);
        button.setText("play".equals(step) ? R.string.watch : "insert".equals(step) ? R.string.reminder_add : R.string.reminder_remove);
        this.synopsisView.setVisibility(View.VISIBLE);
        button.requestFocus();
    }

    /**
     * A programme's details arrived: its synopsis is shown (SynopsisClickListener 3).
     */
    public final void handleEvent(app.program.Event event) {
        // The opener is kept only while no synopsis is up, so going from one programme to the next
        // still returns the focus to the first opener.
        if (this.synopsisView.getVisibility() != View.VISIBLE) {
            this.synopsisOpener = this.rootView.findFocus();
        }
        // The Event goes in the view's tag before the listener runs, because setSynopsisVisible
        // reads it from there.
        this.synopsisView.setTag(event);
        new SynopsisClickListener(this, 3).onClick(this.synopsisView);
    }

    /**
     * The current item changed or its buffering ended: the title, info and media message follow
     * it.
     */
    public final void updateMediaState() {
        ChannelSource media = this.player.getCurrentMedia();
        // The media message is hidden on every change.
        this.mediaMessage.setVisibility(View.GONE);
        // Only a Channel updates selectedChannel, so while a recording or title plays, onYellowKey
        // still acts on the last channel.
        if (media instanceof Channel) {
            Channel channel = (Channel) media;
            this.selectedChannel = channel;
            this.channelTitle.setText(channel.number + "  " + channel.name);
        } else if (media instanceof MediaItem) {
            this.channelTitle.setText(((MediaItem) media).title);
        }
    }

    public final void focusDefault() {
        // With the menu open the focus goes to its Messages button, otherwise to the root view.
        if (this.menuView != null) {
            this.menuView.findViewById(R.id.menuButtonMessages).requestFocus();
        } else {
            this.rootView.requestFocus();
        }
    }

    /**
     * Shows or hides the player controls; shown, they hide themselves after 5 s.
     */
    public final void showControls(boolean visible) {
        // The pending hide is always removed first. When shown, a new hide is posted 5 s out, so
        // each call restarts the timer; when hidden, the hide runs at once.
        this.handler.removeCallbacks(this.hideOverlayRunnable);
        if (visible) {
            this.overlayPanel.setVisibility(View.VISIBLE);
            this.handler.postDelayed(this.hideOverlayRunnable, 5000L);
        } else {
            this.hideOverlayRunnable.run();
        }
    }

    /**
     * Player keys act only in fullscreen with no menu, dialog or synopsis over the player; over
     * the PIN of a restricted channel they still change the channel.
     */
    public final boolean isControlsAllowed() {
        // The PIN overlay is not checked here, which is why onDigitKey hands digits to a PIN view
        // before calling this.
        return this.fullscreen && this.menuView == null && this.dialogView.getVisibility() != View.VISIBLE && this.synopsisView.getVisibility() != View.VISIBLE;
    }

    public final boolean areOverlaysHidden() {
        // infoPane and trackPane count as open while they are non-null, and the other panes by
        // their visibility.
        return this.menuView == null && this.channelListPane.getVisibility() != View.VISIBLE && this.infoPane == null && this.detailsPane.getVisibility() != View.VISIBLE && this.popupPane.getVisibility() != View.VISIBLE && this.epgContainer.getVisibility() != View.VISIBLE && this.trackPane == null && this.recordingsView.getVisibility() != View.VISIBLE;
    }

    public final CharSequence getCategoryTitle(String category) {
        switch (category) {
            case "RADIO":
                return getString(R.string.category_radio);
            case "ALL_CHANNELS":
                return getString(R.string.category_all_channels);
            case "FAVORITES":
                return getString(R.string.category_favorites);
            default:
                // Any other category is a group name and is shown as it is.
                return category;
        }
    }

    public final boolean isReady() {
        // True only when the fragment is added, not detached, and has a built view.
        return isAdded() && !this.detached && this.rootView != null;
    }

    /**
     * Shows text in the popup pane for 3 s.
     */
    public final void showMessage(String text) {
        this.popupPane.setText(text);
        this.popupPane.setVisibility(View.VISIBLE);
        // A new message replaces the text and restarts the 3 s.
        this.handler.removeCallbacks(this.hidePopupRunnable);
        this.handler.postDelayed(this.hidePopupRunnable, 3000L);
    }

    public final Context getHostActivity() {
        return requireActivity();
    }

    public final void hidePopupPane() {
        // The pending hide is removed too, so a hide done early leaves no runnable behind.
        this.handler.removeCallbacks(this.hidePopupRunnable);
        this.popupPane.setVisibility(View.GONE);
    }

    /**
     * infoPane and trackPane hold their pane only while it is up, null otherwise.
     */
    public final void hideTrackPane(boolean animate) {
        if (this.trackPane != null) {
            hidePane(this.trackPane, animate);
            // Clearing the field marks the pane closed for onBlueKey and areOverlaysHidden.
            this.trackPane = null;
        }
    }

    public final void hideEpg(boolean animate) {
        setSynopsisVisible(false);
        // The synopsis closes first, then the guide fragment is removed, so the next showEpg
        // builds a new one. commitAllowingStateLoss lets the removal run even after the state has
        // been saved.
        ChannelGuideFragment guide = (ChannelGuideFragment) getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
        if (guide != null) {
            getChildFragmentManager().beginTransaction().remove(guide).commitAllowingStateLoss();
        }
        hidePane(this.epgContainer, animate);
    }

    public final void showEpg() {
        hideChannelList(true);
        hideInfoPane(false);
        this.epgContainer.setVisibility(View.VISIBLE);
        // A guide already in the container is kept rather than replaced.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragmentEpgContainer, new ChannelGuideFragment()).commitAllowingStateLoss();
        }
    }

    public final void hideInfoPane(boolean animate) {
        if (this.infoPane != null) {
            hidePane(this.infoPane, animate);
            // Clearing the field marks the pane closed for onSideKey and areOverlaysHidden.
            this.infoPane = null;
        }
    }

    /**
     * Shows the playing channel with its current and next programmes.
     */
    public final void showInfo() {
        ChannelSource media = this.player.getCurrentMedia();
        // Only a live channel has an info pane. Any other item leaves the pane as it is.
        if (!(media instanceof Channel)) {
            return;
        }
        Channel channel = (Channel) media;
        long now = System.currentTimeMillis();
        MediaItem item = channel.schedule;
        // The schedule is a linked list from channel.schedule, and the walk skips the programmes
        // that have ended. At 20:30, with programmes 19-20, 20-21 and 21-22, it stops on 20-21,
        // and the next one shown is 21-22.
        while (item != null && item.end <= now) {
            item = item.next;
        }
        this.infoPane = this.rootView.findViewById(R.id.infoPane);
        ((TextView) this.infoPane.findViewById(R.id.infoTitle)).setText(channel.number + "  " + channel.name + (item != null && item.start <= now ? " - " + item.title : ""));
        // When the first programme not yet ended starts later, as after a gap, the title has no
        // programme and that programme is shown as next.
        MediaItem next = item == null ? null : item.start <= now ? item.next : item;
        ((TextView) this.infoPane.findViewById(R.id.infoNext)).setText(next == null ? "" : next.title);
        this.infoPane.setVisibility(View.VISIBLE);
    }

    public final void hideDetailsPane() {
        hidePane(this.detailsPane, false);
    }

    public final void hidePane(View pane, boolean animate) {
        // A pane that is hidden, or a hide without animate, is just set GONE.
        if (pane.getVisibility() == View.VISIBLE && animate) {
            pane.startAnimation(this.fadeOutAnimation);
        }
        pane.setVisibility(View.GONE);
    }

    /**
     * Closes the dialog pane; confirmed runs its action.
     */
    public final void closeDialog(boolean confirmed) {
        this.dialogView.setVisibility(View.GONE);
        // The action is taken out and the tag cleared before it runs, so it runs at most once.
        // Cancel drops it without running it.
        Runnable action = (Runnable) this.dialogView.getTag();
        this.dialogView.setTag(null);
        if (confirmed && action != null) {
            action.run();
        }
    }

    public final void confirmDialog() {
        closeDialog(true);
    }

    /**
     * A digit key: it goes to an open PIN entry, or else starts or extends the channel number,
     * which is tuned 2 s after the last digit.
     */
    public final boolean onDigitKey(char digit) {
        // Either PIN view takes the digits, even when player keys are not allowed.
        if (this.pinEntryView != null || this.parentalControlView != null) {
            pinKey(String.valueOf(digit));
            return true;
        }
        if (!isControlsAllowed()) {
            return false;
        }
        if (this.numberInput == null) {
            this.numberInput = new StringBuilder();
        }
        // At most four digits are kept. A fifth is dropped, but showNumber still restarts the 2 s.
        if (this.numberInput.length() < 4) {
            this.numberInput.append(digit);
        }
        showNumber();
        return true;
    }

    /**
     * Edits the channel number being typed: '<' removes its last digit.
     */
    public final void editNumber(char key) {
        // Any key other than '<' only redraws the number.
        if (key == '<' && this.numberInput.length() > 0) {
            this.numberInput.setLength(this.numberInput.length() - 1);
        }
        // Once the last digit is removed, the input, the pending tune and the number view all go.
        if (this.numberInput.length() == 0) {
            this.numberInput = null;
            this.handler.removeCallbacks(this.numberRunnable);
            this.numberView.setVisibility(View.GONE);
            return;
        }
        showNumber();
    }

    public final void showNumber() {
        this.numberView.setText(this.numberInput);
        this.numberView.setVisibility(View.VISIBLE);
        // The earlier tune is removed before the new one is posted, so only the last key counts.
        this.handler.removeCallbacks(this.numberRunnable);
        this.handler.postDelayed(this.numberRunnable, 2000L);
    }

    /**
     * Tunes to the channel whose number was typed.
     */
    public final void tuneNumber() {
        StringBuilder input = this.numberInput;
        // Taken and cleared first, so a tune never leaves a number behind. It is null when
        // editNumber has emptied it.
        this.numberInput = null;
        this.numberView.setVisibility(View.GONE);
        if (input == null) {
            return;
        }
        // Numbers are compared as integers, so typing 007 tunes the channel numbered "7". Channels
        // whose number is not all digits are skipped. The first match in channelsById order wins,
        // and with no match nothing changes.
        int number = Integer.parseInt(input.toString());
        for (Channel channel : this.app.channelLoader.channelsById.values()) {
            if (channel.number != null && channel.number.matches("\\d+") && Integer.parseInt(channel.number) == number) {
                this.pinned = false;
                this.player.setCurrentMedia(channel);
                return;
            }
        }
    }

    /**
     * Adds the selected channel of the open list (else the playing one) to the favourites, or
     * asks whether to remove it when it is one.
     */
    public final void onYellowKey() {
        // The open list's selected row is used first, else the last Channel that played.
        final Channel channel = this.channelListPane.getVisibility() == View.VISIBLE ? this.channelList.getChannel(this.selectedPosition) : this.selectedChannel;
        if (channel == null) {
            return;
        }
        // Removing asks first. The dialog's tag holds the removal, which confirmDialog runs.
        if (channel.favorite) {
            ((TextView) this.dialogView.findViewById(R.id.dialogMessage)).setText(getString(R.string.favorite_remove_question, channel.name));
            this.dialogView.setTag((Runnable) () -> setFavorite(channel, false));
            this.dialogView.setVisibility(View.VISIBLE);
            this.dialogView.findViewById(R.id.dialogConfirm).requestFocus();
            return;
        }
        int count = 0;
        // The count covers every channel, hidden ones included.
        for (Channel other : this.app.channelLoader.channelsById.values()) {
            if (other.favorite) {
                count++;
            }
        }
        if (count >= MAX_FAVORITES) {
            this.handler.post(new PasswordEntryRunnable(this, 7));
            return;
        }
        setFavorite(channel, true);
    }

    public final void setFavorite(final Channel channel, boolean favorite) {
        // The flag changes at once, and the database write runs on its own thread.
        channel.favorite = favorite;
        new Thread(() -> this.app.database.channelDao().update(channel)).start();
        // Listeners are called on this thread while the lock on the listener list is held.
        synchronized (this.app.channelLoader.listeners) {
            for (ChannelLoader.ChannelListener listener : this.app.channelLoader.listeners) {
                listener.onChannelUpdated(channel);
            }
        }
        // In the favourites list the list is rebuilt, which moves the selection back to row 0.
        // Anywhere else the rows are only redrawn.
        if (this.channelListPane.getVisibility() == View.VISIBLE && "FAVORITES".equals(this.categoryAdapter.items.get(this.categoryIndex))) {
            showCategory(this.categoryIndex);
        } else {
            this.channelList.notifyDataSetChanged();
        }
    }

    /**
     * Opens or closes the track pane.
     */
    public final void onBlueKey() {
        if (this.trackPane != null) {
            hideTrackPane(true);
        } else {
            showTrackPane();
        }
    }

    /**
     * Lists the audio and subtitle options of the playing item; the chosen one is focused.
     */
    public final void showTrackPane() {
        ViewGroup pane = (ViewGroup) this.rootView.findViewById(R.id.trackPane);
        pane.removeAllViews();
        TrackMenu menu = this.player.trackMenu;
        // Headings use index -2, so they take no focus and have no click.
        addTrackOption(pane, getString(R.string.audio), true, -2, false);
        View focus = null;
        for (TrackMenu.GroupItem group : menu.audioGroups) {
            for (TrackMenu.FormatItem format : group.formats) {
                for (TrackMenu.OptionItem option : format.options) {
                    // An option whose ordinal is above 1 gets it appended, as in "en 2", before
                    // translateLabel turns it into text.
                    View view = addTrackOption(pane, this.player.translateLabel(option.ordinal > 1 ? option.language + " " + option.ordinal : option.language), true, option.index, option.index == menu.selectedAudio);
                    // The first audio option takes the focus at first, and the selected one
                    // replaces it when found.
                    focus = option.index == menu.selectedAudio || focus == null ? view : focus;
                }
            }
        }
        addTrackOption(pane, getString(R.string.subtitles), false, -2, false);
        View off = addTrackOption(pane, translate("disabled"), false, -1, menu.selectedText == -1);
        // With no audio options, the subtitle option "disabled" takes the focus.
        focus = focus == null ? off : focus;
        for (TrackMenu.GroupItem group : menu.textGroups) {
            for (TrackMenu.FormatItem format : group.formats) {
                for (TrackMenu.OptionItem option : format.options) {
                    addTrackOption(pane, this.player.translateLabel(option.ordinal > 1 ? option.language + " " + option.ordinal : option.language), false, option.index, option.index == menu.selectedText);
                }
            }
        }
        hideInfoPane(false);
        this.trackPane = pane;
        this.trackPane.setVisibility(View.VISIBLE);
        // The focus is moved only after the pane is visible, since a hidden view does not take it.
        focus.requestFocus();
    }

    /**
     * Adds a line to the track pane: a heading for index -2, else an option that plays the track.
     */
    public final View addTrackOption(ViewGroup pane, String label, final boolean audio, final int index, boolean selected) {
        TextView view = new TextView(requireContext());
        // An empty label becomes a track number: index 0 shows track 1.
        view.setText(label.isEmpty() ? getString(R.string.track_number, index + 1) : label);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(16, 8, 16, 8);
        if (index != -2) {
            view.setBackgroundResource(R.drawable.button_background);
            view.setFocusable(true);
            view.setSelected(selected);
            view.setOnClickListener(v -> selectTrack(audio, index));
        }
        pane.addView(view);
        return view;
    }

    /**
     * Plays the chosen audio or subtitle option; the audio label and its message follow.
     */
    public final void selectTrack(boolean audio, int index) {
        TrackMenu menu = this.player.trackMenu;
        if (audio) {
            // Each audio group marks the index, and the player keeps both the index and its label.
            // onAudioTracksChanged(true) then posts the message.
            menu.selectedAudio = index;
            for (TrackMenu.GroupItem group : menu.audioGroups) {
                TrackMenu.GroupItem.select(group, index);
            }
            this.player.selectedTrackIndex = index;
            this.player.selectedTrackLabel = menu.selectedAudioLabel();
            onAudioTracksChanged(true);
        } else {
            // For subtitles the player applies the text track with its label.
            menu.selectedText = index;
            for (TrackMenu.GroupItem group : menu.textGroups) {
                TrackMenu.GroupItem.select(group, index);
            }
            this.player.updateTextTrack(index, menu.selectedTextLabel());
        }
        // The pane closes with a fade after either choice.
        hideTrackPane(true);
    }

    /**
     * The record key opens the recordings of the selected channel, or closes them.
     */
    public final void onRecordKey() {
        // A second press closes the recordings, without a fade.
        if (this.recordingsView.getVisibility() == View.VISIBLE) {
            this.recordingsView.setVisibility(View.GONE);
            return;
        }
        // The adapter and its layout manager are built on the first open only, then reused.
        if (this.guideLoader == null) {
            this.guideLoader = new ChannelGuideLoader(this);
            this.recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(requireContext()));
            this.recyclerView.setAdapter(this.guideLoader);
        }
        this.recordingsView.setVisibility(View.VISIBLE);
        // Run at once, so the list fills while the view is shown.
        new MainScreenTask(this, 2).run();
        // Opened again on the channel whose recording was picked: the list loads once more.
        if (this.guideLoader.selectedIndex != -1) {
            this.handler.post(new app.channel.RunnableTask(this.guideLoader.selectedIndex, 2, this));
        }
    }

    /**
     * Up and down move the channel list's selection, and open the list when it is closed.
     */
    public final boolean onUpKey() {
        return moveChannelSelection(-1);
    }

    public final boolean onDownKey() {
        return moveChannelSelection(1);
    }

    public final boolean moveChannelSelection(int step) {
        if (this.channelListPane.getVisibility() == View.VISIBLE) {
            int count = this.channelList.getCount();
            if (count > 0) {
                // Wraps around: with 10 rows, up from 0 gives (0 - 1 + 10) % 10 = 9, and down from
                // 9 gives 0. An open but empty list still consumes the key.
                selectChannel((this.selectedPosition + step + count) % count);
            }
            return true;
        }
        // A closed list opens only when player keys are allowed and no pane is up. Otherwise the
        // key is left to others.
        if (isControlsAllowed() && areOverlaysHidden()) {
            showChannelList();
            return true;
        }
        return false;
    }

    public final boolean onLeftKey() {
        return onSideKey(-1);
    }

    public final boolean onRightKey() {
        return onSideKey(1);
    }

    /**
     * Left and right change the channel list's category; right on the info pane opens the
     * details of the programme.
     */
    public final boolean onSideKey(int step) {
        if (this.channelListPane.getVisibility() == View.VISIBLE) {
            int count = this.categoryAdapter.items.size();
            // The same wrap over the categories: with 5 categories, left from 0 gives 4.
            showCategory((this.categoryIndex + step + count) % count);
            return true;
        }
        // Only right opens the details, and only while the info pane is up.
        if (step > 0 && this.infoPane != null) {
            showDetails();
            return true;
        }
        return false;
    }

    /**
     * The programme on now on the playing channel, null when there is none.
     */
    public final MediaItem currentProgram() {
        ChannelSource media = this.player.getCurrentMedia();
        long now = System.currentTimeMillis();
        MediaItem item = media instanceof Channel ? ((Channel) media).schedule : null;
        // The same walk as showInfo. A programme that has not started yet counts as none.
        while (item != null && item.end <= now) {
            item = item.next;
        }
        return item != null && item.start <= now ? item : null;
    }

    /**
     * Shows the details of the programme on now in place of the info pane.
     */
    public final void showDetails() {
        MediaItem item = currentProgram();
        if (item == null) {
            return;
        }
        // Times use the device locale's HH:mm, giving for example the title, its complement,
        // "20:00 - 21:00" and the rating in brackets.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm", Locale.getDefault());
        String complement = item.titleComplement == null || item.titleComplement.isEmpty() ? "" : " - " + item.titleComplement;
        ((TextView) this.detailsPane.findViewById(R.id.detailsText)).setText(item.title + complement + "\n" + format.format(new java.util.Date(item.start)) + " - " + format.format(new java.util.Date(item.end)) + "  (" + item.rating + ")");
        hideInfoPane(false);
        this.detailsPane.setVisibility(View.VISIBLE);
    }

    // UiCallback: the player reports from its own threads, so each callback posts its work.

    /**
     * The server refused the stream: errorCode 403 means not on this device, 0 a network failure,
     * anything else unavailable.
     */
    @Override
    public final void onStreamError(int code) {
        // 403 posts PasswordEntryRunnable 5, 0 posts MainScreenTask 9, and any other code posts
        // MainScreenTask 8.
        this.handler.post(code == 403 ? new PasswordEntryRunnable(this, 5) : new MainScreenTask(this, code == 0 ? 9 : 8));
    }

    @Override
    public final void onMediaChanged(ChannelSource old, ChannelSource now) {
        // On the handler, the title comes first, then canPlay picks MainScreenTask 5 or 3. An open
        // recordings list is reloaded, and the controls are shown.
        this.handler.post(() -> {
            updateMediaState();
            if (this.app.accountSession.canPlay(now)) {
                new MainScreenTask(this, 5).run();
            } else {
                new MainScreenTask(this, 3).run();
            }
            if (this.recordingsView.getVisibility() == View.VISIBLE) {
                new MainScreenTask(this, 2).run();
            }
            showControls(true);
        });
    }

    @Override
    public final void onPaused() {
        this.handler.post(() -> {
            showControls(true);
            // Removes the 5 s hide that showControls has just posted, so the controls stay up
            // while playback is paused.
            this.handler.removeCallbacks(this.hideOverlayRunnable);
        });
    }

    @Override
    public final void onResumed() {
        // Resuming restarts the 5 s timer, so the controls hide again.
        this.handler.post(() -> showControls(true));
    }

    @Override
    public final void onSubtitlesChanged(boolean visible) {
        this.handler.post(() -> {
            PlayerView view = this.player.playerView;
            // With no subtitle view, nothing changes.
            if (view.getSubtitleView() != null) {
                view.getSubtitleView().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public final void onQualityChanged() {
        this.handler.post(() -> {
            new MainScreenTask(this, 15).run();
            // bitrateValue is checked for null first; when it is null only MainScreenTask 15 runs.
            if (this.bitrateValue != null) {
                this.bitrateValue.setText(this.player.qualityLabel);
            }
        });
    }

    @Override
    public final void onAccessDenied() {
        this.handler.post(new MainScreenTask(this, 3));
    }

    /**
     * Names a track label's key: "unavailable", "disabled", or a language code.
     */
    @Override
    public final String translate(String label) {
        if ("unavailable".equals(label)) {
            return getString(R.string.track_unavailable);
        }
        if ("disabled".equals(label)) {
            return getString(R.string.track_disabled);
        }
        // Any other label is read as a language code, and Locale names it in the device language.
        // When Locale gives no name, the label is returned as it is.
        String language = new Locale(label).getDisplayLanguage();
        return language.isEmpty() ? label : language;
    }

    @Override
    public final void onAudioTracksChanged(boolean showMessage) {
        this.handler.post(new TaskDispatcher(this, 11, showMessage));
    }

    @Override
    public final void showLoading(boolean loading) {
        this.handler.post(new StateUpdateRunnable(0, this, loading));
    }

    /**
     * An on-demand item ended: back to the live channel played before it.
     */
    @Override
    public final void onPlaybackEnded() {
        this.handler.post(() -> {
            // autoResume is read only when the posted task runs, not when the item ends.
            if (this.autoResume) {
                this.player.resumePrevious();
            }
        });
    }

    /**
     * The video quality picked in the settings (0: automatic).
     */
    @Override
    public final int getVideoQuality() {
        // Stored as text, with "0" used when nothing is stored.
        return Integer.parseInt(this.app.preferenceStore.getString("Setup", "videoQuality", "0"));
    }

    @Override
    public final void updateProgress(float progress, String position, String duration) {
        this.handler.post(new ProgressUpdateRunnable(this, progress, position, duration));
    }
}
