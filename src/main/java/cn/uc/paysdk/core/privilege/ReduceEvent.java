/*
 * Holds one reduce campaign: its id, tip text, the pay channels it applies to, and the Privilege
 * that shows it in the list as a reduce discount.
 */
package cn.uc.paysdk.core.privilege;

/**
 * Description: 立减活动
 */
public class ReduceEvent {
    private String eventId; //立减活动id
    private String tips;    //立减文案
    /**
     * Searched by substring for a pay method's parent category id in ReduceInfo.filterEvents;
     * empty means the event passes for every non-operator method.
     */
    private String mainPays;
    private Privilege privilege; // 以立减优惠形式展示

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getMainPays() {
        return mainPays;
    }

    public void setMainPays(String mainPays) {
        this.mainPays = mainPays;
    }

    public Privilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }
}
