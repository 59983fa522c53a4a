/*
 * Renders a text IM message in two forms: a chat-list row through showMessage, and a standalone
 * card through showSingleMessage. Both forms read the text from element 0 and resolve the sender's
 * name and avatar the same way. Sender details come first from the IM profile attached to the
 * message. Only for own messages do they fall back to the user info that UserInfoManager holds.
 * Identifiers that start with TR, in any letter case, count as guests and get a fixed avatar and a
 * short name.
 */
package com.lantera.qinghua.model.txim;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.ChatAdapter;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.ShowImageUtils;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    /**
     * This wraps an existing message; MessageFactory builds this class only when element 0 is a
     * text element.
     */
    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing message with one text element as element 0.
     */
    public TextMessage(Editable s) {
        // The new message has no sender profile yet, so name and photo later fall back to local
        // user info.
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * The cast needs element 0 to be a text element; both constructors and MessageFactory keep to
     * that.
     */
    private String getText() {
        return ((TIMTextElem) message.getElement(0)).getText();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context, AnchorListInfo.Anchor anchor) {
        clearView(viewHolder);
        // The body is inflated without a parent, so the bubble's addView below supplies its layout
        // params.
        View bodyView = LayoutInflater.from(context).inflate(R.layout.item_textmessage, null);
        TextView textView = (TextView) bodyView.findViewById(R.id.tv_textmessage);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(DensityUtils.dp2px(7), 0, DensityUtils.dp2px(7), 0);
        textView.setText(getText());

        // Local user info is fetched once per row and shared by the name and photo lookups.
        UserInfo userInfo = getUserInfo();
        // Own messages fill the right-side name and photo views, and others fill the left-side
        // ones.
        if (isSelf()) {
            viewHolder.textViewSelfSender.setText(getSenderName(userInfo));
            showSenderPhoto(viewHolder.circleImageViewSelf, userInfo);
        } else {
            viewHolder.textViewSender.setTextColor(Color.parseColor("#333333"));
            viewHolder.textViewSender.setText(getSenderName(userInfo));
            showSenderPhoto(viewHolder.circleImageViewSender, userInfo);
        }
        // clearView emptied the bubble first, so the row shows this one body only.
        getBubbleView(viewHolder).addView(bodyView);
    }

    @Override
    public View showSingleMessage(Context context) {
        // With no message or no first element there is no view, so callers get null.
        if (message == null || message.getElement(0) == null) {
            return null;
        }
        // The card is inflated with the application context, and the context argument is not used.
        View view = LayoutInflater.from(QingHuaApplication.getInstance()).inflate(R.layout.item_chat_single_list, null);
        ImageView userPhoto = view.findViewById(R.id.civ_user_photo);
        TextView userName = view.findViewById(R.id.tv_user_name);
        TextView textContent = view.findViewById(R.id.tv_text_content);
        // The card layout has both voice and text slots, so the voice one is hidden and the text
        // one shown explicitly.
        view.findViewById(R.id.tv_voice_content).setVisibility(View.GONE);
        textContent.setVisibility(View.VISIBLE);
        textContent.setText(getText());

        UserInfo userInfo = getUserInfo();
        userName.setText(getSenderName(userInfo));
        showSenderPhoto(userPhoto, userInfo);
        // The card fills the width and is a fixed 120 dp high, using LinearLayout params.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(120)));
        return view;
    }

    private UserInfo getUserInfo() {
        // The result is non-null only when the manager, its user info and that info's data all
        // exist. Callers can therefore read userInfo.data whenever userInfo is not null.
        if (UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null
                && UserInfoManager.getInstance().getUserInfo().data != null) {
            return UserInfoManager.getInstance().getUserInfo();
        }
        return null;
    }

    /**
     * The sender's identifier, from its profile or, for own messages, the local account.
     */
    private String getSenderIdentify(UserInfo userInfo) {
        TIMUserProfile profile = message.getSenderProfile();
        if (profile != null) {
            return profile.getIdentifier();
        }
        // Without a profile, only own messages fall back to the local identify; a peer's message
        // gives null.
        return isSelf() && userInfo != null ? userInfo.data.identify : null;
    }

    /**
     * Guests ("TR" identifiers) show the last four characters of their identifier, as voice
     * messages do. Others show the profile nickname, then the local name for own messages.
     */
    private String getSenderName(UserInfo userInfo) {
        String identify = getSenderIdentify(userInfo);
        // For example, "tr12345678" uppercases to begin with TR and shows "5678". "TR12" has only
        // four characters, so it shows 神秘游客TR12.
        if (!TextUtils.isEmpty(identify) && identify.toUpperCase().startsWith("TR")) {
            return identify.length() > 4 ? identify.substring(identify.length() - 4) : "神秘游客" + identify;
        }
        // A non-guest shows the profile nickname first, then the stored name for own messages, and
        // otherwise the fixed placeholder.
        TIMUserProfile profile = message.getSenderProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        if (isSelf() && userInfo != null && !TextUtils.isEmpty(userInfo.data.name)) {
            return userInfo.data.name;
        }
        return "神秘用户";
    }

    private void showSenderPhoto(ImageView imageView, UserInfo userInfo) {
        String identify = getSenderIdentify(userInfo);
        // A guest gets default_avatar and no URL is loaded.
        if (!TextUtils.isEmpty(identify) && identify.toUpperCase().startsWith("TR")) {
            ShowImageUtils.showImage(imageView, null, R.drawable.default_avatar, true);
            return;
        }
        TIMUserProfile profile = message.getSenderProfile();
        String faceUrl = profile != null ? profile.getFaceUrl() : null;
        // Own messages use the stored portrait only when the profile gives no face URL.
        if (TextUtils.isEmpty(faceUrl) && isSelf() && userInfo != null) {
            faceUrl = userInfo.data.portrait;
        }
        // With no URL, default_item_user_photo is shown directly; otherwise the URL is loaded with
        // that same drawable passed along.
        if (TextUtils.isEmpty(faceUrl)) {
            ShowImageUtils.showImage(imageView, null, R.drawable.default_item_user_photo, true);
        } else {
            ShowImageUtils.showImage(imageView, faceUrl, R.drawable.default_item_user_photo, false);
        }
    }

    @Override
    public String getSummary() {
        // The summary is the raw message text.
        return getText();
    }

    @Override
    public void save() {

    }
}
