/*
 * A discount item with a numeric type, id, amount, display name and tip text, plus a checked flag
 * that ReduceInfo's selection code sets and clears as the user or the default rules pick items;
 * Voucher extends it for coupons that carry stacking and minimum order rules.
 */
package cn.uc.paysdk.core.privilege;

public class Privilege {
    /**
     * Values for type: ReduceInfo treats TYPE_REDUCE as a per-channel reduce and casts any other
     * type to Voucher.
     */
    public static final int TYPE_REDUCE = 0;
    public static final int TYPE_VOUCHER = 1;

    int type;
    String id;
    /**
     * Amount this item takes off the order, summed as BigDecimal in ReduceInfo.
     */
    double value;
    String name;
    String tips;
    boolean checked;            //是否已选

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Base items are always available; Voucher overrides this with status and minimum order
     * checks.
     */
    public boolean isAvailable() {
        return true;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "Privilege{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", value=" + value +
                ", name='" + name + '\'' +
                ", tips='" + (tips == null ? "null" : tips) + '\'' +
                ", checked=" + checked +
                '}';
    }
}
