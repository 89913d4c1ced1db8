/*
 * Wraps one AccountItem reference in a public mutable field set at construction.
 */
package com.brireria.webstorage.event;

import com.brireria.webstorage.console.AccountItem;

public class RefreshMenuEvent {
    public AccountItem selectAccount;
    public RefreshMenuEvent(AccountItem selectAccount) {
        this.selectAccount = selectAccount;
    }
}
