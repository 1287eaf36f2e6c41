/*
 * Immutable page data sent through appViewModel.redPaperResult. Result bundles userYbNum,
 * ybToYuan, ybGuiZeUrl, yzsm, payNum2, a captcha flag and LList, whose UserYb entries are the
 * withdraw options. select is the only state that changes after construction, so a choice made on
 * a UserYb stays on that shared object.
 */
package com.jingling.common.model.videoshow;

import java.util.List;

public class RedPaperModel {
    public static class Result {
        private final LList lList;
        private final boolean verifyCaptcha;
        private final String userYbNum, ybToYuan, ybGuiZeUrl, yzsm;
        private final int payNum2;

        public Result(LList lList, boolean verifyCaptcha, String userYbNum, String ybToYuan, String ybGuiZeUrl, int payNum2, String yzsm) {
            this.lList = lList;
            this.verifyCaptcha = verifyCaptcha;
            this.userYbNum = userYbNum;
            this.ybToYuan = ybToYuan;
            this.ybGuiZeUrl = ybGuiZeUrl;
            this.payNum2 = payNum2;
            this.yzsm = yzsm;
        }

        public LList getLList() { return lList; }
        public boolean isVerifyCaptcha() { return verifyCaptcha; }
        public String getUserYbNum() { return userYbNum; }
        public String getYbToYuan() { return ybToYuan; }
        public String getYbGuiZeUrl() { return ybGuiZeUrl; }
        public int getPayNum2() { return payNum2; }
        public String getYzsm() { return yzsm; }

        public static class LList {
            private final List<UserYb> userYbList;

            /**
             * Keeps the caller's list itself, with no copy made here.
             */
            public LList(List<UserYb> userYbList) { this.userYbList = userYbList; }

            public List<UserYb> getUserYbList() { return userYbList; }

            /**
             * Fields are not final, but only select has a setter.
             */
            public static class UserYb {
                private int id;
                private double money;
                private String captchaId, verifyMode;
                private int verifyPhone;
                private boolean big, select;

                /**
                 * Takes every field except select, which starts false.
                 */
                public UserYb(int id, double money, String captchaId, String verifyMode, int verifyPhone, boolean big) {
                    this.id = id;
                    this.money = money;
                    this.captchaId = captchaId;
                    this.verifyMode = verifyMode;
                    this.verifyPhone = verifyPhone;
                    this.big = big;
                }

                public int getId() { return id; }
                public double getMoney() { return money; }
                public String getCaptchaId() { return captchaId; }
                public String getVerifyMode() { return verifyMode; }
                /**
                 * Returns the stored int as is, so callers compare it with a number rather than
                 * test a boolean.
                 */
                public int isVerifyPhone() { return verifyPhone; }
                public boolean isBig() { return big; }
                public boolean isSelect() { return select; }
                public void setSelect(boolean select) { this.select = select; }

                @Override
                public String toString() { return "UserYb{id=" + id + ", money=" + money + ", select=" + select + "}"; }
            }
        }
    }
}
