/*
 * Models the config as a list of jump points, each keyed by jump_key and holding JumpDetailBean
 * entries. Getters return the stored fields as they are, with a default only for the checkbox
 * text. JumpDetailBean is Parcelable, so one image entry can travel through a Parcel, and its
 * write and read sides must keep the same field order.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;

import java.util.List;

/**
 * 快捷跳转配置：每个跳转点（jump_key）下的一组跳转图片。字段名与服务端 JSON 一致。
 */
public class QuickJumpConfigBean {

    /**
     * Not initialised here, so it stays null unless something fills it in.
     */
    private List<GameJumpItemBean> game_jump_list;

    public List<GameJumpItemBean> getGame_jump_list() {
        return game_jump_list;
    }

    public static class GameJumpItemBean {
        private String jump_key;
        private List<JumpDetailBean> jump_detail_list;

        public String getJump_key() {
            return jump_key;
        }

        public List<JumpDetailBean> getJump_detail_list() {
            return jump_detail_list;
        }

        /**
         * 一张跳转图片：图片地址、跳转规则名、跳转类型与目标，以及是否提供"今日不再弹出"。
         */
        public static class JumpDetailBean implements Parcelable {
            private String image_link;
            private String jump_rule_name;
            private int jump_type;
            private String jump_link;
            private boolean hidden_pop_show;
            private String pop_show_text;

            public JumpDetailBean(String image_link, String jump_rule_name, int jump_type, String jump_link,
                                  boolean hidden_pop_show, String pop_show_text) {
                this.image_link = image_link;
                this.jump_rule_name = jump_rule_name;
                this.jump_type = jump_type;
                this.jump_link = jump_link;
                this.hidden_pop_show = hidden_pop_show;
                this.pop_show_text = pop_show_text;
            }

            /**
             * Reads fields in exactly the order writeToParcel writes them: string, string, int,
             * string, byte, string. Changing one side without the other shifts every later field.
             */
            protected JumpDetailBean(Parcel in) {
                image_link = in.readString();
                jump_rule_name = in.readString();
                jump_type = in.readInt();
                jump_link = in.readString();
                // The boolean travels as one byte; the writer sends 1 or 0, and any non-zero byte
                // reads as true.
                hidden_pop_show = in.readByte() != 0;
                pop_show_text = in.readString();
            }

            public String getImage_link() {
                return image_link;
            }

            public String getJump_rule_name() {
                return jump_rule_name;
            }

            public int getJump_type() {
                return jump_type;
            }

            public String getJump_link() {
                return jump_link;
            }

            /**
             * @return true 时展示"今日不再弹出"的勾选项
             */
            public boolean isHiddenPopShow() {
                return hidden_pop_show;
            }

            /**
             * 勾选项文字，未配置时用默认文案
             */
            public String getPopShowText(Context context) {
                // A null or empty pop_show_text falls back to the localized string for the
                // resource key, looked up through the given context.
                if (!TextUtils.isEmpty(pop_show_text)) {
                    return pop_show_text;
                }
                return LanguageUtil.getString(context, "allin_teltatra_quick_jump_no_more_today");
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(image_link);
                dest.writeString(jump_rule_name);
                dest.writeInt(jump_type);
                dest.writeString(jump_link);
                dest.writeByte((byte) (hidden_pop_show ? 1 : 0));
                dest.writeString(pop_show_text);
            }

            @Override
            public int describeContents() {
                // Zero, because the entry holds no file descriptors.
                return 0;
            }

            /**
             * Parcelable needs this static CREATOR. createFromParcel delegates to the Parcel
             * constructor, and newArray only allocates an empty typed array.
             */
            public static final Creator<JumpDetailBean> CREATOR = new Creator<JumpDetailBean>() {
                @Override
                public JumpDetailBean createFromParcel(Parcel in) {
                    return new JumpDetailBean(in);
                }

                @Override
                public JumpDetailBean[] newArray(int size) {
                    return new JumpDetailBean[size];
                }
            };
        }
    }
}
