package kd.bos.stub;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;

/**
 * Stand-in support, not a platform class: the host-file entry of the account that the current
 * thread's request context names.
 */
public final class StubAccounts {

    private StubAccounts() {
    }

    /** The current account's entry of the host file's "accounts" list, an empty object if none. */
    public static JSONObject current() {
        RequestContext context = RequestContext.get();
        String accountId = context == null ? null : context.getAccountId();
        for (Object item : StubEnv.list("accounts")) {
            JSONObject account = (JSONObject) item;
            if (accountId != null && accountId.equals(account.getString("accountId"))) {
                return account;
            }
        }
        return new JSONObject();
    }
}
