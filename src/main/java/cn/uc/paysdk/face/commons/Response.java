/*
 * A mutable bean passed to onSuccessful. The game writes its answer into message. The setters do
 * no checks, and an unset int field reads as 0.
 */
package cn.uc.paysdk.face.commons;

/**
 * onSuccessful回调的数据。游戏把应答("00"已发货/"01"未发货)写入message。
 */
public class Response {

    private int type;
    private int status;
    private String data;
    private String tradeId;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
