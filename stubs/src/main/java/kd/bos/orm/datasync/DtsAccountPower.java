package kd.bos.orm.datasync;

import kd.bos.stub.StubAccounts;

/**
 * Stand-in for the platform's DTS account switch: the current account's host-file "dtsEnable".
 */
public class DtsAccountPower {

    public static boolean isAccountDtsEnable() {
        return StubAccounts.current().getBooleanValue("dtsEnable");
    }
}
