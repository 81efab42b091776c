package com.teltatra.sdk.allin.channel.ks.account.bind.contracts;

import com.teltatra.sdk.allin.channel.ks.account.bind.beans.BaseItemBean;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;

import java.util.List;

/**
 * 账号管理页面
 */
public class AccountManagerContract {

    public interface View {
        void showLoadingView();

        void dismissLoadingView();

        void loadItemListSuccess(List<BaseItemBean> itemBeanList);
    }

    public interface Presenter {
        void loadDefaultUserInfo(AllinUserInfo userInfo);

        List<BaseItemBean> getDefaultItemList();

        void queryUserInfo();
    }
}
