package fm.qinghua.sdk;

/**
 * 礼物类型；getType() 是发给服务端的编号（1 玫瑰、2 金话筒、3 堵车求安慰、4 豪华跑车）。
 */
public enum QHGift {
    ROSE(1), GOLDEN(2), CHOKING(3), PORSCHE(4);

    private final int type;

    QHGift(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
