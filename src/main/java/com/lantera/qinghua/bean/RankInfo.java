/*
 * Ranking data: a start time, an end time, a list of ranked users and a list of reward strings.
 */
package com.lantera.qinghua.bean;

import java.util.ArrayList;

public class RankInfo extends ErrorInfo {

    public String mStartTime;
    public String mEndTime;

    public ArrayList<RankUser> mRankUserList;
    public ArrayList<String> mRankRewards;

    public class RankUser {
        public RankUser() {}

        /**
         * Arguments go in order to mRank, mName, mPortrait, mContriBt and mReward. As an inner
         * class, it is built with an instance, as in info.new RankUser(...).
         */
        public RankUser(String rank, String name, String portrait, String contriBt, String reward) {
            this.mRank = rank;
            this.mName = name;
            this.mPortrait = portrait;
            this.mContriBt = contriBt;
            this.mReward = reward;
        }

        public String mRank;
        public String mName;
        public String mPortrait;
        public String mContriBt;
        public String mReward;
    }
}
