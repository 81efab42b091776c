/*
 * Copies selected values from a click event's package params into a shared user route map,
 * following per-package rules held in ElementInfo. Each of the element, URL, area and user
 * packages has its own rule list and format type. The "kv" format is split with Guava's Splitter
 * into a map. The "json" format is parsed with Gson and walked along a path. Every stored value
 * goes through subUserRouteValue, which cuts it to 100 characters. Parse failures are logged
 * through LoggingSdkLogUtils and the rule is skipped rather than the error rethrown. All packages
 * write into one ImmutableMap.Builder, and Guava rejects duplicate keys when that builder is
 * built, so each user route key should come from only one rule.
 */
package com.velbeno.gifshow.log.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.kuaishou.client.log.event.packages.nano.ClientEvent;
import com.velbeno.gifshow.log.LoggingSdkLogUtils;
import com.velbeno.gifshow.log.model.ElementInfo;
import com.velbeno.utility.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseParamsUtil {
    private static final String TAG = "ParseParamsUtil";
    public static final String KV_PARAMS_TYPE = "kv";
    public static final String JSON_PARAMS_TYPE = "json";
    public static final int USER_ROUTE_VALUE_MAX_LENGTH = 100;
    /**
     * JSON rules are used only when they have 2 to 4 comma-separated parts: up to two path
     * segments, then the params key, then the user route key.
     */
    public static final int USER_ROUTE_PARAMS_RULES_MAX_LENGTH = 4;
    public static final int USER_ROUTE_PARAMS_RULES_MIN_LENGTH = 1;

    /**
     * The four packages are handled in a fixed order: element, URL, area, then user. A package is
     * parsed only when its rule list is non-empty and its params string is non-empty. A type
     * string other than "json" or "kv" leaves that package unread.
     */
    public static void parsePackageParams(String currentPageName, String currentPageUrl, ElementInfo info, ClientEvent.ClickEvent clickEvent, ImmutableMap.Builder<String, JsonElement> userRouteParams) {

        if (info.mElpParams != null && info.mElpParams.size() > 0 && (clickEvent.elementPackage != null) && !TextUtils.isEmpty(clickEvent.elementPackage.params)) {

            if (JSON_PARAMS_TYPE.equals(info.mElpParamsType)) {
                parseJsonParams(currentPageName, currentPageUrl, info.mElpParams, clickEvent.elementPackage.params, userRouteParams);
            } else if (KV_PARAMS_TYPE.equals(info.mElpParamsType)) {
                parseKVParams(currentPageName, currentPageUrl, info.mElpParams, clickEvent.elementPackage.params, userRouteParams);
            }

        }
        if (info.mUlpParams != null && info.mUlpParams.size() > 0 && (clickEvent.urlPackage != null) && !TextUtils.isEmpty(clickEvent.urlPackage.params)) {

            if (JSON_PARAMS_TYPE.equals(info.mUlpParamsType)) {
                parseJsonParams(currentPageName, currentPageUrl, info.mUlpParams, clickEvent.urlPackage.params, userRouteParams);
            } else if (KV_PARAMS_TYPE.equals(info.mUlpParamsType)) {
                parseKVParams(currentPageName, currentPageUrl, info.mUlpParams, clickEvent.urlPackage.params, userRouteParams);
            }

        }
        if (info.mApParams != null && info.mApParams.size() > 0 && (clickEvent.areaPackage != null) && !TextUtils.isEmpty(clickEvent.areaPackage.params)) {

            if (JSON_PARAMS_TYPE.equals(info.mApParamsType)) {
                parseJsonParams(currentPageName, currentPageUrl, info.mApParams, clickEvent.areaPackage.params, userRouteParams);
            } else if (KV_PARAMS_TYPE.equals(info.mApParamsType)) {
                parseKVParams(currentPageName, currentPageUrl, info.mApParams, clickEvent.areaPackage.params, userRouteParams);
            }

        }
        // The user package sits inside contentPackage, so both levels are null-checked before its
        // params are read.
        if (info.mUserParams != null && info.mUserParams.size() > 0 && (clickEvent.contentPackage != null) && (clickEvent.contentPackage.userPackage != null) && !TextUtils.isEmpty(clickEvent.contentPackage.userPackage.params)) {

            if (JSON_PARAMS_TYPE.equals(info.mUserParamsType)) {
                parseJsonParams(currentPageName, currentPageUrl, info.mUserParams, clickEvent.contentPackage.userPackage.params, userRouteParams);
            } else if (KV_PARAMS_TYPE.equals(info.mUserParamsType)) {
                parseKVParams(currentPageName, currentPageUrl, info.mUserParams, clickEvent.contentPackage.userPackage.params, userRouteParams);
            }

        }
    }

    /**
     * A one-part rule such as "uid" reads "uid" and stores it under "uid". A two-part rule
     * "uid,user_id" reads "uid" and stores it as "user_id". Longer rules use only their last two
     * parts, so "a,b,uid,user_id" acts like "uid,user_id". Missing or empty values are not added.
     */
    public static void parseKVParams(String currentPageName, String currentPageUrl, List<String> paramsRules, String clickEventParams,  ImmutableMap.Builder<String, JsonElement> userRouteParams) {
        //例如，往用户路由中添加的数据为key-value形式，
        //key为uid，该params中包含uid=1231124结构的kv对，
        // 取key为uid，value为1231124 的值添加到用户路由的uid中
        Map<String, String> map = kvParamsToMap(currentPageName, currentPageUrl, clickEventParams);

        for (String rule : paramsRules) {
            String[] rules = rule.split(",");

            if (rules.length > 1) {
                // 倒数第二个元素为params中的key，最后一个元素为用户路由中的key
                int index = 0;
                // The empty loop only moves index to rules.length - 2, which is the second-to-last
                // part. For a rule of length 3 this gives index 1.
                for (; index < rules.length - 2; index++) {

                }

                String userRouteValue = map.get(rules[index]);
                if(!TextUtils.isEmpty(userRouteValue)) {
                    userRouteParams.put(rules[index + 1], new JsonPrimitive(subUserRouteValue(userRouteValue)));
                }

            } else {
                String userRouteValue = map.get(rule);
                if (!TextUtils.isEmpty(userRouteValue)) {
                    userRouteParams.put(rule, new JsonPrimitive(subUserRouteValue(userRouteValue)));
                }
            }

        }
    }

    /**
     * Unlike KV mode, one-part rules are ignored here, and rules with more than four parts are
     * skipped. For example, the rule "a,b,uid,user_id" with params {"a":{"b":{"uid":42}}} walks a
     * then b, reads uid as "42", and stores it under user_id.
     */
    public static void parseJsonParams(String currentPageName, String currentPageUrl, List<String> paramsRules, String clickEventParams,  ImmutableMap.Builder<String, JsonElement> userRouteParams) {

        if(TextUtils.isEmpty(clickEventParams)) {
            return;
        }

        JsonElement rootJsonObj = null;
        try {
            // Malformed JSON throws JsonSyntaxException. It is logged, and rootJsonObj stays null,
            // so no rule is applied.
            rootJsonObj = new JsonParser().parse(clickEventParams);
        } catch (JsonSyntaxException jsonSyntaxException) {
            LoggingSdkLogUtils.logParseParamsFailedEvent("urt", currentPageName, currentPageUrl, jsonSyntaxException.getMessage());
        }
        if (rootJsonObj == null) {
            return;
        }


        for (String rule : paramsRules) {
            String[] rules = rule.split(",");
            JsonObject jsonObject;
            try {
                // The root is fetched again for each rule, so every path starts from the top. A
                // root that is not an object, such as an array, throws here and stops all
                // remaining rules.
                jsonObject = rootJsonObj.getAsJsonObject();
            } catch (IllegalStateException e) {
                LoggingSdkLogUtils.logParseParamsFailedEvent("urt", currentPageName, currentPageUrl, e.getMessage());
                return;
            }

            if(rules.length > USER_ROUTE_PARAMS_RULES_MAX_LENGTH) {
                // 规则长度超过上限时跳过
                continue;
            } else  if (rules.length > USER_ROUTE_PARAMS_RULES_MIN_LENGTH) {
                // rules 长度大于1，倒数第二个元素和最后一个元素是key-value模式中的key和value，其余元素为筛选json的路径
                int maxIndex = rules.length - 2;
                // The result is null when the path is missing or passes through a non-object.
                // setUserRouteValueFromJson then adds nothing.
                jsonObject = handleJsonParamsByRules(currentPageName, currentPageUrl, rules, jsonObject);
                setUserRouteValueFromJson(currentPageName, currentPageUrl, jsonObject, rules[maxIndex], rules[maxIndex + 1], userRouteParams);
            }

        }
    }

    /**
     * The loop walks every part except the last two. A two-part rule never enters the loop and
     * returns the root unchanged. With "a,b,k,u", a missing "a", or an "a" that holds a string,
     * breaks out of the loop with null.
     */
    private static JsonObject handleJsonParamsByRules(String currentPageName, String currentPageUrl, String[] rules, JsonObject jsonObject) {
        for (int index = 0; index < rules.length - 2; index++) {
            if(null != jsonObject.get(rules[index])) {
                try {
                    jsonObject = jsonObject.get(rules[index]).getAsJsonObject();
                } catch (IllegalStateException e) {
                    LoggingSdkLogUtils.logParseParamsFailedEvent("urt", currentPageName, currentPageUrl, e.getMessage());
                    jsonObject = null;
                    break;
                }
            } else {
                jsonObject = null;
                break;
            }
        }
        return jsonObject;
    }

    private static void setUserRouteValueFromJson(String currentPageName, String currentPageUrl, JsonObject jsonObject, String key, String userRouteKey, ImmutableMap.Builder<String, JsonElement> userRouteParams) {
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get(key);
            if(jsonElement != null) {
                String userRouteValue;
                try {
                    // Objects, JSON null and arrays of other than one element throw here, so their
                    // JSON text (e.g. "null") is stored instead and the failure is logged.
                    userRouteValue = jsonElement.getAsString();
                } catch (UnsupportedOperationException | IllegalStateException e) {
                    userRouteValue =  jsonElement.toString();
                    LoggingSdkLogUtils.logParseParamsFailedEvent("urt", currentPageName, currentPageUrl, e.getMessage());
                }
                // A value that converts to "" is not stored.
                if (!TextUtils.isEmpty(userRouteValue)) {
                    userRouteParams.put(userRouteKey, new JsonPrimitive(subUserRouteValue(userRouteValue)));
                }

            }
        }
    }

    /**
     * For "uid=12 & name=x" the pieces are trimmed and empty entries are dropped, giving {uid=12,
     * name=x}. An entry without exactly one "=", or a repeated key, makes Splitter throw
     * IllegalArgumentException. In that case the error is logged and an empty map is returned.
     * Null or empty input also gives an empty map, so callers never get null.
     */
    public static Map<String, String> kvParamsToMap(String currentPageName, String currentPageUrl, String kvParams) {

        Map<String, String> paramsMap = new HashMap<>();

        try {
            if(!TextUtils.isEmpty(kvParams)) {
                Map<String, String> splitMap = Splitter.on("&").trimResults()
                        .omitEmptyStrings()
                        .withKeyValueSeparator("=").split(kvParams);
                paramsMap = new HashMap<>(splitMap);
            }
        } catch ( IllegalArgumentException illegalArgumentException) {
            LoggingSdkLogUtils.logParseParamsFailedEvent("urt", currentPageName, currentPageUrl, illegalArgumentException.getMessage());
        }

        return paramsMap;
    }

    /**
     * A value of exactly 100 characters is returned unchanged. For a 130-character value, the call
     * logs the length 130 and the 30 characters removed, then returns the first 100. The input
     * must be non-null, and callers pass only non-empty values.
     */
    public static String subUserRouteValue(String userRouteValue) {
        if (userRouteValue.length() <= USER_ROUTE_VALUE_MAX_LENGTH) {
            return userRouteValue;
        }
        LoggingSdkLogUtils.logDataTruncationEvent("urt", userRouteValue, userRouteValue.length(), userRouteValue.length() - USER_ROUTE_VALUE_MAX_LENGTH);
        return userRouteValue.substring(0, USER_ROUTE_VALUE_MAX_LENGTH);
    }

}
