package kd.bos.dc.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's account utility: the accounts of the host file's "accounts" list.
 */
public class AccountUtils {

    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>();
        for (Object item : StubEnv.list("accounts")) {
            JSONObject json = (JSONObject) item;
            Account account = new Account();
            account.setAccountId(json.getString("accountId"));
            account.setTenantId(json.getString("tenantId"));
            account.setAccountName(json.getString("accountName"));
            account.setAccountNumber(json.getString("accountNumber"));
            accounts.add(account);
        }
        return accounts;
    }

    /** The account with that id, or null. */
    public static Account getAccountById(String accountId) {
        for (Account account : getAllAccountsOfCurrentEnv()) {
            if (account.getAccountId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }
}
