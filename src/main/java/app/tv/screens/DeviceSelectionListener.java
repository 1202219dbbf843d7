/*
 * Toggles a clicked device in a DeviceAdapter's selected list and enables the remove-devices
 * button only while that list is non-empty. Kind 0 serves the myDevicesGrid adapter in a
 * MainFragment's menu and reads the session through the adapter's fragment. Any other kind serves
 * a MainActivity's deviceStore. Locked devices, and the device whose id matches the session's
 * device id, are never toggled.
 */
package app.tv.screens;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import adapters.DeviceAdapter;
import model.DeviceInfo;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

import java.util.ArrayList;

public final class DeviceSelectionListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public DeviceSelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                MainFragment mainFragment = (MainFragment) this.target;
                DeviceAdapter deviceAdapter = (DeviceAdapter) ((GridView) mainFragment.menuView.findViewById(R.id.myDevicesGrid)).getAdapter();
                DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
                // A locked device is ignored entirely here, with no toggle, no redraw and no
                // button update.
                if (!deviceInfo.locked) {
                    MainFragment owner = deviceAdapter.fragment;
                    String deviceId = owner.app.accountSession.getDeviceId();
                    // the device in use cannot be selected
                    if (!deviceInfo.id.equals(deviceId)) {
                        ArrayList<DeviceInfo> selected = deviceAdapter.selected;
                        // The selection toggles: contains and remove rely on DeviceInfo equality,
                        // and notifyDataSetChanged redraws the grid to show the new state.
                        if (selected.contains(deviceInfo)) {
                            selected.remove(deviceInfo);
                        } else {
                            selected.add(deviceInfo);
                        }
                        deviceAdapter.notifyDataSetChanged();
                        int selectedCount = selected.size();
                        View menuPane = owner.menuView;
                        // When the owner's menuView is null the button is left alone, though the
                        // selection has already changed.
                        if (menuPane != null) {
                            menuPane.findViewById(R.id.menuButtonRemoveDevice).setEnabled(selectedCount > 0);
                        }
                    }
                }
                return;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.target;
                DeviceAdapter deviceStore = mainActivity.deviceStore;
                DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
                if (!deviceInfo.locked) {
                    String deviceId = deviceStore.app.accountSession.getDeviceId();
                    if (!deviceInfo.id.equals(deviceId)) {
                        ArrayList<DeviceInfo> selected = deviceStore.selected;
                        if (selected.contains(deviceInfo)) {
                            selected.remove(deviceInfo);
                        } else {
                            selected.add(deviceInfo);
                        }
                        deviceStore.notifyDataSetChanged();
                    }
                }
                // Unlike kind 0, the button is refreshed on every click, including locked or
                // current-device ones, from the size of deviceStore.selected.
                mainActivity.videoFragmentContainer.findViewById(R.id.removeDevices).setEnabled(mainActivity.deviceStore.selected.size() > 0);
                return;
            }
        }
    }
}
