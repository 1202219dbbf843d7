/*
 * Dialog button handler that starts a logout. Whichever button index arrives, it sends a request
 * named by IdGenerator.get(14) through the account service's API client, with a LogoutApiCallback
 * built with 1 handling the reply.
 */
package app.tv.screens;

import android.content.DialogInterface;

import api.AccountService;
import api.LogoutApiCallback;
import util.IdGenerator;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {

    public final MainFragment fragment;

    public LogoutDialogListener(final MainFragment v) {
        fragment = v;
    }

    @Override
    public final void onClick(final DialogInterface d, final int i) {
        AccountService service = fragment.app.accountService;
        service.app.apiClient.newRequest(IdGenerator.get(14)).send(new LogoutApiCallback(service, 1));
    }
}
