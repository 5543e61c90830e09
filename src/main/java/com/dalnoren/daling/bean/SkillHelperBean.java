/*
 * Holds one skill helper's position, helper name, nickname and member id, all set together through
 * the single constructor.
 */
package com.dalnoren.daling.bean;

public class SkillHelperBean {
    public String position;
    public String helpers_name;
    public String nickname;
    public String memberid;   //只有幸运帮和专家帮有memberid

    public SkillHelperBean(String position, String helpers_name, String nickname, String memberid) {
        this.position = position;
        this.helpers_name = helpers_name;
        this.nickname = nickname;
        this.memberid = memberid;
    }
}
