/*
 * Base for mail stores, holding the account plus socket timeouts in milliseconds: 30 s connect, 60
 * s read.
 */
package com.renrara.fjds.mail;

import com.renrara.fjds.Account;

public class Store {
    protected final Account mAccount;

    protected static final int SOCKET_CONNECT_TIMEOUT = 30000;
    protected static final int SOCKET_READ_TIMEOUT = 60000;

    protected Store(Account account) {
        mAccount = account;
    }

}
