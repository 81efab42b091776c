package com.teltatra.sdk.allin.standin;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the AllIn pay server's order paths (not the real service), installed on a
 * {@link StandInServer}:
 * <ul>
 *     <li>POST /api/order/query (form: allin_trade_no, app_id) answers
 *     {"result":1,"data":"{\"allin_trade_no\":..,\"app_id\":..,\"status\":N}"}, status 2 when the
 *     order is paid and 1 when it is not; a request without an order or app id gets result 0.</li>
 *     <li>GET /api/order/pay_status?app_id&amp;allin_trade_no answers the raw status, "2" paid or
 *     "1" not paid; without an order or app id it answers HTTP 400.</li>
 * </ul>
 * No order is ever paid here: only a test's own call to {@link #setPaidForTest} marks one paid.
 */
public final class PayPaths {

    public static final String PATH_ORDER_QUERY = "/api/order/query";
    public static final String PATH_PAY_STATUS = "/api/order/pay_status";

    /** Order status: created, not paid. */
    public static final int STATUS_UNPAID = 1;
    /** Order status: paid. */
    public static final int STATUS_PAID = 2;

    /** Paid orders, as app id + "/" + AllIn trade number. */
    private final Set<String> mPaidOrders = ConcurrentHashMap.newKeySet();

    private PayPaths() {
    }

    public static PayPaths install(StandInServer server) {
        final PayPaths paths = new PayPaths();
        server.route(PATH_ORDER_QUERY, paths::queryOrder);
        server.route(PATH_PAY_STATUS, paths::payStatus);
        return paths;
    }

    /** Test hook: the order of this app counts as paid from now on. */
    public void setPaidForTest(String appId, String allinTradeNo) {
        mPaidOrders.add(appId + "/" + allinTradeNo);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private int status(String appId, String allinTradeNo) {
        return mPaidOrders.contains(appId + "/" + allinTradeNo) ? STATUS_PAID : STATUS_UNPAID;
    }

    private StandInServer.Response queryOrder(StandInServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return StandInServer.Response.status(405);
        }
        String appId = request.get("app_id");
        String tradeNo = request.get("allin_trade_no");
        JSONObject answer = new JSONObject();
        if (isEmpty(appId) || isEmpty(tradeNo)) {
            answer.put("result", 0);
            answer.put("error_msg", isEmpty(appId) ? "app_id is empty" : "allin_trade_no is empty");
            return StandInServer.Response.json(answer);
        }
        JSONObject order = new JSONObject();
        order.put("allin_trade_no", tradeNo);
        order.put("app_id", appId);
        order.put("status", status(appId, tradeNo));
        answer.put("result", 1);
        answer.put("data", order.toString());
        return StandInServer.Response.json(answer);
    }

    private StandInServer.Response payStatus(StandInServer.Request request) {
        if (!"GET".equals(request.method)) {
            return StandInServer.Response.status(405);
        }
        String appId = request.get("app_id");
        String tradeNo = request.get("allin_trade_no");
        if (isEmpty(appId) || isEmpty(tradeNo)) {
            return StandInServer.Response.status(400);
        }
        return StandInServer.Response.text(String.valueOf(status(appId, tradeNo)));
    }
}
