/*
 * Turns values gathered by fluent builders into nano protobuf client log events. TaskEventBuilder
 * and SearchEventBuilder only store what their setters receive. The static getTaskEvent and
 * getSearchEvent then read those values back through the getters and copy each one into a fresh
 * ClientEvent.TaskEvent or SearchEvent, so callers fill a builder first and convert it second.
 * ResultPackageBuilder instead produces its ClientEvent.ResultPackage itself through build(), and
 * that result can be handed to TaskEventBuilder.setResultPackage. Each builder is obtained through
 * a static newBuilder, and each setter returns the same builder so calls can be chained.
 */
package com.velbeno.gifshow.log.model;

import com.kuaishou.client.log.content.packages.nano.ClientContent;
import com.kuaishou.client.log.content.packages.nano.ClientContentWrapper;
import com.kuaishou.client.log.event.packages.nano.ClientEvent;
import com.kuaishou.client.log.task.detail.packages.nano.ClientTaskDetail;
import com.velbeno.gifshow.log.utils.StidContainerUtils;
import com.velbeno.utility.TextUtils;

public final class LogEventBuilder {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private LogEventBuilder() {}

    /**
     * Creates a new TaskEvent on each call and assigns the builder's package objects by reference,
     * so the event shares them with the builder. Calling it twice gives two events that point at
     * the same packages.
     */
    public static ClientEvent.TaskEvent getTaskEvent(TaskEventBuilder builder) {
        ClientEvent.TaskEvent taskEvent = new ClientEvent.TaskEvent();
        taskEvent.action = builder.getAction();
        // action2, sessionId and the content-wrapper string pass through
        // TextUtils.sanityCheckNull. Every other value is assigned exactly as stored, including
        // null packages.
        taskEvent.action2 = TextUtils.sanityCheckNull(builder.getAction2());
        taskEvent.status = builder.getStatus();
        taskEvent.resultPackage = builder.getResultPackage();
        taskEvent.contentPackage = builder.getContentPackage();
        taskEvent.sessionId = TextUtils.sanityCheckNull(builder.getSessionId());
        taskEvent.trigger = builder.getTrigger();
        taskEvent.taskDetailPackage = builder.getTaskDetailPackage();
        // This is 1.0 unless setRatio was called, because mRatio starts at 1.0f.
        taskEvent.ratio = builder.getRatio();
        taskEvent.elementPackage = builder.getElementPackage();
        taskEvent.urlPackage = builder.getUrlPackage();
        taskEvent.referElementPackage = builder.getRefererElement();
        taskEvent.referUrlPackage = builder.getRefererUrl();
        // Only the string stored by setContentWrapper(String) reaches the event. The
        // ContentWrapper object from the other overload is reachable only through
        // getContentWrapper.
        taskEvent.contentWrapper = TextUtils.sanityCheckNull(builder.getContentWrapperStr());
        taskEvent.areaPackage = builder.getAreaPackage();
        // The enclosing class may read the private field directly. Without a FeedLogCtx,
        // interStidContainer keeps whatever value the new TaskEvent starts with.
        if (builder.mFeedLogCtx != null) {
            taskEvent.interStidContainer = StidContainerUtils.buildStidContainerFromString(builder.mFeedLogCtx.stidContainer);
        }
        return taskEvent;
    }

    /**
     * Follows the same copy pattern as getTaskEvent. The keyword passes through
     * TextUtils.emptyIfNull, and the real-time flag is not copied into the event.
     */
    public static ClientEvent.SearchEvent getSearchEvent(SearchEventBuilder builder) {
        ClientEvent.SearchEvent searchEvent = new ClientEvent.SearchEvent();
        searchEvent.keyword = TextUtils.emptyIfNull(builder.getKeyword());
        searchEvent.type = builder.getType();
        searchEvent.source = builder.getSource();
        searchEvent.searchResultPackage = builder.getSearchResultPackages();
        searchEvent.urlPackage = builder.getUrlPackage();
        return searchEvent;
    }

    /**
     * Status and action are fixed when the builder is created. Every other field is optional and
     * stays null, 0 or false until a setter changes it; the ratio starts at 1.0 instead. Setters
     * may be called in any order, and calling one again overwrites the earlier value.
     */
    public static class TaskEventBuilder {
        private final int mStatus;
        private final int mAction;
        private final String mAction2;
        private ClientEvent.ResultPackage mResultPackage;
        private ClientContent.ContentPackage mContentPackage;
        private ClientContentWrapper.ContentWrapper mContentWrapper;

        private ClientEvent.UrlPackage mUrlPackage;
        private ClientTaskDetail.TaskDetailPackage mTaskDetailPackage;
        private String mSessionId;
        private int mTrigger;

        private ClientEvent.ElementPackage mElementPackage;
        private ClientEvent.UrlPackage mRefererUrl;
        private ClientEvent.ElementPackage mRefererElement;

        /**
         * getTaskEvent copies neither the real-time flag nor the common params. They are read only
         * through isRealTime and getCommonParams.
         */
        private boolean mRealTime;
        private CommonParams mCommonParams;
        private String mContentWrapperStr;

        private float mRatio = 1.0f;

        private ClientEvent.AreaPackage mAreaPackage;
        /**
         * This field has no getter, and getTaskEvent reads it directly.
         */
        private FeedLogCtx mFeedLogCtx;

        /**
         * In the numeric-action form, action2 is fixed to the empty string.
         */
        private TaskEventBuilder(int status, int action) {
            mStatus = status;
            mAction = action;
            mAction2 = "";
        }

        /**
         * In the named-action form, the numeric action is fixed to 0 for every event built this
         * way.
         */
        private TaskEventBuilder(int status, String action2) {
            mStatus = status;
            mAction2 = action2;
            mAction = 0;
        }

        /**
         * The two overloads differ only in the type of the second argument: an int selects the
         * numeric action and a String selects action2.
         */
        public static TaskEventBuilder newBuilder(int status, int action) {
            return new TaskEventBuilder(status, action);
        }

        public static TaskEventBuilder newBuilder(int status, String action2) {
            return new TaskEventBuilder(status, action2);
        }

        public TaskEventBuilder setResultPackage(ClientEvent.ResultPackage resultPackage) {
            mResultPackage = resultPackage;
            return this;
        }

        public TaskEventBuilder setContentPackage(ClientContent.ContentPackage contentPackage) {
            mContentPackage = contentPackage;
            return this;
        }

        public TaskEventBuilder setContentWrapper(ClientContentWrapper.ContentWrapper contentWrapper) {
            mContentWrapper = contentWrapper;
            return this;
        }

        /**
         * This shares its name with the ContentWrapper overload but stores a separate field, so
         * setting one does not clear the other.
         */
        public TaskEventBuilder setContentWrapper(String contentWrapperStr) {
            mContentWrapperStr = contentWrapperStr;
            return this;
        }

        public TaskEventBuilder setUrlPackage(ClientEvent.UrlPackage urlPackage) {
            mUrlPackage = urlPackage;
            return this;
        }

        public TaskEventBuilder setTaskDetailPackage(ClientTaskDetail.TaskDetailPackage taskDetailPackage) {
            mTaskDetailPackage = taskDetailPackage;
            return this;
        }

        public TaskEventBuilder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public TaskEventBuilder setTrigger(int trigger) {
            mTrigger = trigger;
            return this;
        }

        public TaskEventBuilder setElementPackage(ClientEvent.ElementPackage elementPackage) {
            mElementPackage = elementPackage;
            return this;
        }

        public TaskEventBuilder setRealTime(boolean realTime) {
            mRealTime = realTime;
            return this;
        }

        public TaskEventBuilder setCommonParams(CommonParams commonParams) {
            mCommonParams = commonParams;
            return this;
        }

        public TaskEventBuilder setRefererUrlPackage(ClientEvent.UrlPackage urlPackage) {
            mRefererUrl = urlPackage;
            return this;
        }

        public TaskEventBuilder setRefererElementPackage(ClientEvent.ElementPackage elementPackage) {
            mRefererElement = elementPackage;
            return this;
        }

        /**
         * No range check is made. For example, 0.5f is copied to the event's ratio unchanged.
         */
        public TaskEventBuilder setRatio(float ratio) {
            mRatio = ratio;
            return this;
        }

        public TaskEventBuilder setAreaPackage(ClientEvent.AreaPackage areaPackage) {
            mAreaPackage = areaPackage;
            return this;
        }

        public TaskEventBuilder setFeedLogCtx(FeedLogCtx feedLogCtx) {
            mFeedLogCtx = feedLogCtx;
            return this;
        }

        public int getStatus() {
            return mStatus;
        }

        public int getAction() {
            return mAction;
        }

        public String getAction2() {
            return mAction2;
        }

        public ClientEvent.ResultPackage getResultPackage() {
            return mResultPackage;
        }

        public ClientContent.ContentPackage getContentPackage() {
            return mContentPackage;
        }

        public ClientContentWrapper.ContentWrapper getContentWrapper() {
            return mContentWrapper;
        }

        public String getContentWrapperStr() {
            return mContentWrapperStr;
        }

        public ClientEvent.UrlPackage getUrlPackage() {
            return mUrlPackage;
        }

        public ClientTaskDetail.TaskDetailPackage getTaskDetailPackage() {
            return mTaskDetailPackage;
        }

        public ClientEvent.ElementPackage getElementPackage() {
            return mElementPackage;
        }

        public ClientEvent.UrlPackage getRefererUrl() {
            return mRefererUrl;
        }

        public ClientEvent.ElementPackage getRefererElement() {
            return mRefererElement;
        }

        public String getSessionId() {
            return mSessionId;
        }

        public int getTrigger() {
            return mTrigger;
        }

        public boolean isRealTime() {
            return mRealTime;
        }

        public CommonParams getCommonParams() {
            return mCommonParams;
        }

        public float getRatio() {
            return mRatio;
        }

        public ClientEvent.AreaPackage getAreaPackage() {
            return mAreaPackage;
        }
    }

    /**
     * If no setter is called, getSearchEvent gets type 0, source 0 and a null keyword, url package
     * and result array. The array is passed by reference, not copied.
     */
    public static class SearchEventBuilder {

        private int mType;
        private int mSource;
        private String mKeyword;
        private ClientEvent.UrlPackage mUrlPackage;
        private ClientContent.SearchResultPackage[] mSearchResultPackages;
        private boolean mRealTime;

        private SearchEventBuilder() {
        }

        public static SearchEventBuilder newBuilder() {
            return new SearchEventBuilder();
        }

        public SearchEventBuilder setUrlPackage(ClientEvent.UrlPackage urlPackage) {
            mUrlPackage = urlPackage;
            return this;
        }

        public SearchEventBuilder setSearchResultPackages(ClientContent.SearchResultPackage[] searchResultPackages) {
            mSearchResultPackages = searchResultPackages;
            return this;
        }

        public SearchEventBuilder setKeyword(String keyword) {
            mKeyword = keyword;
            return this;
        }

        public SearchEventBuilder setType(int type) {
            mType = type;
            return this;
        }

        public SearchEventBuilder setSource(int source) {
            mSource = source;
            return this;
        }

        public SearchEventBuilder setRealTime(boolean realTime) {
            mRealTime = realTime;
            return this;
        }

        public ClientEvent.UrlPackage getUrlPackage() {
            return mUrlPackage;
        }

        public ClientContent.SearchResultPackage[] getSearchResultPackages() {
            return mSearchResultPackages;
        }

        public String getKeyword() {
            return mKeyword;
        }

        public int getType() {
            return mType;
        }

        public int getSource() {
            return mSource;
        }

        public boolean isRealTime() {
            return mRealTime;
        }
    }

    /**
     * Unlike the other two builders, this one produces its own result. Unset fields give domain 0,
     * code 0, a null message and timeCost 0.
     */
    public static class ResultPackageBuilder {
        private int mDomain;
        private int mCode;
        private String mMessage;
        private long mTimeCost;

        private ResultPackageBuilder() {

        }

        public static ResultPackageBuilder newBuilder() {
            return new ResultPackageBuilder();
        }

        public ResultPackageBuilder setDomain(int domain) {
            mDomain = domain;
            return this;
        }

        public ResultPackageBuilder setCode(int code) {
            mCode = code;
            return this;
        }

        public ResultPackageBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public ResultPackageBuilder setTimeCost(long timeCost) {
            mTimeCost = timeCost;
            return this;
        }

        /**
         * Each call creates a new ResultPackage from the current fields. The builder can therefore
         * be changed and built again without affecting results it returned earlier.
         */
        public ClientEvent.ResultPackage build() {
            ClientEvent.ResultPackage resultPackage = new ClientEvent.ResultPackage();
            resultPackage.domain = mDomain;
            resultPackage.code = mCode;
            resultPackage.message = mMessage;
            resultPackage.timeCost = mTimeCost;
            return resultPackage;
        }

        public int getDomain() {
            return mDomain;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public long getTimeCost() {
            return mTimeCost;
        }
    }
}
