/*
 * Sorts lists of TIMUserProfile in place, ranking users by numbers read from their custom profile
 * fields. Both sort methods reject a null list, skip lists with fewer than two entries and pass an
 * anonymous Comparator to Collections.sort. The static compare repeats the comparator logic of
 * sortByContribt without its "HT"/"MC" step and can be called on its own. All three share the same
 * fallbacks: null profiles go last, identifiers containing "TR" go after the rest, profiles
 * lacking a custom info map go after those with one, and a field that is null or empty counts as
 * "0".
 */
package com.lantera.qinghua.utils;

import android.text.TextUtils;

import com.tencent.TIMUserProfile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    private static String TAG = "CollectionUtils";
    /**
     * Sorts by one score per profile, highest first: the listen value divided by 60 (integer
     * division) plus the contribution value times 5. The throws clause lists only unchecked
     * exceptions, so callers are not forced to catch them. The explicit check throws
     * NullPointerException for a null list, and the others can come from Collections.sort.
     */
    public static void sort(List<TIMUserProfile> list) throws NullPointerException, ClassCastException, UnsupportedOperationException, IllegalArgumentException {
        if (null == list) {
            throw new NullPointerException("need list");
        }
        // Lists of zero or one entries are left untouched, and no comparator is built.
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<TIMUserProfile>() {
                @Override
                public int compare(TIMUserProfile imUser1, TIMUserProfile imUser2) {
                    // A negative result puts imUser1 first. Null profiles go after any non-null
                    // one, and two nulls tie.
                    if(imUser1==null && imUser2==null)
                        return 0;
                    else if(imUser1==null){
                        return 1;
                    }else if(imUser2==null){
                        return -1;
                    }else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR")
                            && !TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR"))
                        return 0;
                    else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR"))
                        return 1;
                    else if(!TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR"))
                        return -1;
                    else {
                        // Reached only when neither identifier contains "TR". A profile whose
                        // identifier contains it goes after one whose identifier does not, and two
                        // such profiles tie regardless of score.
                        Map<String, byte[]> customInfo1 = imUser1.getCustomInfo();
                        Map<String, byte[]> customInfo2 = imUser2.getCustomInfo();
                        // If exactly one map is missing, that profile goes last. If both are
                        // missing, they tie (see the branches after the try).
                        if (customInfo1 != null && customInfo2 != null) {
                            byte[] bytesListen1 = customInfo1.get("Tag_Profile_Custom_Listen");
                            byte[] bytesContriBt1 = customInfo1.get("Tag_Profile_Custom_Contribt");
                            byte[] bytesListen2 = customInfo2.get("Tag_Profile_Custom_Listen");
                            byte[] bytesContriBt2 = customInfo2.get("Tag_Profile_Custom_Contribt");
                            try {
                                // A missing or zero-length field becomes "0". Otherwise the bytes
                                // are decoded with the platform default charset, and the text must
                                // be a plain decimal integer for the parse below.
                                String tmpStringListen1 = (bytesListen1 != null && bytesListen1.length == 0) || bytesListen1 == null
                                        ? "0" : new String(bytesListen1);
                                String tmpStringContribt1 = (bytesContriBt1 != null && bytesContriBt1.length == 0)  || bytesContriBt1 == null
                                        ? "0" : new String(bytesContriBt1);
                                String tmpStringListen2 = (bytesListen2 != null && bytesListen2.length == 0) || bytesListen2 == null
                                        ? "0" : new String(bytesListen2);
                                String tmpStringContribt2 = (bytesContriBt2 != null && bytesContriBt2.length == 0) || bytesContriBt2 == null
                                        ? "0" : new String(bytesContriBt2);
                                // Worked example: listen "120" and contribution "3" give 120/60 +
                                // 3*5 = 17, and listen "600" with contribution "1" give 10 + 5 =
                                // 15. Listen values under 60 add nothing because of integer
                                // division.
                                int value1 = Integer.valueOf(tmpStringListen1) / 60 + Integer.valueOf(tmpStringContribt1) * 5;
                                int value2 = Integer.valueOf(tmpStringListen2) / 60 + Integer.valueOf(tmpStringContribt2) * 5;
                                // This gives descending order: with value1 = 17 and value2 = 15 it
                                // returns -2, so imUser1 comes first.
                                return value2 - value1;
                            } catch (Exception e) {
                                // Any failure, such as NumberFormatException from non-numeric
                                // text, is logged and the pair is treated as equal, so the sort
                                // still completes.
                                LogUtils.e(TAG,"发生了异常:"+e.getMessage());
                                e.printStackTrace();
                                return 0;
                            }
                        } else if (customInfo1 == null && customInfo2 == null) {
                            return 0;
                        } else if (customInfo1 == null) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
            });
        }

    }


    /**
     * Ranks by contribution value first and listen value second, both highest first. Identifiers
     * containing "HT" or "MC" go after everyone, including "TR" identifiers.
     */
    public static void sortByContribt(List<TIMUserProfile> list) throws NullPointerException, ClassCastException, UnsupportedOperationException, IllegalArgumentException {
        if (null == list) {
            throw new NullPointerException("need list");
        }
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<TIMUserProfile>() {
                @Override
                public int compare(TIMUserProfile imUser1, TIMUserProfile imUser2) {
                    if(imUser1==null && imUser2==null){
                        return 0;
                    }else if(imUser1==null){
                        return 1;
                    }else if(imUser2==null){
                        return -1;
                    }else {
                        String name1 = imUser1.getIdentifier();
                        // If imUser1 carries "HT" or "MC", it goes after imUser2. The exception is
                        // when imUser2 carries one too: then they tie without looking at scores.
                        if(!TextUtils.isEmpty(name1) && (name1.contains("HT") || name1.contains("MC"))){
                            String name2 = imUser2.getIdentifier();
                            return !TextUtils.isEmpty(name2) && (name2.contains("HT") || name2.contains("MC")) ? 0 : 1;
                        }else {
                            String name2 = imUser2.getIdentifier();
                            if(!TextUtils.isEmpty(name2) && (name2.contains("HT") || name2.contains("MC"))){
                                // Only imUser2 carries "HT" or "MC", so imUser1 comes first.
                                return -1;
                            }else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR")
                                    && !TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR")){
                                return 0;
                            }else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR")){
                                return 1;
                            }else if(!TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR")){
                                return -1;
                            }else {
                                Map<String, byte[]> customInfo1 = imUser1.getCustomInfo();
                                Map<String, byte[]> customInfo2 = imUser2.getCustomInfo();
                                // Missing maps are handled as in sort: a missing map sorts last,
                                // and two missing maps tie.
                                if(customInfo1!=null&&customInfo2!=null){
                                    byte[] bytesListen1 = customInfo1.get("Tag_Profile_Custom_Listen");
                                    byte[] bytesContriBt1 = customInfo1.get("Tag_Profile_Custom_Contribt");
                                    byte[] bytesListen2 = customInfo2.get("Tag_Profile_Custom_Listen");
                                    byte[] bytesContriBt2 = customInfo2.get("Tag_Profile_Custom_Contribt");
                                    try {
                                        String tmpStringListen1 = (bytesListen1!=null&&bytesListen1.length==0)||bytesListen1 == null ? "0" : new String(bytesListen1);
                                        String tmpStringContribt1 = (bytesContriBt1!=null&& bytesContriBt1.length==0) || bytesContriBt1 == null ? "0" : new String(bytesContriBt1);
                                        String tmpStringListen2 = (bytesListen2!=null&&bytesListen2.length==0) ||bytesListen2 == null ? "0" : new String(bytesListen2);
                                        String tmpStringContribt2 = (bytesContriBt2!=null&&bytesContriBt2.length==0)||bytesContriBt2 == null ? "0" : new String(bytesContriBt2);
                                        // The raw strings are compared before parsing, so equal
                                        // text skips the parse. Texts such as "05" and "5" differ
                                        // here, but they parse to the same number and still give 0
                                        // below.
                                        if (TextUtils.equals(tmpStringContribt1, tmpStringContribt2)) {
                                            if(TextUtils.equals(tmpStringListen1, tmpStringListen2)){
                                                return 0;
                                            }else {
                                                // Example: with both contributions "4" and listens
                                                // "30" and "90", this returns 90 - 30 = 60, which is
                                                // positive, so imUser2 comes first.
                                                return Integer.parseInt(tmpStringListen2) - Integer.parseInt(tmpStringListen1);
                                            }
                                        } else {
                                            // Example: contribution "2" against "7" returns 7 - 2
                                            // = 5, so imUser2, with the higher contribution,
                                            // precedes imUser1.
                                            return Integer.parseInt(tmpStringContribt2) - Integer.parseInt(tmpStringContribt1);
                                        }
                                    }catch (Exception e){
                                        // Parse failures are logged with the exception's class
                                        // name, and the pair is treated as equal.
                                        LogUtils.e(TAG,"发生了异常:"+e.getMessage()+":"+e.getClass().getSimpleName());
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }else if(customInfo1==null&&customInfo2==null){
                                    return 0;
                                }else if(customInfo1==null){
                                    return 1;
                                }else {
                                    return -1;
                                }
                            }
                        }
                    }

                }
            });
        }

    }

    /**
     * Uses the Comparator contract: a negative result puts imUser1 first. It follows
     * sortByContribt's ordering of null profiles, "TR" identifiers, missing maps and
     * contribution-then-listen values, but applies no "HT"/"MC" rule.
     */
    public static int compare(TIMUserProfile imUser1, TIMUserProfile imUser2) {
        if(imUser1==null && imUser2==null){
            return 0;
        }else if(imUser1==null){
            return 1;
        }else if(imUser2==null){
            return -1;
        }else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR")
                && !TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR")){
            return 0;
        }else if(!TextUtils.isEmpty(imUser1.getIdentifier()) && imUser1.getIdentifier().contains("TR")){
            return 1;
        }else if(!TextUtils.isEmpty(imUser2.getIdentifier()) && imUser2.getIdentifier().contains("TR")){
            return -1;
        }else {
            Map<String, byte[]> customInfo1 = imUser1.getCustomInfo();
            Map<String, byte[]> customInfo2 = imUser2.getCustomInfo();
            if (customInfo1 != null && customInfo2 != null) {
                byte[] bytesListen1 = customInfo1.get("Tag_Profile_Custom_Listen");
                byte[] bytesContriBt1 = customInfo1.get("Tag_Profile_Custom_Contribt");
                byte[] bytesListen2 = customInfo2.get("Tag_Profile_Custom_Listen");
                byte[] bytesContriBt2 = customInfo2.get("Tag_Profile_Custom_Contribt");
                try {
                    // Empty or null fields count as "0" before the contribution-then-listen
                    // comparison.
                    String tmpStringListen1 = (bytesListen1 != null && bytesListen1.length == 0) || bytesListen1 == null
                            ? "0" : new String(bytesListen1);
                    String tmpStringContribt1 = (bytesContriBt1 != null && bytesContriBt1.length == 0)  || bytesContriBt1 == null
                            ? "0" : new String(bytesContriBt1);
                    String tmpStringListen2 = (bytesListen2 != null && bytesListen2.length == 0) || bytesListen2 == null
                            ? "0" : new String(bytesListen2);
                    String tmpStringContribt2 = (bytesContriBt2 != null && bytesContriBt2.length == 0) || bytesContriBt2 == null
                            ? "0" : new String(bytesContriBt2);
                    // Contribution decides first. The listen value breaks the tie only when the
                    // contribution texts match exactly.
                    if (TextUtils.equals(tmpStringContribt1, tmpStringContribt2)) {
                        if(TextUtils.equals(tmpStringListen1, tmpStringListen2)){
                            return 0;
                        }else {
                            return Integer.parseInt(tmpStringListen2) - Integer.parseInt(tmpStringListen1);
                        }
                    } else {
                        return Integer.parseInt(tmpStringContribt2) - Integer.parseInt(tmpStringContribt1);
                    }
                } catch (Exception e) {
                    // Non-numeric field text ends up here: the error is logged and the pair ties.
                    LogUtils.e(TAG,"发生了异常:"+e.getMessage()+":"+e.getClass().getSimpleName());
                    e.printStackTrace();
                    return 0;
                }
            } else if (customInfo1 == null && customInfo2 == null) {
                return 0;
            } else if (customInfo1 == null) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
