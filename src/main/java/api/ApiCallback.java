package api;

import java.util.ArrayList;

import app.channel.ChannelSyncTask;
import app.channel.RunnableTask;
import app.core.AppContext;
import model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 0 takes the reply to a login, a QR activation or a session resume for an ApiClientHolder.
 * A session is kept and its channel list and messages loaded; over the device limit the account's
 * devices are shown; any other refusal goes back to the login screen, and no reply at all is
 * OFFLINE.
 */
public final class ApiCallback implements ApiClient.Callback {
    public static final int NO_SESSION = 401;
    public static final int TOO_MANY_DEVICES = 409;
    public static final int UPDATE_REQUIRED = 426;

    public final Object target;
    public final int kind;

    public ApiCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onResult(JSONObject response) {
        ApiClientHolder holder = (ApiClientHolder) this.target;
        AppContext app = holder.app;
        if (response == null) {
            holder.setState(ApiClientHolder.PlayerState.OFFLINE);
            return;
        }
        try {
            if ("success".equals(response.getString("status"))) {
                JSONObject data = response.getJSONObject("data");
                app.apiClient.token = data.getString("token");
                app.preferenceStore.putString("Authentication", "token", app.apiClient.token);
                app.accountSession.deviceId = data.getString("deviceId");
                // The account's interface mode; the last-watched row shows only in ADVANCED.
                app.preferenceStore.mode = ApiClientHolder.PlayerEvent.valueOf(data.getString("interfaceMode"));
                holder.listener.onInterfaceModeChanged(app.preferenceStore.mode);
                holder.listener.onAccountChanged(data.getString("name"), true);
                holder.setState(ApiClientHolder.PlayerState.LOADING);
                // A full reload: its progress is shown, and at its end restart() goes to ACTIVE.
                new ChannelSyncTask(app.channelLoader, data.getString("channelsHash"), true).run();
                new RunnableTask(data.getInt("messageLogId"), 0, app.messageLoader).run();
                return;
            }
            int errorCode = response.getInt("errorCode");
            if (errorCode == TOO_MANY_DEVICES) {
                JSONArray records = response.getJSONArray("devices");
                ArrayList<DeviceInfo> devices = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    devices.add(new DeviceInfo(record.getString("id"), record.getString("name"), record.getBoolean("locked")));
                }
                holder.listener.onDevicesLoaded(devices);
                holder.setState(ApiClientHolder.PlayerState.DEVICE_LIMIT);
            } else if (errorCode == UPDATE_REQUIRED) {
                holder.setState(ApiClientHolder.PlayerState.UPDATE_REQUIRED);
            } else {
                app.apiClient.token = null;
                app.preferenceStore.putString("Authentication", "token", null);
                holder.setState(ApiClientHolder.PlayerState.LOGIN);
                // A saved session that ran out is no refused login.
                if (errorCode != NO_SESSION) {
                    holder.listener.onLoginRefused();
                }
            }
        } catch (JSONException e) {
            holder.setState(ApiClientHolder.PlayerState.LOGIN);
        }
    }
}
