package api;

import app.core.AppContext;

/**
 * The account's requests from the menu (logout), on the application's services.
 */
public final class AccountService {
    public final AppContext app;

    public AccountService(AppContext app) {
        this.app = app;
    }
}
