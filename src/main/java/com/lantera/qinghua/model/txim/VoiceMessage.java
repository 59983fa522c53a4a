/*
 * Wraps an instant-messaging message whose element 0 is a sound element, built from raw bytes or
 * from a file path, and renders it two ways: as a chat-list bubble through showMessage and as a
 * standalone card through showSingleMessage. Both renderers pick a sender name and avatar from the
 * message's sender profile. They fall back to the locally cached user info for own messages, and
 * to a fixed placeholder text and default drawables otherwise. A tap on either view calls a
 * playAudio overload, which fetches the sound bytes asynchronously, writes them to a temporary
 * audio file and plays it through the shared MediaUtils player. It also posts a StartVoiceEvent
 * with the duration and restores the visual indicator when the player reports a stop. The
 * rendering and playback code reads element 0, so the sound element must come first in the
 * message.
 */
package com.lantera.qinghua.model.txim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.lantera.qinghua.bean.event.StartVoiceEvent;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.FileUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.MediaUtils;
import com.lantera.qinghua.utils.ShowImageUtils;
import com.lantera.qinghua.view.CircleImageView;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音消息
 */

public class VoiceMessage extends Message {

    /**
     * Wraps an existing message as is; showMessage and both playAudio overloads cast element 0 to
     * TIMSoundElem, so the wrapped message must hold a sound element at that index.
     */
    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Builds a new message from in-memory audio bytes; the sound element is the only one added, so
     * it lands at index 0 as the renderers expect.
     */
    public VoiceMessage(long duration, byte[] data) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setData(data);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    /**
     * Same as the byte constructor, except the sound element refers to an audio file path instead
     * of carrying the bytes.
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();

        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);

        message.addElement(elem);
    }

    /**
     * Fills a chat row: it inflates the voice layout, sets the duration label, calls clearView on
     * the holder, fills either the self or the other-sender name and avatar, and then attaches the
     * bubble and a tap handler. The AnimationDrawable is taken from the voice icon's background,
     * so that background must be an animation drawable or the cast fails.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context, AnchorListInfo.Anchor anchor) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_voicemessage, null);
        final ImageView iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice.getBackground();
        // The raw duration is joined with a closing quote mark, so a duration of 12 shows as
        // "12’".
        tv_second.setText(String.valueOf((((TIMSoundElem) message.getElement(0)).getDuration()) + "’"));

        clearView(viewHolder);

        // userInfo stays null unless the manager, its user info and its data are all non-null, so
        // later reads of userInfo.data only need a null check on userInfo.
        UserInfo userInfo = null;
        if (UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null) {
            if (!(UserInfoManager.getInstance().getUserInfo().data == null)) {
                userInfo = UserInfoManager.getInstance().getUserInfo();
            }
        }

        TIMUserProfile timUserProfile = message.getSenderProfile();

        // For own messages the cached name and portrait are the defaults, and a non-empty nickname
        // or face URL from the sender profile overrides each one separately.
        if (message.isSelf()) {
            String senderName;
            if (userInfo != null) {
                senderName = userInfo.data.name;
            } else {
                senderName = "神秘用户";
            }
            String faceUrl = userInfo != null ? userInfo.data.portrait : null;
            if (timUserProfile != null) {
                if (!TextUtils.isEmpty(timUserProfile.getFaceUrl())) {
                    faceUrl = timUserProfile.getFaceUrl();
                }

                if (!TextUtils.isEmpty(timUserProfile.getNickName())) {
                    senderName = timUserProfile.getNickName();
                }

            }

            // When CurrentLoginState equals "anony", the senderName and faceUrl worked out above
            // are ignored. The label is the last four characters of the cached identify when it is
            // longer than 4 (for example "abc123456" gives "3456"), or the placeholder prefix
            // joined with identify otherwise, and the avatar is default_avatar.
            if (TextUtils.equals(AppConstants.CurrentLoginState, "anony")) {
                if (userInfo != null) {
                    String identify = userInfo.data.identify;
                    if (!TextUtils.isEmpty(identify) && identify.length() > 4) {
                        identify = identify.substring(identify.length() - 4);
                        viewHolder.textViewSelfSender.setText(identify);
                    } else {
                        viewHolder.textViewSelfSender.setText("神秘游客" + identify);
                    }
                    ShowImageUtils.showImage(viewHolder.circleImageViewSelf, null, R.drawable.default_avatar, true);
                } else {
                    viewHolder.textViewSelfSender.setText("神秘游客");
                    ShowImageUtils.showImage(viewHolder.circleImageViewSelf, null, R.drawable.default_avatar, true);
                }

            } else {
                viewHolder.textViewSelfSender.setText(TextUtils.isEmpty(senderName) ? "神秘用户" : senderName);
                if (TextUtils.isEmpty(faceUrl)) {
                    ShowImageUtils.showImage(viewHolder.circleImageViewSelf, null, R.drawable.default_item_user_photo, true);
                } else {
                    ShowImageUtils.showImage(viewHolder.circleImageViewSelf, faceUrl, R.drawable.default_item_user_photo, false);
                }
            }
        } else {

            viewHolder.textViewSender.setTextColor(Color.parseColor("#333333"));

            if (timUserProfile != null) {

                String senderName = timUserProfile.getNickName();
                String identify = timUserProfile.getIdentifier();
                String faceUrl = timUserProfile.getFaceUrl();

                // The "TR" check is case-insensitive because the identifier is upper-cased first.
                // Matching senders get the last four characters only when the identifier is longer
                // than 4, so "TR12" falls to the prefix branch. Their avatar is default_avatar.
                if (!TextUtils.isEmpty(identify) && identify.toUpperCase().startsWith("TR")) {
                    if (identify.length() > 4) {
                        viewHolder.textViewSender.setText(identify.substring(identify.length() - 4));
                    } else {
                        viewHolder.textViewSender.setText("神秘游客" + identify);
                    }
                    ShowImageUtils.showImage(viewHolder.circleImageViewSender, null, R.drawable.default_avatar, true);
                } else {
                    // Other senders show their nickname, or the placeholder when it is empty, and
                    // their face URL loaded over default_item_user_photo, or just that drawable
                    // when the URL is empty.
                    viewHolder.textViewSender.setText(TextUtils.isEmpty(senderName) ? "神秘用户" : senderName);
                    if (!TextUtils.isEmpty(faceUrl)) {
                        ShowImageUtils.showImage(viewHolder.circleImageViewSender, faceUrl, R.drawable.default_item_user_photo, false);
                    } else {
                        ShowImageUtils.showImage(viewHolder.circleImageViewSender, null, R.drawable.default_item_user_photo, true);
                    }
                }
            } else {
                // With no sender profile at all, the other party gets the placeholder name and the
                // default photo.
                viewHolder.textViewSender.setText("神秘用户");
                ShowImageUtils.showImage(viewHolder.circleImageViewSender, null, R.drawable.default_item_user_photo, true);
            }
        }

        // Stopping the frame animation after attaching leaves the icon idle until playAudio starts
        // it.
        getBubbleView(viewHolder).addView(view);
        animationDrawable.stop();

        // The listener sits on the bubble container, so a tap anywhere in the bubble plays; it
        // captures this row's AnimationDrawable, which playAudio later starts and stops.
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(animationDrawable);
            }
        });
    }

    /**
     * Builds a standalone card, returning null when there is no message or no element 0. Unlike
     * showMessage it ignores the "anony" login state and applies the "TR" check to the profile
     * identifier, or to the cached identify when there is no profile and the message is own. It
     * takes the last four characters when the length is at least 4, so "TR12" shows as "TR12".
     */
    @Override
    public View showSingleMessage(final Context context) {
        //消息Element数组
        if (message == null || message.getElement(0) == null) {
            return null;
        } else {
            // Inflated with the application instance rather than the passed context, with no
            // parent, so the layout params are set explicitly further down.
            View view = LayoutInflater.from(QingHuaApplication.getInstance()).inflate(R.layout.item_chat_single_list, null);
            CircleImageView circleImageViewUserPhoto = view.findViewById(R.id.civ_user_photo);
            TextView textViewUserName = view.findViewById(R.id.tv_user_name);
            TextView textViewTextContent = view.findViewById(R.id.tv_text_content);
            final TextView textViewVoiceContent = view.findViewById(R.id.tv_voice_content);

            textViewTextContent.setVisibility(View.GONE);
            textViewVoiceContent.setVisibility(View.VISIBLE);

            // Duration with an "s" suffix, so 8 shows as "8s"; the text view doubles as the play
            // control whose background playAudio swaps.
            textViewVoiceContent.setText(((TIMSoundElem) message.getElement(0)).getDuration() + "s");

            TIMUserProfile timUserProfile = message.getSenderProfile();
            UserInfo userInfo = null;
            if (UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null) {
                if (!(UserInfoManager.getInstance().getUserInfo().data == null)) {
                    userInfo = UserInfoManager.getInstance().getUserInfo();
                }
            }

            if (timUserProfile != null) {

                String senderName = timUserProfile.getNickName();
                String identify = timUserProfile.getIdentifier();
                String faceUrl = timUserProfile.getFaceUrl();

                if (!TextUtils.isEmpty(identify) && identify.toUpperCase().startsWith("TR")) {
                    LogUtils.e("TextMessage", "是游客");
                    if (identify.length() >= 4) {
                        textViewUserName.setText(identify.substring(identify.length() - 4));
                    } else {
                        textViewUserName.setText("神秘游客" + identify);
                    }
                    ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_avatar, true);
                } else {
                    LogUtils.e("TextMessage", "不是游客");
                    // A non-empty profile nickname wins; otherwise only own messages fall back to
                    // the cached name, and everyone else gets the placeholder.
                    if (!TextUtils.isEmpty(senderName)) {
                        textViewUserName.setText(senderName);
                    } else {
                        if (isSelf()) {
                            if (userInfo == null) {
                                textViewUserName.setText("神秘用户");
                            } else {
                                textViewUserName.setText(TextUtils.isEmpty(userInfo.data.name) ? "神秘用户" : userInfo.data.name);
                            }
                        } else {
                            textViewUserName.setText("神秘用户");
                        }
                    }
                    // Avatar precedence mirrors the name: profile face URL first, then the cached
                    // portrait for own messages only, then default_item_user_photo.
                    if (!TextUtils.isEmpty(faceUrl)) {
                        ShowImageUtils.showImage(circleImageViewUserPhoto, faceUrl, R.drawable.default_item_user_photo, false);
                    } else {
                        if (isSelf()) {
                            if (userInfo == null || TextUtils.isEmpty(userInfo.data.portrait)) {
                                ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_item_user_photo, true);
                            } else {
                                ShowImageUtils.showImage(circleImageViewUserPhoto, userInfo.data.portrait, R.drawable.default_item_user_photo, false);
                            }
                        } else {
                            ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_item_user_photo, true);
                        }
                    }
                }
            } else {
                // Without a profile only own messages can use cached data, and for those the
                // cached identify decides between the "TR" short label with default_avatar and the
                // cached name and portrait.
                if (isSelf()) {
                    if (userInfo == null) {
                        textViewUserName.setText("神秘用户");
                        ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_item_user_photo, true);
                    } else {
                        if (!TextUtils.isEmpty(userInfo.data.identify) && userInfo.data.identify.toUpperCase().startsWith("TR")) {
                            if (userInfo.data.identify.length() >= 4) {
                                textViewUserName.setText(userInfo.data.identify.substring(userInfo.data.identify.length() - 4));
                            } else {
                                textViewUserName.setText("神秘游客" + userInfo.data.identify);
                            }
                            ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_avatar, true);
                        } else {
                            textViewUserName.setText(TextUtils.isEmpty(userInfo.data.name) ? "神秘用户" : userInfo.data.name);
                            if (!TextUtils.isEmpty(userInfo.data.portrait)) {
                                ShowImageUtils.showImage(circleImageViewUserPhoto, userInfo.data.portrait, R.drawable.default_item_user_photo, false);
                            } else {
                                ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_item_user_photo, true);
                            }
                        }
                    }
                } else {
                    textViewUserName.setText("神秘用户");
                    ShowImageUtils.showImage(circleImageViewUserPhoto, null, R.drawable.default_item_user_photo, true);
                }
            }
            // Full parent width and a fixed height of 120 dp, converted to pixels by DensityUtils;
            // LinearLayout params are attached because the inflated view has no parent to supply
            // any.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(120));
            view.setLayoutParams(layoutParams);

            // Tapping the card plays the audio and drives the duration text view's background as
            // the playing indicator.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudio(textViewVoiceContent);
                }
            });

            return view;
        }
    }

    @Override
    public String getSummary() {
        // Returns the same fixed label for every voice message, whatever its duration or sender.
        return "语音";
    }

    @Override
    public void save() {

    }

    /**
     * getSound delivers the bytes asynchronously. On success they are written to a fresh temp
     * audio file from FileUtils, and the output stream is closed in finally before the file is
     * reopened for reading, so the player sees the complete data.
     */
    private void playAudio(final AnimationDrawable frameAnimation) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        elem.getSound(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    // A temp file is requested on every tap, so each playback writes its own copy
                    // of the bytes.
                    File tempAudio = FileUtils.getTempFile(FileUtils.FileType.AUDIO);
                    FileOutputStream fileOutput = new FileOutputStream(tempAudio);
                    try {
                        fileOutput.write(bytes);
                    } finally {
                        fileOutput.close();
                    }
                    FileInputStream inputStream = new FileInputStream(tempAudio);
                    MediaUtils.getInstance().play(inputStream);

                    // The animation starts only after play has been called without an IOException;
                    // a failure anywhere in the try block logs and leaves the icon idle.
                    frameAnimation.start();
                    // The event carries the element's duration so subscribers know how long this
                    // playback lasts.
                    EventBus.getDefault().post(new StartVoiceEvent(elem.getDuration()));
                    // The stop listener is set on the MediaUtils singleton after play; its onStop
                    // stops the animation and selects frame 0 so the icon returns to its first
                    // frame.
                    MediaUtils.getInstance().setEventListener(new MediaUtils.EventListener() {
                        @Override
                        public void onStop() {
                            frameAnimation.stop();
                            frameAnimation.selectDrawable(0);

                        }
                    });
                } catch (IOException e) {
                    LogUtils.e("VoiceMessage", "play audio failed: " + e.getMessage());
                }

            }
        });
    }

    /**
     * Card variant of playback: same fetch, write and play path, but the indicator is the text
     * view's background instead of a frame animation.
     */
    private void playAudio(final TextView textView) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        elem.getSound(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    File tempAudio = FileUtils.getTempFile(FileUtils.FileType.AUDIO);
                    FileOutputStream fileOutput = new FileOutputStream(tempAudio);
                    try {
                        fileOutput.write(bytes);
                    } finally {
                        fileOutput.close();
                    }
                    FileInputStream inputStream = new FileInputStream(tempAudio);
                    // The pause background is applied before play starts, and the onStop listener
                    // below swaps in the resume background when playback ends.
                    textView.setBackgroundResource(R.drawable.host_voicemessage_pause);
                    MediaUtils.getInstance().play(inputStream);
                    EventBus.getDefault().post(new StartVoiceEvent(elem.getDuration()));
                    MediaUtils.getInstance().setEventListener(new MediaUtils.EventListener() {
                        @Override
                        public void onStop() {
                            textView.setBackgroundResource(R.drawable.host_voicemessage_resume);

                        }
                    });
                } catch (IOException e) {
                    // Any IOException from creating, writing or reopening the temp file is only
                    // logged, so the background stays as it was before the tap unless play had
                    // already been reached.
                    LogUtils.e("VoiceMessage", "play audio failed: " + e.getMessage());
                }

            }
        });
    }
}
