package api;

import app.core.AppContext;
import br.com.maxvibe.oletv.R;

import org.json.JSONObject;

/**
 * The account's requests from the menu (logout, password change, activation codes for a new
 * device), on the application's services. Their results go to the state holder's listener.
 */
public final class AccountService {
    public final AppContext app;
    /** The activation code last shown for a new device; null when none is waited on. */
    public volatile String activationCode;

    public AccountService(AppContext app) {
        this.app = app;
    }

    /** Changes the account's password; LogoutApiCallback kind 0 takes the reply. */
    public final void changePassword(String current, String password) {
        this.app.apiClient.newRequest("account_change_password").putString("password", current).putString("newPassword", password).send(new LogoutApiCallback(this, 0));
    }

    /**
     * Asks for an activation code to show as a QR code for a new device, then asks every 2 s
     * whether it was used or expired, while it is the code last shown.
     */
    public final void requestActivationCode() {
        new Thread(() -> {
            ApiClientHolder holder = this.app.apiHolder;
            JSONObject response = this.app.apiClient.newRequest("device_activation_code").execute();
            JSONObject data = response == null ? null : response.optJSONObject("data");
            if (holder == null || data == null) {
                if (holder != null) {
                    holder.listener.onNewDeviceMessage(R.string.error_unknown);
                }
                return;
            }
            String code = data.optString("hash");
            this.activationCode = code;
            holder.listener.onActivationCode(code);
            while (code.equals(this.activationCode)) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    return;
                }
                JSONObject status = this.app.apiClient.newRequest("device_activation_code_status").putString("hash", code).execute();
                String state = status == null || status.optJSONObject("data") == null ? "" : status.optJSONObject("data").optString("state");
                if ("used".equals(state)) {
                    holder.listener.onActivationCodeUsed(code);
                    return;
                }
                if ("expired".equals(state)) {
                    holder.listener.onActivationCodeExpired(code);
                    return;
                }
            }
        }).start();
    }
}
