package api;

import org.json.JSONObject;

/**
 * Kind 1 takes the reply to a logout: whatever the backend answers, the session ends on this
 * device. Kind 0 takes the reply to a password change: the listener gets 200 (changed), 400 (the
 * current password is wrong), 300 (the new one is too short) or 0 (anything else).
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
        ApiClientHolder holder = this.service.app.apiHolder;
        if (this.kind == 0) {
            int code = response == null ? 0 : "success".equals(response.optString("status")) ? 200 : response.optInt("errorCode");
            if (holder != null) {
                holder.listener.onPasswordChangeResult(code == 400 || code == 300 || code == 200 ? code : 0);
            }
            return;
        }
        holder.logout();
    }
}
