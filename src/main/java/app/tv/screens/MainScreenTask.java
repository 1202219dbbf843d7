/*
 * Carries out one of several main-screen UI steps chosen by action. These include confirming a new
 * parental password with the server, recording-list status text, media error messages, reloading
 * the program guide for the selected channel, and building and removing the parental-control PIN
 * overlay. Others cover message badges, hiding the overlay panel and the player quality title.
 * Every branch reads or writes views and fields of the shared MainFragment, so it must run on the
 * thread that owns those views.
 */
package app.tv.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;

import java.util.ArrayList;

import org.json.JSONException;

import adapters.ChannelGuideLoader;
import adapters.MessageGridAdapter;
import api.ApiClient;
import app.view.ViewAction;
import model.Channel;
import session.AccountSession;
import util.IdGenerator;

/**
 * Tarefa
 */
public final class MainScreenTask implements Runnable {
    /** Ação */
    public final int action;

    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /**
     * Construtor
     * @param v Exibição principal do aplicativo
     * @param i Ação
     */
    public MainScreenTask(final MainFragment v, final int i) {
        action = i;
        fragment = v;
    }

    @Override
    public final void run() {
        switch (action) {
            case 10:
                // Action 10 is the confirmation step started by PasswordEntryRunnable action 3,
                // which saved the first entry in newPassword. The PIN entry is closed and focus
                // returned to the change-password button before the two entries are compared.
                fragment.closePinEntry();
                fragment.menuView.findViewById(R.id.parentalControlButtonChangePassword).requestFocus();
                // Only an exact match of the second entry against the first is sent; a mismatch
                // shows the invalid-confirmation text and makes no request.
                if (fragment.pinBuffer.toString().equals(fragment.newPassword)) {
                    AccountSession session = fragment.app.accountSession;
                    String password = fragment.newPassword;
                    ApiClient client = session.app.apiClient;
                    String endpoint = IdGenerator.get(25);
                    ApiClient.Request request = client.new Request(endpoint);
                    request.putString("password", password);
                    // The request runs on a thread of its own; the result is shown on the main
                    // thread, while the menu is still open.
                    request.send(response -> {
                        // A null response, a status other than "success" or a missing status field
                        // all end as the unknown-error text.
                        boolean changed = false;
                        if (response != null) {
                            try {
                                if ("success".equals(response.getString("status"))) {
                                    // The session's unlocked flag is cleared after a successful
                                    // change; it is the same flag that action 4 sets once a PIN is
                                    // accepted.
                                    session.unlocked = false;
                                    changed = true;
                                }
                            } catch (JSONException e) {
                                changed = false;
                            }
                        }
                        int text = changed ? R.string.password_changed : R.string.error_unknown;
                        fragment.handler.post(() -> {
                            // The menu may have closed while the request ran, so a null menuView
                            // drops the result.
                            if (fragment.menuView != null) {
                                ((TextView) fragment.menuView.findViewById(R.id.parentalControlPasswordChangeMessage)).setText(text);
                            }
                        });
                    });
                } else {
                    ((TextView) fragment.menuView.findViewById(R.id.parentalControlPasswordChangeMessage)).setText(R.string.confirmation_invalid);
                }
                break;
            case 11:
                // Actions 11 and 12 differ only in text: both swap the recordings spinner for the
                // info line, and do nothing when the recordings view is gone.
                if (fragment.recordingsView != null) {
                    ((TextView) fragment.recordingsView.findViewById(R.id.recordingInfo)).setText(R.string.no_recordings_available);
                    fragment.recordingsView.findViewById(R.id.recordingInfo).setVisibility(View.VISIBLE);
                    fragment.recordingsView.findViewById(R.id.recordingLoading).setVisibility(View.GONE);
                }
                break;
            case 12:
                if (fragment.recordingsView != null) {
                    ((TextView) fragment.recordingsView.findViewById(R.id.recordingInfo)).setText(R.string.loading_error);
                    fragment.recordingsView.findViewById(R.id.recordingInfo).setVisibility(View.VISIBLE);
                    fragment.recordingsView.findViewById(R.id.recordingLoading).setVisibility(View.GONE);
                }
                break;
            case 13:
                fragment.closeMenu(false);
                break;
            case 8:
                // Actions 8 and 9, like PasswordEntryRunnable action 5, replace the loading view
                // with a media message and differ only in the text.
                fragment.loadingView.setVisibility(View.GONE);
                fragment.mediaMessage.setText(R.string.media_message_unavailable);
                fragment.mediaMessage.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Action 2 reloads the guide only when the selected channel changed or no program
                // is selected yet, so repeated posts for the same loaded channel start no new
                // load.
                ChannelGuideLoader loader = fragment.guideLoader;
                if (loader != null) {
                    Channel channel = fragment.selectedChannel;
                    if (loader.channel != channel || loader.selectedIndex == -1) {
                        loader.channel = channel;
                        // The list is emptied and listeners notified before the loader thread
                        // starts, so the old channel's programs vanish at once instead of
                        // lingering until the load ends.
                        loader.programs = new ArrayList<>();
                        loader.selected = null;
                        loader.selectedIndex = -1;
                        loader.notifyChanged();
                        MainFragment owner = loader.fragment;
                        owner.handler.post(new PasswordEntryRunnable(owner, 4));
                        new ChannelGuideLoader.LoaderThread(loader).start();
                    }
                }
                break;
            case 3:
                fragment.loadingView.setVisibility(View.GONE);
                // The overlay is built only once; while it is already attached, action 3 only
                // hides the loading view.
                if (fragment.parentalControlView == null) {
                    fragment.pinBuffer.setLength(0);
                    fragment.keypadController.reset();
                    if (fragment.isMenuOpen()) {
                        fragment.closeMenu(true);
                    }
                    // checkPin makes PasswordEntryRunnable action 2 verify the four digits with
                    // the server, and onPinAccepted runs action 4 when they are accepted.
                    fragment.checkPin = true;
                    fragment.onPinAccepted = new MainScreenTask(fragment, 4);
                    fragment.parentalControlView = (ViewGroup) fragment.getLayoutInflater().inflate(R.layout.container_parental_control, fragment.rootView, false);
                    // Every digit and the back key end in MainFragment.onPinKey:
                    // KeypadClickListener types 0 to 4 call it directly, and the
                    // SynopsisClickListener actions 0 and 1 used for 7 and 9 call it too.
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber1).setOnClickListener(new KeypadClickListener(fragment, 0));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber2).setOnClickListener(new KeypadClickListener(fragment, 1));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber3).setOnClickListener(new KeypadClickListener(fragment, 0));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber4).setOnClickListener(new KeypadClickListener(fragment, 2));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber5).setOnClickListener(new KeypadClickListener(fragment, 0));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber6).setOnClickListener(new KeypadClickListener(fragment, 3));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber7).setOnClickListener(new SynopsisClickListener(fragment, 0));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber8).setOnClickListener(new KeypadClickListener(fragment, 4));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber9).setOnClickListener(new SynopsisClickListener(fragment, 1));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumber0).setOnClickListener(new KeypadClickListener(fragment, 0));
                    fragment.parentalControlView.findViewById(R.id.parentalControlNumberBack).setOnClickListener(new KeypadClickListener(fragment, 0));
                    fragment.pinDigit1 = (TextView) fragment.parentalControlView.findViewById(R.id.parentalControlDigit1);
                    fragment.pinDigit2 = (TextView) fragment.parentalControlView.findViewById(R.id.parentalControlDigit2);
                    fragment.pinDigit3 = (TextView) fragment.parentalControlView.findViewById(R.id.parentalControlDigit3);
                    fragment.pinDigit4 = (TextView) fragment.parentalControlView.findViewById(R.id.parentalControlDigit4);
                    fragment.numericPad = (LinearLayout) fragment.parentalControlView.findViewById(R.id.parentalControlNumericPad);
                    fragment.blockedMessage = (TextView) fragment.parentalControlView.findViewById(R.id.parentalControlBlocked);
                    // Index 1 places the overlay after the first child of rootView and before
                    // any later ones.
                    fragment.rootView.addView(fragment.parentalControlView, 1);
                    // View.post queues the refresh on the view's message queue, so it runs after
                    // this branch returns and the overlay is attached.
                    fragment.blockedMessage.post(fragment.refreshParentalRunnable);
                    // The numeric pad is made visible only when the buttons pane is visible;
                    // otherwise it keeps the visibility set in its layout.
                    if (fragment.buttonsPane.getVisibility() == View.VISIBLE && fragment.numericPad != null) {
                        fragment.numericPad.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                // Action 4 runs once a PIN is accepted: it unlocks the session, removes the
                // overlay and asks the player to refresh its playback state now that the session
                // is unlocked.
                fragment.app.accountSession.unlocked = true;
                fragment.removeParentalControl();
                fragment.player.refreshPlaybackState();
                break;
            case 5:
                fragment.removeParentalControl();
                break;
            case 6:
                // Action 6 backs out of a password entry: it stops waiting for one and returns
                // focus to the parental-control menu button before closing the PIN entry.
                fragment.awaitingPassword = false;
                fragment.menuView.findViewById(R.id.menuButtonParentalControl).requestFocus();
                fragment.closePinEntry();
                break;
            case 7:
                if (fragment.menuView != null) {
                    MessageGridAdapter adapter = (MessageGridAdapter) ((GridView) fragment.menuView.findViewById(R.id.messagesGrid)).getAdapter();
                    adapter.handler.post(new ViewAction(14, adapter));
                }
                // With no unread messages the messages button is hidden; otherwise the badge is
                // updated.
                if (fragment.app.messageLoader.unreadCount > 0) {
                    fragment.updateMessagesBadge();
                } else {
                    fragment.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(View.GONE);
                }
                break;
            case 9:
                fragment.loadingView.setVisibility(View.GONE);
                fragment.mediaMessage.setText(R.string.media_message_network);
                fragment.mediaMessage.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Action 1 fades out the overlay panel only when it is showing, then cancels any
                // queued hideOverlayRunnable so a stale hide cannot fire later.
                if (fragment.overlayPanel.getVisibility() != View.GONE) {
                    fragment.overlayPanel.startAnimation(fragment.fadeOutAnimation);
                    fragment.overlayPanel.setVisibility(View.GONE);
                }
                fragment.handler.removeCallbacks(fragment.hideOverlayRunnable);
                break;
            case 0:
                fragment.showControls(false);
                break;
            default:
                // Any action not listed, such as 14, copies the player's quality label into the
                // title when the title view exists.
                if (fragment.playerTitle != null) {
                    fragment.playerTitle.setText(fragment.player.qualityLabel);
                }
        }
    }
}
