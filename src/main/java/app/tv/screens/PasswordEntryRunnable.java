/*
 * Runs one step of the fragment's list focus, toast, media-message, recordings-status and PIN
 * handling, chosen by action. Action 2 handles PIN entry. Once four digits are buffered, it may
 * verify them with the server under a failure lockout, then runs fragment.onPinAccepted or clears
 * the digit views. Action 3 stores a first password entry and reopens PIN entry with
 * MainScreenTask action 10 to confirm it.
 */
package app.tv.screens;

import android.view.View;
import android.widget.Toast;

import br.com.maxvibe.oletv.R;

import org.json.JSONException;
import org.json.JSONObject;

import adapters.CategoryAdapter;
import adapters.GridListAdapter;
import api.ApiClient;
import session.AccountSession;
import util.IdGenerator;

/**
 * Tecla do controle parental pressionada
 */
public final class PasswordEntryRunnable implements Runnable {
    /** Ação */
    public final int action;

    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /**
     * Construtor
     *
     * @param v Exibição principal do aplicativo
     * @param action Ação
     */
    public PasswordEntryRunnable(final MainFragment v, final int action) {
        this.action = action;
        fragment = v;
    }

    @Override
    public final void run() {
        switch (action) {
            case 9:
                // Action 9 restores the grid's saved focus position once, clamped to the last
                // item. A pending 7 with 5 items focuses index 4, and a pending -1 focuses
                // nothing. An empty grid falls back to the default focus.
                if (fragment.gridAdapter.itemCount() > 0) {
                    GridListAdapter adapter = fragment.gridAdapter;
                    int position = adapter.pendingFocusPosition;
                    if (position >= adapter.items.size()) {
                        position = adapter.items.size() - 1;
                    }
                    // Resetting to -1 makes the saved position one-shot.
                    adapter.pendingFocusPosition = -1;
                    if (position >= 0) {
                        fragment.gridList.getChildAt(position).requestFocus();
                    }
                } else {
                    fragment.focusDefault();
                }
                break;
            case 7:
                // The previous toast is cancelled so repeated presses replace it instead of
                // queueing behind it.
                if (fragment.toast != null) {
                    fragment.toast.cancel();
                }
                fragment.toast = Toast.makeText(fragment.getContext(), R.string.favorite_list_full, Toast.LENGTH_SHORT);
                fragment.toast.show();
                break;
            case 6:
                // Action 6 does the same for the category list, without the empty-list fallback;
                // an empty list clamps to -1 and focuses nothing.
                CategoryAdapter categories = fragment.categoryAdapter;
                int position = categories.pendingFocusPosition;
                if (position >= categories.items.size()) {
                    position = categories.items.size() - 1;
                }
                categories.pendingFocusPosition = -1;
                if (position >= 0) {
                    fragment.categoryList.getChildAt(position).requestFocus();
                }
                break;
            case 5:
                fragment.loadingView.setVisibility(View.GONE);
                fragment.mediaMessage.setText(R.string.media_message_device);
                fragment.mediaMessage.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (fragment.recordingsView != null) {
                    fragment.recordingsView.findViewById(R.id.recordingInfo).setVisibility(View.GONE);
                    fragment.recordingsView.findViewById(R.id.recordingLoading).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                fragment.newPassword = fragment.pinBuffer.toString();
                fragment.showPinEntry(new MainScreenTask(fragment, 10), false, R.string.password_confirmation);
                break;
            case 2:
                StringBuilder pin = fragment.pinBuffer;
                // Fewer than four digits leave the buffer untouched and do nothing, so this may
                // run after every key press.
                if (pin.length() == 4) {
                    boolean accepted = true;
                    // With checkPin false, any four digits are accepted without asking the server.
                    if (fragment.checkPin) {
                        AccountSession session = fragment.app.accountSession;
                        String password = pin.toString();
                        accepted = false;
                        // Após 3 tentativas erradas, novas tentativas ficam bloqueadas por 60 s
                        if (!(session.failedAttempts >= 3L && session.lastFailureTime + 60000L > System.currentTimeMillis())) {
                            ApiClient client = session.app.apiClient;
                            String endpoint = IdGenerator.get(24);
                            ApiClient.Request request = client.new Request(endpoint);
                            request.putString("password", password);
                            // execute returns the response directly, so this branch waits for the
                            // server on whichever thread runs it.
                            JSONObject response = request.execute();
                            if (response != null) {
                                try {
                                    if ("success".equals(response.getString("status"))) {
                                        session.failedAttempts = 0L;
                                        session.lastFailureTime = 0L;
                                        accepted = true;
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // A failure within 20 s of the previous one adds to the count; a later
                            // failure restarts it at 1. Failing at 0 s, 10 s and 25 s gives counts
                            // 1, 2 and 3. Attempts are then refused until 85 s, without contacting
                            // the server or changing the count.
                            if (!accepted) {
                                if (session.lastFailureTime + 20000L > System.currentTimeMillis()) {
                                    session.failedAttempts += 1L;
                                } else {
                                    session.failedAttempts = 1L;
                                }
                                session.lastFailureTime = System.currentTimeMillis();
                            }
                        }
                    }
                    if (accepted) {
                        Runnable callback = fragment.onPinAccepted;
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        // A rejected PIN, including one refused by the lockout, blanks the four
                        // digit views and reposts the blocked-text refresh.
                        fragment.pinDigit1.setText("");
                        fragment.pinDigit2.setText("");
                        fragment.pinDigit3.setText("");
                        fragment.pinDigit4.setText("");
                        fragment.blockedMessage.post(fragment.refreshParentalRunnable);
                    }
                    // The buffer is emptied after every four-digit attempt, accepted or not.
                    pin.setLength(0);
                }   break;
            case 1:
                fragment.showMenu(true);
                break;
            // Action 0 and any unlisted action both close the menu.
            case 0:
                fragment.closeMenu(false);
                break;
            case 8:
                // Action 8 hides both the info line and the spinner, checking each view for null.
                if (fragment.recordingsView != null) {
                    final View info = fragment.recordingsView.findViewById(R.id.recordingInfo);
                    final View bar = fragment.recordingsView.findViewById(R.id.recordingLoading);
                    if (info != null) {
                        info.setVisibility(View.GONE);
                    }
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                fragment.closeMenu(false);
        }
    }
}
