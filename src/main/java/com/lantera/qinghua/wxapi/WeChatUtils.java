/*
 * Shares an anchor to WeChat as a web page through the application-wide iwxapi. sendUrl builds the
 * link, title and description on the caller's thread from shareUrl, getTitle, getDesCpription and
 * isMusic. A new background thread then loads the anchor portrait with Glide and turns it into the
 * thumbnail with bmpToByteArray. It then sends the request to a chat or to the timeline. A null
 * anchor, empty id or empty name falls back to fixed placeholder values.
 */
package com.lantera.qinghua.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.utils.CloseUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class WeChatUtils {

    /**
     * 判断微信是否安装并支持API
     */
    public static boolean isWXAppInstalledAndSupported() {
        // Reads the static QingHuaApplication.iwxapi, so that field must be initialized first. The
        // result is true only when WeChat is installed and its supported API level is at least the
        // SDK minimum.
        return QingHuaApplication.iwxapi.isWXAppInstalled()
                && QingHuaApplication.iwxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
    }


    /**
     * 生成唯一的事务ID
     *
     * @param type 事务类型前缀,为null时只用时间戳
     */
    private static String buildTransaction(final String type) {
        // Appends the current millisecond time to the prefix: "webpage" at 1000 ms gives
        // "webpage1000". Two calls within the same millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 把Bitmap压缩成byte[]
     *
     * @param needRecycle 是否释放bmp
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 75. When needRecycle is true the bitmap is unusable
        // afterwards, so callers must not touch it again.
        bmp.compress(Bitmap.CompressFormat.JPEG, 75, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        CloseUtils.closeQuietly(output);
        return result;
    }

    /**
     * 分享帖子
     *
     * @param flag    用来确定分享给好友0,还是朋友圈1
     */
    public static void sendUrl(Context context, final AnchorListInfo.Anchor anchor, final int flag, final Object obj) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The link and text are built before the null check below. A null anchor therefore still
        // gets the fallback link and music strings, even though nothing is sent.
        webpage.webpageUrl = shareUrl(context, anchor);
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        if (isMusic(anchor)) {
            msg.title = context.getResources().getString(R.string.share_music_title);
            msg.description = context.getResources().getString(R.string.share_music_content);
        } else {
            msg.title = getTitle(context, anchor);
            msg.description = getDesCpription(context, anchor);
        }
        if (anchor == null) {
            ToastUtils.showShort("分享失败:未能获取到分享数据");
        } else {
            // Glide's get() blocks, so the portrait load runs off the calling thread. msg is
            // finished and sent from that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Both memory and disk caching are disabled, so every share downloads the
                        // portrait again at its original size.
                        Bitmap bitmap = Glide.with(context)
                                .load(anchor.portrait)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.drawable.default_anchor_photo)
                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        msg.thumbData = bmpToByteArray(bitmap, true); // 设置图片
                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        // Flag 0 sends to a chat and 1 to the timeline. Any other value builds the
                        // request but sends nothing.
                        if (flag == 0) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            QingHuaApplication.iwxapi.sendReq(req);
                        } else if (flag == 1) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            QingHuaApplication.iwxapi.sendReq(req);
                        }
                    } catch (InterruptedException e) {
                        LogUtils.e("Share", "发生了异常:" + e.getClass().getSimpleName());
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        LogUtils.e("Share", "发生了异常:" + e.getClass().getSimpleName());
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns whole kilobytes, truncated. From API 19 it uses the allocated buffer size; earlier
     * it uses row bytes times height, so 400 row bytes by 300 rows gives 120000 / 1024 = 117.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount() / 1024;
        }
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024; //earlier version
    }

    /**
     * 获取分享url
     */
    private static String shareUrl(Context context, final AnchorListInfo.Anchor anchor) {
        String shareBase = context.getString(R.string.share_base);
        String url;
        // share_base is formatted with one argument: the anchor id, or "2" when the anchor is null
        // or its id is empty.
        if (anchor == null) {
            url = String.format(shareBase, "2");
        } else {
            url = String.format(shareBase, TextUtils.isEmpty(anchor.id) ? "2" : anchor.id);
        }
        return url;
    }


    /**
     * 获取随机分享的题目
     */
    private static String getTitle(final Context context, final AnchorListInfo.Anchor anchor) {
        String title;
        if (context == null) {
            title = "神秘标题";
        } else if (anchor == null) {
            title = "神秘标题";
        } else {
            String name = anchor.name;
            String text = null;
            if (TextUtils.isEmpty(anchor.name)) {
                name = "神秘主播";
            }
            String[] stringArray = context.getResources().getStringArray(R.array.host_share);
            // nextInt(8) yields 0 to 7. An index past the end of host_share, or an empty entry,
            // falls back to the bracketed-name title. For example, a five-entry array with index 6
            // takes that fallback.
            int index = new Random().nextInt(8);
            LogUtils.e("Share", "index:" + index);
            if (index < stringArray.length) {
                text = stringArray[index];
            }
            if (TextUtils.isEmpty(text)) {
                title = "【" + name + "】神秘标题";
            } else {
                // The chosen entry is a format pattern whose single argument is the name, or the
                // placeholder name when the anchor's name is empty.
                title = String.format(text, name);
            }
        }
        return title;
    }

    /**
     * 获取分享的描述
     */
    private static String getDesCpription(final Context context, final AnchorListInfo.Anchor anchor) {
        String desCpription;
        if (context == null) {
            desCpription = "神秘描述";
        } else if (anchor == null) {
            desCpription = "神秘描述";
        } else {
            String name = anchor.name;
            if (TextUtils.isEmpty(anchor.name)) {
                name = "神秘主播";
            }
            String string = context.getResources().getString(R.string.share_content);
            // share_content is formatted the same way, with the name or its placeholder as the
            // only argument.
            desCpription = String.format(string, name);
        }
        return desCpription;
    }

    /**
     * 判断主播是否是歌曲类型,主播为空时按歌曲处理
     */
    private static boolean isMusic(final AnchorListInfo.Anchor anchor) {
        return anchor == null ? true : TextUtils.equals(anchor.type, "music");
    }

}
