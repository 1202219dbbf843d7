package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.tv.screens.MainFragment;
import br.com.maxvibe.oletv.R;
import model.DeviceInfo;

/**
 * The account's devices, in the menu's My Devices grid (fragment set) and on the too-many-devices
 * screen (fragment null). Each item view is tagged with its DeviceInfo; the devices picked for
 * removal are in selected and shown activated.
 */
public final class DeviceAdapter extends BaseAdapter {
    public final AppContext app;
    public final MainFragment fragment;
    public final List<DeviceInfo> items;
    public final ArrayList<DeviceInfo> selected = new ArrayList<>();

    public DeviceAdapter(AppContext app, MainFragment fragment, List<DeviceInfo> items) {
        this.app = app;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = GridListAdapter.cell(convertView, parent);
        DeviceInfo device = this.items.get(position);
        // The device in use is named as such; it can't be picked.
        view.setText(device.id.equals(this.app.accountSession.getDeviceId()) ? device.name + " (" + parent.getContext().getString(R.string.device_current) + ")" : device.name);
        view.setEnabled(!device.locked);
        view.setActivated(this.selected.contains(device));
        view.setTag(device);
        return view;
    }
}
