/*
 * Feeds a ViewPager with image pages built from jump detail beans, adding one trailing page that
 * repeats item 0 when there are at least two items, so a forward swipe from the last item has
 * somewhere to land before BannerView jumps back to page 0. instantiateItem inflates or reuses a
 * holder keyed by pager position, tags its clickable views with that position and starts
 * loadImage, whose Glide listener drives the loading spinner and error panel. onClick turns the
 * tagged position into an item index with getRealPosition before calling the OnJumpImageListener.
 * Because getItemPosition answers POSITION_NONE, each notifyDataSetChanged rebuilds every live
 * page.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.GlideUtils;
import com.teltatra.sdk.allin.plugin.quickjump.logic.OnJumpImageListener;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * setNewData stores the caller's list object itself rather than a copy, so clearCache empties
     * that same list.
     */
    private List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> beanList = new ArrayList<>();

    /**
     * Holders are keyed by pager position, not item index: with 3 items, pages 0 and 3 both show
     * item 0 but own separate holders. destroyItem drops the entry, so a holder lives only while
     * the pager keeps its page.
     */
    private SparseArray<ViewHolder> holderMap = new SparseArray<>();
    private OnJumpImageListener onJumpImageListener;

    public BannerPagerAdapter(OnJumpImageListener onJumpImageListener) {
        this.onJumpImageListener = onJumpImageListener;
    }

    @Override
    public int getCount() {
        // No item gives no page and one item a single page. Otherwise there is one extra page: 3
        // items give 4 pages, and page 3 shows item 0.
        return beanList.size() <= 1 ? beanList.size() : beanList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The item comes from the real index, while the holder stays keyed by the raw page
        // position.
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean = beanList.get(getRealPosition(position));
        ViewHolder holder = holderMap.get(position);
        if (holder == null) {
            View v = LayoutInflater.from(container.getContext()).inflate(ResUtil.getLayout(container.getContext(), "allin_teltatra_quick_jump_banner_item"), container, false);
            holder = new ViewHolder(v);
            holderMap.put(position, holder);
        }

        holder.containerAllowShow.setVisibility(bean.isHiddenPopShow() ? View.VISIBLE : View.GONE);
        // The tags store the raw page position. onClick converts it only when calling the
        // listener, and retry needs it raw to find the holder.
        holder.containerAllowShow.setTag(position);
        holder.containerAllowShow.setOnClickListener(this);
        holder.imgContent.setTag(position);
        holder.imgContent.setOnClickListener(this);
        holder.btnRetry.setTag(position);
        holder.btnRetry.setOnClickListener(this);
        holder.tvAllowShow.setText(bean.getPopShowText(container.getContext()));
        if (!GlideUtils.isImageCached(ActivityLifeCycleManager.ins().getMainActivity(), bean.getImage_link())) {
            holder.loadingView.setVisibility(View.VISIBLE);
        }
        // This call must come after the holder is put in holderMap, because loadImage fetches the
        // holder by this position.
        loadImage(position);

        container.addView(holder.rootView);
        return holder.rootView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE the pager treats every page as gone, so setNewData, clearCache and
        // the resize on a configuration change all re-instantiate and reload each page.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        holderMap.remove(position);
        container.removeView((View) object);
    }

    private static class ViewHolder {
        ImageView imgContent;
        View containerAllowShow;
        View imgAllowShow;
        TextView tvAllowShow;
        View containerError;
        View btnRetry;
        JumpLoadingView loadingView;
        View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            Context context = rootView.getContext();
            imgContent = rootView.findViewById(ResUtil.getId(context, "item_img_content"));
            loadingView = rootView.findViewById(ResUtil.getId(context, "item_loading"));
            containerAllowShow = rootView.findViewById(ResUtil.getId(context, "item_container_allow_show"));
            imgAllowShow = rootView.findViewById(ResUtil.getId(context, "item_img_allow_show"));
            tvAllowShow = rootView.findViewById(ResUtil.getId(context, "item_tv_allow_show"));
            containerError = rootView.findViewById(ResUtil.getId(context, "item_container_error"));
            btnRetry = rootView.findViewById(ResUtil.getId(context, "item_btn_retry"));
        }
    }

    /**
     * Maps a page position to an item index. Only the page equal to the list size, which is the
     * trailing copy, becomes 0. With one item getCount is 1, so position 1 never arises.
     */
    public int getRealPosition(int position) {
        return position == beanList.size() ? 0 : position;
    }

    public void setNewData(List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> data) {
        beanList = data;
        notifyDataSetChanged();
    }

    /**
     * Takes an item index, not a page position; reportPhotoShowEvent passes the result of
     * getRealPosition.
     */
    public QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the raw page position, and the view id, looked up by resource name, picks
        // the action.
        int position = (int) view.getTag();
        if (view.getId() == ResUtil.getId(view.getContext(), "item_img_content")) {
            onJumpImageListener.onPhotoClick(getRealPosition(position));
        } else if (view.getId() == ResUtil.getId(view.getContext(), "item_container_allow_show")) {
            ViewGroup containerAllow = (ViewGroup) view;
            boolean selected = false;
            // Flips each child's selected state. The flag passed on is the last child's new state,
            // and it stays false if the container has no children.
            for (int i = 0; i < containerAllow.getChildCount(); i++) {
                View child = containerAllow.getChildAt(i);
                selected = !child.isSelected();
                child.setSelected(selected);
            }
            onJumpImageListener.onNoMoreShowTodaySelected(getRealPosition(position), selected);
        } else if (view.getId() == ResUtil.getId(view.getContext(), "item_btn_retry")) {
            loadImage(position);
        }
    }

    private void loadImage(int position) {
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean item = beanList.get(getRealPosition(position));
        // The holder must already be under this page position: instantiateItem puts it there
        // first, and retry clicks come only from a page that is still attached.
        ViewHolder holder = holderMap.get(position);
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        // isCached is read once, before the request. The listener hides the spinner only when it
        // was shown for a miss, so a cached image never touches it.
        boolean isCached = GlideUtils.isImageCached(activity, item.getImage_link());
        if (!isCached) {
            holder.loadingView.setVisibility(View.VISIBLE);
        }
        // Skips Glide's memory cache but keeps both source and transformed data on disk, so
        // returning to a page reads from disk. RGB_565 stores two bytes per pixel instead of four.
        Glide.with(activity).load(item.getImage_link()).centerCrop().skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            Flog.e("quick_jump", "load image failed, e:" + e.getMessage());
                        }
                        if (!isCached) {
                            holder.loadingView.setVisibility(View.GONE);
                        }
                        holder.containerError.setVisibility(View.VISIBLE);
                        onJumpImageListener.onImageLoadFailure(item.getImage_link());
                        // Returning false leaves Glide's own failure handling for the target in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (!isCached) {
                            holder.loadingView.setVisibility(View.GONE);
                        }
                        // A successful retry hides the error panel left by an earlier failure.
                        // Returning false lets Glide put the drawable into imgContent itself.
                        holder.containerError.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imgContent);
    }

    public void clearCache() {
        // Hands the bitmaps still held by page image views back to Glide, which owns and pools
        // them, then drops all data and holders and tells the pager, which may still be laid out
        // before it is removed, leaving the adapter empty.
        for (int i = 0; i < holderMap.size(); i++) {
            int key = holderMap.keyAt(i);
            ViewHolder holder = holderMap.get(key);
            Drawable drawable = holder.imgContent.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Glide.with(holder.imgContent.getContext().getApplicationContext()).clear(holder.imgContent);
            }
        }
        beanList.clear();
        holderMap.clear();
        notifyDataSetChanged();
    }
}
