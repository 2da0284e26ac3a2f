/*
 * Reports, as JSON, each data-sync destination configured for the accounts of the current
 * environment and whether it can be reached. handle0 calls getDtsConfig, which visits every
 * account under its own thread lifecycle and request context and reads destination entries only
 * from accounts where DTS is enabled. Entries not seen before go to addConfig, which probes each
 * through a checker and appends the result to a list shared across accounts. The list is then
 * reduced to one entry per address, destination type and status.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.check.address.DestinationChecker;
import kd.bos.dts.check.address.DestinationCheckerFactory;
import kd.bos.dts.init.AddressStatus;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.dts.vo.DtsConfigVO;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;

/**
 * dts配置信息
 */
public class DtsConfigHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Log LOGGER = LogFactory.getLog(DtsConfigHandel.class);

    // singleton
    private static final DtsConfigHandel instance = new DtsConfigHandel();

    @Override
    public String[] getPaths() {
        // Both the slash-terminated and bare forms of the path are registered, so either URL
        // reaches this handler.
        return new String[] { "/goldeye/dtsConfig/", "/goldeye/dtsConfig" };
    }

    @Override
    public HttpHandler getHandler() {
        // The same instance serves every request; it keeps no per-request fields, and all request
        // data lives in locals.
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        // The reply is written in both outcomes: code 0 with the data list, or code -1 with
        // errorMsg when getDtsConfig throws.
        Map<String, Object> response = new HashMap<>(2);
        try {
            List<DtsConfigVO> dtsConfigVOS = getDtsConfig();
            response.put("code", 0);
            response.put("data", dtsConfigVOS);
        } catch (Exception e) {
            LOGGER.error("query dts config error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    private List<DtsConfigVO> getDtsConfig() {
        List<DtsConfigVO> dtsConfigVOS = new ArrayList<>(10);
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        // Shared across all accounts, so a destination that several accounts report, as judged by
        // AddressStatus equality, is probed only once.
        Set<AddressStatus> allSet = new HashSet<>(10);
        accounts.forEach(account -> {
            // start is paired with end in the finally block, so each account's thread state is
            // closed even when a lookup throws. The context set next is in place before the calls
            // below, which take no account argument. An exception for one account stops the whole
            // loop and reaches handle0's catch.
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if (DtsAccountPower.isAccountDtsEnable()) {
                    List<AddressStatus> ls = DtsSnapConfigDao.instance.getDestinationInfo();
                    ls.forEach(address -> {
                        if (allSet.add(address)) {
                            addConfig(dtsConfigVOS, address);
                        }
                    });
                }
            } finally {
                ThreadLifeCycleManager.end();
            }
        });
        // 对dtsConfig通过address+destype+status去重
        return dtsConfigVOS.stream()
            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(
                Comparator.comparing(o -> o.getAddress() + o.getDestype() + o.getStatus()))), ArrayList::new));
    }

    /**
     * Always appends exactly one entry. Status is 1 when the checker reports available, and 0
     * otherwise, with the checker's last check info. If getChecker throws, the address stays unset
     * and the exception message becomes errormsg.
     */
    private void addConfig(List<DtsConfigVO> dtsConfigVOS, AddressStatus address) {
        String destype = address.getDestinationtype();
        String region = address.getRegion();
        DtsConfigVO dtsConfigVO = new DtsConfigVO();
        dtsConfigVO.setDestype(destype);
        try {
            DestinationChecker checker = DestinationCheckerFactory.getChecker(destype, region);
            dtsConfigVO.setAddress(checker.getAddrString());
            if (checker.isAvailable()) {
                dtsConfigVO.setStatus(1);
            } else {
                dtsConfigVO.setStatus(0);
                dtsConfigVO.setErrormsg(checker.getLastCheckInfo());
            }
        } catch (Exception e) {
            LOGGER.error("check dts config error: ", e);
            dtsConfigVO.setStatus(0);
            dtsConfigVO.setErrormsg(e.getMessage());
        }
        dtsConfigVOS.add(dtsConfigVO);
    }

    /**
     * The predicate keeps its own seen map and answers true only the first time a key appears,
     * because putIfAbsent returns null only for an absent key. A null key throws, since
     * ConcurrentHashMap rejects nulls.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
