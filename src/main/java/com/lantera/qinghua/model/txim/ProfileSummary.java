/*
 * Read-only profile data for list rows: an avatar as a resource or URL, a name, an identifier and
 * a description.
 */
package com.lantera.qinghua.model.txim;

/**
 * 资料摘要，列表展示用
 */
public interface ProfileSummary {

    int getAvatarRes();

    String getAvatarUrl();

    String getDescription();

    String getIdentify();

    String getName();
}
