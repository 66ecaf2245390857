/*
 * Persists mail accounts in an SQLite table keyed by mail address and mirrors them in a HashMap
 * cache. Reads go through syncCache, which loads the whole table into the map on first use. After
 * that, every write updates both the database row and the map entry, so the cache stays current
 * without reloading. Public lookups fold the address to lower case with Locale.US before using it
 * as a key. All public methods are synchronized on the instance, so the cache and the database
 * change together.
 */
package com.renrara.fjds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrara.fjds.EmailAccount;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class EmailAccountManager {
    static final String TABLE_NAME = "email_accounts";

    static final String COL_MAIL_ADDRESS = "mail_address";
    static final String COL_NICKNAME = "show_name";
    static final String COL_URI = "uri";
    static final String COL_LAST_CHECK = "last_check";
    static final String COL_UID_LOW = "uid_low";
    static final String COL_UID_HIGH = "uid_high";

    private DBOpenHelper dbHelper;

    /**
     * Starts true so the first read loads the table; syncCache clears it once the load completes.
     */
    private boolean dirty;
    private HashMap<String, EmailAccount> accounts;

    EmailAccountManager(DBOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        dirty = true;
        accounts = new HashMap<String, EmailAccount>();
    }

    /**
     * When dirty, rebuilds the map from every row, keyed by the address exactly as stored;
     * lastCheck comes back from its epoch-millisecond column as a Date.
     */
    private void syncCache() {
        if (dirty) {
            accounts.clear();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

            int mailAddressIndex = c.getColumnIndexOrThrow(COL_MAIL_ADDRESS);
            int nicknameIndex = c.getColumnIndexOrThrow(COL_NICKNAME);
            int uriIndex = c.getColumnIndexOrThrow(COL_URI);
            int lastCheckIndex = c.getColumnIndexOrThrow(COL_LAST_CHECK);
            int uidLowIndex = c.getColumnIndexOrThrow(COL_UID_LOW);
            int uidHighIndex = c.getColumnIndexOrThrow(COL_UID_HIGH);

            while (c.moveToNext()) {
                String mailAddress = c.getString(mailAddressIndex);
                String nickname = c.getString(nicknameIndex);
                String uri = c.getString(uriIndex);
                long lastCheckTime = c.getLong(lastCheckIndex);
                String uidLow = c.getString(uidLowIndex);
                String uidHigh = c.getString(uidHighIndex);

                EmailAccount account = new EmailAccount(mailAddress, nickname, uri,
                        new Date(lastCheckTime), uidLow, uidHigh);
                accounts.put(mailAddress, account);
            }
            c.close();

            dirty = false;
        }
    }

    /**
     * Syncs first so the map holds the full table before this account is put into it.
     */
    private void addAccount(EmailAccount account) {
        syncCache();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_MAIL_ADDRESS, account.mailAddress);
        cv.put(COL_NICKNAME, account.nickname);
        cv.put(COL_URI, account.uri);
        cv.put(COL_LAST_CHECK, account.lastCheck.getTime());
        cv.put(COL_UID_LOW, account.uidLow);
        cv.put(COL_UID_HIGH, account.uidHigh);
        db.insert(TABLE_NAME, null, cv);

        accounts.put(account.mailAddress, account);
    }

    private void updateAccount(EmailAccount account) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_MAIL_ADDRESS, account.mailAddress);
        cv.put(COL_NICKNAME, account.nickname);
        cv.put(COL_URI, account.uri);
        cv.put(COL_LAST_CHECK, account.lastCheck.getTime());
        cv.put(COL_UID_LOW, account.uidLow);
        cv.put(COL_UID_HIGH, account.uidHigh);
        // Acts as an upsert: the row is matched on the address, and if no row changed a new one is
        // inserted, so it works whether or not the account is already stored. It does not load the
        // cache itself; both callers reach it through getAccount, which already has.
        int dbrow = db.update(TABLE_NAME, cv, COL_MAIL_ADDRESS + " = ?", new String[]{account.mailAddress});
        if (dbrow == 0) {
            db.insert(TABLE_NAME, null, cv);
        }

        accounts.put(account.mailAddress, account);
    }

    /**
     * 判断指定邮箱地址的账号是否已存在
     *
     * @param mailAddress 邮箱地址
     * @return true 账号已存在
     */
    public synchronized boolean existsAccount(String mailAddress) {
        return getAccount(mailAddress) != null;
    }

    /**
     * 根据邮件地址获取账号详情
     *
     * @return 账号详情
     */
    public synchronized EmailAccount getAccount(String mailAddress) {
        // Lower-casing with Locale.US keeps the fold independent of the device language, so the
        // key matches the form addOrUpdateAccount stores.
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);
        syncCache();
        return accounts.get(mailAddressLC);
    }

    /**
     * 添加一个账号，如果有同名的现有账户将更新其显示名称。
     *
     * @param mailAddress 邮箱地址
     * @return true 添加了新账户，false 更新了现有账户
     */
    public synchronized boolean addOrUpdateAccount(String mailAddress, String nickname,
                                                   String uri) {

        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);

        // getAccount folds again and loads the cache, so this check reflects the full table.
        EmailAccount oldAccount = getAccount(mailAddressLC);
        if (oldAccount == null) {
            // A new account starts with lastCheck at time 0 and null uidLow and uidHigh.
            EmailAccount newAccount = new EmailAccount(mailAddressLC, nickname, uri,
                    new Date(0), null, null);
            addAccount(newAccount);
            return true;
        } else {
            // Only nickname and uri are replaced; lastCheck and the UID bounds are carried over
            // from the stored account, so this call leaves the sync state untouched.
            EmailAccount newAccount = new EmailAccount(mailAddressLC, nickname, uri,
                    oldAccount.lastCheck, oldAccount.uidLow, oldAccount.uidHigh);
            updateAccount(newAccount);
            return false;
        }
    }

    /**
     * 更新指定邮箱的同步信息
     */
    public synchronized void updateSync(String mailAddress, Date lastCheck, String uidLow,
                                        String uidHigh) {
        // An unknown address is ignored without error; for a known one the address, nickname and
        // uri are kept and only the three sync values change.
        EmailAccount oldAccount = getAccount(mailAddress);
        if (oldAccount != null) {
            EmailAccount newAccount = new EmailAccount(oldAccount.mailAddress,
                    oldAccount.nickname, oldAccount.uri, lastCheck, uidLow, uidHigh);
            updateAccount(newAccount);
        }
    }

    /**
     * 获取当前已登记的所有邮箱账号
     *
     * @return 已登记的所有账号
     */
    public synchronized Set<EmailAccount> getAccounts() {
        // Returns a new set, so callers can add or remove items without touching the cache; the
        // account objects themselves are the cached ones.
        Set<EmailAccount> accounts = new HashSet<EmailAccount>();
        syncCache();
        accounts.addAll(this.accounts.values());
        return accounts;
    }

    /**
     * 删除一个邮箱账号
     *
     * @param mailAddress 邮箱地址
     */
    public synchronized void deleteAccount(String mailAddress) {
        // The delete matches the folded address, and the map entry is dropped as well, so the
        // cache agrees with the table.
        syncCache();
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COL_MAIL_ADDRESS + " = ?", new String[]{mailAddressLC});

        accounts.remove(mailAddressLC);
    }
}
