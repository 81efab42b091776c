package cn.com.chinatelecom.account.api;

/**
 * Stand-in of China Telecom's login SDK (cn.com.chinatelecom.account.api): not the real SDK, only
 * the members the channel calls.
 */
public interface ResultListener {

    void onResult(String json);
}
