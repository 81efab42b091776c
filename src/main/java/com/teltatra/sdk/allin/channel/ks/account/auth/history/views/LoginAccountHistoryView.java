/*
 * Shows saved login accounts as a list with a bottom bar for logging in with another account or
 * entering delete mode. Each row is a LoginAccountItemView bound by the inner adapter, and events
 * go to a KwaiHistoryAccountListener. In delete mode each row shows a delete icon, and the bottom
 * bar is swapped for a finish button. Tapping a delete icon opens a confirm dialog, which removes
 * that entry from the adapter's list, refreshes the list and its height, and reports the index and
 * the remaining list. The list's height is capped so that more than two rows are cut off.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.FullScreenDialog;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.beans.AccountHistoryBean;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.List;

public class LoginAccountHistoryView extends RelativeLayout {

    private ListView historyLV;
    private LoginAccountAdapter adapter;
    private TextView finishTV;
    private LinearLayout bottomContainerLL;
    /**
     * Must be set before the user taps a row or confirms a delete, since those two paths call it
     * unconditionally.
     */
    private KwaiHistoryAccountListener accountListener;

    public LoginAccountHistoryView(Context context) {
        this(context, null);
    }

    public LoginAccountHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = ResUtil.getLayout(context, "allin_teltatra_kssdk_login_account_history_list_view");
        inflate(context, layoutId, this);
        initView();
    }

    private void initView() {
        historyLV = findViewById(ResUtil.getId(getContext(), "lv_history"));
        adapter = new LoginAccountAdapter();
        // The clicked view is a row's delete icon, whose tag holds that row's position from
        // getView.
        adapter.setDeleteListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showConfirmDeleteDialog(v);
            }
        });
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list directly, because the list view has no
                // header rows.
                accountListener.itemClick(adapter.getDatas().get(position));
            }
        });
        historyLV.setAdapter(adapter);
        finishTV = findViewById(ResUtil.getId(getContext(), "tv_finish"));
        finishTV.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (accountListener != null) {
                    accountListener.finish();
                }
                // Finishing always returns to normal mode, hiding delete icons and restoring the
                // bottom bar.
                changeDeleteMode(false);
            }
        });
        bottomContainerLL = findViewById(ResUtil.getId(getContext(), "ll_bottom_container"));

        FrameLayout newLoginContainer = findViewById(ResUtil.getId(getContext(), "new_login_container"));
        newLoginContainer.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (accountListener != null) {
                    accountListener.otherAccountLogin();
                    // The click is only reported when a listener is set.
                    KSReport.loginReport("allin_sdk_login_history_new_login_click", null);
                }
            }
        });

        FrameLayout deleteContainer = findViewById(ResUtil.getId(getContext(), "delete_container"));
        deleteContainer.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_login_history_detele_list_click", null);
                changeDeleteMode(true);
            }
        });
    }

    /**
     * The position is read from v's tag when the user confirms, not when the dialog opens.
     */
    private void showConfirmDeleteDialog(final View v) {
        final FullScreenDialog confirmDialog = new FullScreenDialog(getContext());
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(ResUtil.getLayout(getContext(), "allin_teltatra_kssdk_tip_no_icon_title"));

        TextView messageView = confirmDialog.findViewById(ResUtil.getId(getContext(), "tv_dialog_message"));
        messageView.setText("是否确认删除该账号的登录记录?");

        TextView okView = confirmDialog.findViewById(ResUtil.getId(getContext(), "tv_dialog_ok"));
        okView.setText("确认删除");
        okView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                confirmDialog.dismiss();
                // The tag was stored as an Integer by getView and is unboxed here. The bounds
                // check below skips the removal if the list shrank since the row was bound.
                int index = (int) v.getTag();

                HashMap<String, Object> map = new HashMap<>();
                List<AccountHistoryBean> list = adapter.getDatas();
                if (index >= 0 && index < list.size()) {
                    // getDatas returns the same list object passed to setData, so this removal
                    // also changes the caller's list, and later rows shift down by one. For
                    // example, deleting index 1 of [A, B, C] leaves [A, C].
                    AccountHistoryBean accountHistoryBean = list.remove(index);
                    if (accountHistoryBean != null) {
                        map.put("loginType", accountHistoryBean.getKwaiLoginType());
                    }
                    // setData ignores an empty list, so the list view is told of the removal here
                    // even when it took the last entry.
                    adapter.notifyDataSetChanged();
                    // This recomputes the height: going from three rows to two switches the list
                    // from the capped height to wrap-content.
                    setData(list);
                    accountListener.itemDelete(index, list);
                }
                // The delete click is reported even when the index was out of range, with an empty
                // map.
                KSReport.loginReport("allin_sdk_login_history_detele_click", map);
                ToastManager.showToastPop(getContext(),LanguageUtil.getString(getContext(), "allin_teltatra_kssdk_login_delete_success"));

            }
        });
        TextView cancelView = confirmDialog.findViewById(ResUtil.getId(getContext(), "tv_dialog_cancel"));
        cancelView.setText("取消");
        cancelView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The adapter flag controls every bound row's delete icon, and the notify call rebinds the
     * visible rows so they pick it up.
     */
    private void changeDeleteMode(boolean isDeleteMode) {
        adapter.setDeleteMode(isDeleteMode);
        adapter.notifyDataSetChanged();

        if (isDeleteMode) {
            finishTV.setVisibility(View.VISIBLE);
            bottomContainerLL.setVisibility(View.GONE);
        } else {
            finishTV.setVisibility(View.GONE);
            bottomContainerLL.setVisibility(View.VISIBLE);
        }
    }

    public void setAccountListener(KwaiHistoryAccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * With null or empty data the previous rows stay shown. Any exception while binding or sizing
     * is printed and swallowed.
     */
    public void setData(List<AccountHistoryBean> datas) {
        if(datas != null && !datas.isEmpty()) {
            try{
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
                setHistoryListViewHeight();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures one row, taken at the first visible position, with unspecified specs, and treats
     * all rows as that height. getView gets no convertView here, so it builds a new item view just
     * for measuring.
     */
    private void setHistoryListViewHeight() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = historyLV.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int size = listAdapter.getCount();
        int each = 0;
        int firstVisiblePos = historyLV.getFirstVisiblePosition();
        View itemView = listAdapter.getView(firstVisiblePos, null, historyLV);
        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算子项View 的宽高
        each = itemView.getMeasuredHeight();
        if (size > 2) {
            // With more than two rows the list shows about 2.33 rows, so the third row is cut off.
            // For example, each = 60 and a 1 px divider give 139 + 2 = 141 px for any row count:
            // only the two dividers above the cut-off row are visible.
            totalHeight = (int) (2.33 * each) + (2 * (historyLV.getDividerHeight()));
        } else {
            // With one or two rows the list wraps its content.
            totalHeight = LayoutParams.WRAP_CONTENT;
        }

        ViewGroup.LayoutParams params = historyLV.getLayoutParams();
        params.height = totalHeight;
        historyLV.setLayoutParams(params);
    }

    /**
     * Cached in each row's tag, so a recycled row skips the cast and lookup.
     */
    private static class ViewHolder {
        LoginAccountItemView itemView;
    }

    private static class LoginAccountAdapter extends BaseAdapter {

        private List<AccountHistoryBean> datas;
        private boolean isDeleteMode;
        private View.OnClickListener deleteListener;

        public void setDatas(List<AccountHistoryBean> datas) {
            this.datas = datas;
        }

        public List<AccountHistoryBean> getDatas() {
            return datas;
        }

        public boolean isDeleteMode() {
            return isDeleteMode;
        }

        public void setDeleteMode(boolean deleteMode) {
            isDeleteMode = deleteMode;
        }

        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            // Before the first setData the list is null, and the list view shows no rows.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The click listener is attached only when a row is created. It looks up
            // deleteListener at click time, so a listener set later still takes effect.
            if (convertView == null) {
                convertView = new LoginAccountItemView(parent.getContext());
                holder = new ViewHolder();
                holder.itemView = (LoginAccountItemView) convertView;
                holder.itemView.getDeleteIV().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onClick(v);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemView.setItemBean(datas.get(position), isDeleteMode);
            // Set on every bind, because a recycled row may now show a different position.
            holder.itemView.getDeleteIV().setTag(position);

            return convertView;
        }
    }

    public interface KwaiHistoryAccountListener {

        void finish();

        /**
         * index is the position that was removed, and after is the list with it already gone.
         */
        void itemDelete(int index, List<AccountHistoryBean> after);

        void itemClick(AccountHistoryBean accountBean);

        void otherAccountLogin();
    }
}
