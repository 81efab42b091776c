/*
 * Uses a dynamic proxy to turn annotated interface methods into OkHttp calls. Each call on the
 * proxy captures its Method and args in a KwaiHttpDescriber. subscribe runs buildRequest, which
 * reads the parameter annotations and the current config's default headers, and then enqueues the
 * call on the shared client. handleResponse then maps a non-2xx status, a read error or a
 * conversion error to a KwaiNetException code, or converts the body to the describer's type
 * argument. Every outcome reaches the subscriber through ThreadUtil.executeUI. The Gson instance
 * and the config are shared by all requests.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Cookie;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Header;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求: turns an interface whose methods carry {@link GET}/{@link POST} and whose parameters carry
 * {@link HostParam}/{@link Param}/{@link Header}/{@link Cookie} into HTTP calls over OkHttp.
 * <pre>
 * KwaiHttp.ins().create(XxxRequest.class).method(host, ...).subscribe(new KwaiHttpSubscriber&lt;JSONObject&gt;() {...});
 * </pre>
 * A method call only describes the request; {@link KwaiHttpDescriber#subscribe} sends it off the
 * main thread and calls back on the main thread. The body is handed over as the describer's type:
 * String (raw body), JSONObject, or a Gson bean.
 */
public class KwaiHttp {

    private static final String TAG = "KwaiHttp";
    /**
     * Used for POST bodies when paramToJson is set; the charset is sent as part of the
     * Content-Type.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * volatile lets the double-checked locking in ins publish a fully built instance to other
     * threads.
     */
    private static volatile KwaiHttp sInstance;

    /**
     * volatile so that a config swapped by setKwaiHttpConfig is seen by buildRequest on whatever
     * thread subscribe runs.
     */
    private volatile KwaiHttpConfig mKwaiHttpConfig = new KwaiHttpConfig();
    /**
     * Built once in the constructor with the two org.json adapters and shared by every conversion.
     */
    private final Gson mGson;

    private KwaiHttp() {
        // Beans may hold org.json fields (e.g. a "data" object); Gson alone cannot fill those.
        JsonDeserializer<JSONObject> jsonObjectDeserializer = (json, typeOfT, context) -> {
            try {
                // json.toString() writes the Gson tree back to text, which org.json then parses; a
                // JSONException is rethrown as JsonParseException, which handleResponse reports as
                // ERROR_PARSE.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        };
        JsonDeserializer<JSONArray> jsonArrayDeserializer = (json, typeOfT, context) -> {
            try {
                return new JSONArray(json.toString());
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        };
        mGson = new GsonBuilder()
                .registerTypeAdapter(JSONObject.class, jsonObjectDeserializer)
                .registerTypeAdapter(JSONArray.class, jsonArrayDeserializer)
                .create();
    }

    public static KwaiHttp ins() {
        if (sInstance == null) {
            synchronized (KwaiHttp.class) {
                if (sInstance == null) {
                    sInstance = new KwaiHttp();
                }
            }
        }
        return sInstance;
    }

    /** Never null; the host sets its default headers through its proxy. */
    public KwaiHttpConfig getKwaiHttpConfig() {
        return mKwaiHttpConfig;
    }

    /** null puts back a config with no default headers. */
    public void setKwaiHttpConfig(KwaiHttpConfig config) {
        mKwaiHttpConfig = config != null ? config : new KwaiHttpConfig();
    }

    /**
     * An implementation of the request interface {@code service}: each method returns a
     * {@link KwaiHttpDescriber} of its call.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object's own methods, such as toString and hashCode, are answered by the handler
                // object and never become requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The proxy passes null args for a method with no parameters; an empty array lets
                // buildRequest loop over them without a check.
                return new KwaiHttpDescriber<>(KwaiHttp.this, method, args == null ? new Object[0] : args);
            }
        };
        // The proxy is defined in the interface's class loader and implements only that interface.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    /** 一次请求的描述: nothing is sent until {@link #subscribe}. */
    public static class KwaiHttpDescriber<T> {

        private final KwaiHttp mKwaiHttp;
        private final Method mMethod;
        private final Object[] mArgs;

        private KwaiHttpDescriber(KwaiHttp kwaiHttp, Method method, Object[] args) {
            mKwaiHttp = kwaiHttp;
            mMethod = method;
            mArgs = args;
        }

        /** Sends the request; the subscriber (may be null) is called once, on the main thread. */
        public void subscribe(KwaiHttpSubscriber<T> subscriber) {
            // Each subscribe builds and sends a new request, so one describer can be subscribed
            // more than once.
            mKwaiHttp.enqueue(mMethod, mArgs, subscriber);
        }
    }

    /** 请求回调, on the main thread. */
    public static abstract class KwaiHttpSubscriber<T> {

        public abstract void onResponse(T result);

        public abstract void onFailure(KwaiNetException e);
    }

    private <T> void enqueue(final Method method, Object[] args, final KwaiHttpSubscriber<T> subscriber) {
        Request request;
        try {
            request = buildRequest(method, args);
        } catch (Exception e) {
            Flog.e(TAG, method.getName() + " request error: " + e);
            // Any exception from buildRequest reaches the subscriber as ERROR_UNKNOWN and nothing
            // is sent: a missing @GET/@POST or @HostParam, a path format error, or a URL that
            // HttpUrl.get rejects.
            fail(subscriber, new KwaiNetException(KwaiNetException.ERROR_UNKNOWN, "请求失败", e));
            return;
        }
        Flog.d(TAG, method.getName() + " " + request.method() + " " + request.url());
        // OkHttp runs the call on its dispatcher threads; both callbacks below run there, and only
        // the posts made through fail and executeUI reach the main thread.
        KwaiOKHttpManager.ins().getOKHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Flog.e(TAG, method.getName() + " network error: " + e);
                fail(subscriber, networkError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(method, response, subscriber);
            }
        });
    }

    /**
     * A timeout always carries OkHttp's message "timeout", which callers test for a retry; a socket
     * read timeout alone would say "Read timed out".
     */
    private static KwaiNetException networkError(IOException e) {
        // A SocketTimeoutException saying "Read timed out" is wrapped in a new one saying
        // "timeout", with the original as its cause; one that already says "timeout" passes
        // unchanged.
        if (e instanceof SocketTimeoutException && !"timeout".equals(e.getMessage())) {
            IOException timeout = new SocketTimeoutException("timeout");
            timeout.initCause(e);
            e = timeout;
        }
        return new KwaiNetException(KwaiNetException.ERROR_NETWORK, "网络异常", e);
    }

    @SuppressWarnings("unchecked")
    private <T> void handleResponse(Method method, Response response, final KwaiHttpSubscriber<T> subscriber) {
        String body;
        // try-with-resources closes the body on every path, including the early return for a
        // non-2xx status.
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful()) {
                // When message() is empty, status ends in a space that trim removes: "HTTP 502 "
                // becomes "HTTP 502".
                String status = "HTTP " + response.code() + " " + response.message();
                Flog.e(TAG, method.getName() + " " + status);
                fail(subscriber, new KwaiNetException(KwaiNetException.ERROR_HTTP, "服务器异常 (" + status.trim() + ")",
                        new Exception(status.trim())));
                return;
            }
            // string() reads the whole body into memory as text; a failed read falls into the
            // IOException branch below and is reported as a network error.
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            Flog.e(TAG, method.getName() + " network error: " + e);
            fail(subscriber, networkError(e));
            return;
        }
        final T result;
        try {
            // resultType takes the target type from the method's declared return type, and convert
            // turns the text into a String, a JSONObject or a Gson-built value.
            result = (T) convert(body, resultType(method));
        } catch (Exception e) {
            Flog.e(TAG, method.getName() + " parse error: " + e + ", body: " + body);
            fail(subscriber, new KwaiNetException(KwaiNetException.ERROR_PARSE, "数据解析异常", e));
            return;
        }
        // With a null subscriber the body is still read and parsed; only the delivery is skipped.
        if (subscriber != null) {
            // result is final so the lambda can capture it for the post to the main thread.
            ThreadUtil.executeUI(() -> subscriber.onResponse(result));
        }
    }

    private static <T> void fail(final KwaiHttpSubscriber<T> subscriber, final KwaiNetException e) {
        if (subscriber != null) {
            ThreadUtil.executeUI(() -> subscriber.onFailure(e));
        }
    }

    /** T of the method's KwaiHttpDescriber&lt;T&gt;; String when it is not given. */
    private static Type resultType(Method method) {
        // A method returning KwaiHttpDescriber<JSONObject> yields JSONObject.class, and
        // KwaiHttpDescriber<List<Bean>> yields that ParameterizedType; a raw return type, a
        // wildcard or a type variable falls back to String.
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return String.class;
    }

    private Object convert(String body, Type type) throws JSONException {
        // Object is handled like String, so KwaiHttpDescriber<Object> gets the raw body.
        if (type == String.class || type == Object.class) {
            return body;
        }
        if (type == JSONObject.class) {
            // A body that is not a JSON object, such as an array or empty text, throws
            // JSONException here, and the subscriber gets ERROR_PARSE.
            return new JSONObject(body);
        }
        // Every other type goes through Gson, including JSONArray through its registered adapter;
        // an empty body makes fromJson return null, which is turned into an error below.
        Object bean = mGson.fromJson(body, type);
        if (bean == null) {
            throw new JsonParseException("empty body for " + type);
        }
        return bean;
    }

    private Request buildRequest(Method method, Object[] args) throws Exception {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method + " has no @GET or @POST");
        }
        // Only one path is used: when a method has both annotations, @GET wins here and in the
        // body choice below.
        String path = get != null ? get.path() : post.path();
        String host = null;
        List<Object> inPathValues = new ArrayList<>();
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        StringBuilder cookies = new StringBuilder();

        Annotation[][] annotations = method.getParameterAnnotations();
        // A parameter may carry several of these annotations, and each one acts on the same value.
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof HostParam) {
                    // A later @HostParam overrides an earlier one, and a null value sets host back
                    // to null, which fails below.
                    host = value == null ? null : String.valueOf(value);
                } else if (annotation instanceof Param) {
                    Param param = (Param) annotation;
                    // Path values are encoded with URLEncoder in UTF-8 and kept in parameter
                    // order; a null value becomes an empty string.
                    if (param.inPath()) {
                        // 按声明顺序填入 %1$s, %2$s ...
                        inPathValues.add(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    } else if (value instanceof Map && param.value().isEmpty()) {
                        // A Map under a @Param with an empty name is spread into one parameter per
                        // entry; entries with a null key or value are dropped.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                params.put(String.valueOf(entry.getKey()), entry.getValue());
                            }
                        }
                    } else if (value != null) {
                        // A null value drops the parameter; a later @Param of the same name
                        // replaces the value but keeps the first one's place in the LinkedHashMap.
                        params.put(param.value(), value);
                    }
                } else if (annotation instanceof Header) {
                    if (value != null) {
                        // When two parameters name the same header, the later value replaces the
                        // earlier one.
                        headers.put(((Header) annotation).value(), String.valueOf(value));
                    }
                } else if (annotation instanceof Cookie) {
                    if (value != null) {
                        if (cookies.length() > 0) {
                            cookies.append("; ");
                        }
                        // Pairs are appended as given, without encoding: two cookies give "a=1;
                        // b=2".
                        cookies.append(((Cookie) annotation).value()).append('=').append(value);
                    }
                }
            }
        }
        if (host == null) {
            throw new IllegalArgumentException(method.getName() + ": no @HostParam host");
        }
        if (!inPathValues.isEmpty()) {
            // The path "/user/%1$s/info" with one value "42" becomes "/user/42/info"; a path
            // without in-path values is not formatted, so a literal % in it stays as it is.
            path = String.format(Locale.US, path, inPathValues.toArray());
        }
        // host and path are joined as plain text, so host must carry the scheme and the pair must
        // form a valid URL; otherwise HttpUrl.get throws and the subscriber gets ERROR_UNKNOWN.
        HttpUrl url = HttpUrl.get(host + path);

        Request.Builder builder = new Request.Builder();
        if (get != null) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // GET sends every param as a query parameter, each value through String.valueOf.
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.url(urlBuilder.build()).get();
        } else if (post.paramToJson()) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // JSONArray / JSONObject stay as they are, numbers and booleans keep their type
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
            // The JSON body keeps the parameters in the order they were collected and is sent with
            // MEDIA_TYPE_JSON.
            builder.url(url).post(RequestBody.create(json.toString(), MEDIA_TYPE_JSON));
        } else {
            // Otherwise the body is form-encoded, each value through String.valueOf.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.url(url).post(form.build());
        }

        // header() replaces any earlier value of the same name, so applying the defaults before
        // the @Header values lets the method's own headers override them.
        Map<String, String> defaults = mKwaiHttpConfig.getKwaiHttpProxy().getDefaultHeaders();
        if (defaults != null) {
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = builder.build();
        if (cookies.length() > 0) {
            // A Cookie header from the defaults or from a @Header is kept, and the @Cookie pairs
            // are appended after it: "sid=1" plus "a=2" gives "sid=1; a=2".
            String cookie = request.header("Cookie");
            request = request.newBuilder()
                    .header("Cookie", cookie == null ? cookies.toString() : cookie + "; " + cookies)
                    .build();
        }
        return request;
    }
}
