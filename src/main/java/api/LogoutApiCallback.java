package api;

import org.json.JSONObject;

/**
 * Kind 1 takes the reply to a logout: whatever the backend answers, the session ends on this
 * device.
 */
public final class LogoutApiCallback implements ApiClient.Callback {
    public final AccountService service;
    public final int kind;

    public LogoutApiCallback(AccountService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onResult(JSONObject response) {
        this.service.app.streamController.logout();
    }
}
