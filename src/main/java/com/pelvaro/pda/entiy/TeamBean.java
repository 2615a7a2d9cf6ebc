package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 分拣班组：班组、小组与组员
 */
public class TeamBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 班组 */
    private String team;
    /** 小组 */
    private String group;
    /** 组员 */
    private List<User> memberList;

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<User> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<User> memberList) {
        this.memberList = memberList;
    }
}
