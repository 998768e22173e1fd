/*
 * Describes one slot record with an int Id and string fields for the slot, its status, remark and
 * direction, and a selection flag. Each field is read and written through accessors that do no
 * checking.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

/***
 * 大货车车位信息实体类
 */

public class TruckSpaceBean {

    /**
     * Id is a primitive int, so a record whose id is never set reads 0 rather than null.
     */
    private int Id;
    private String ParkingSlot;
    private String SlotStatus;
    private String SlotRemark;
    private String SlotDirection;
    private String IsSelect;

    /**
     * The explicit no-argument constructor sets nothing, which leaves Id at 0 and every string
     * null.
     */
    public TruckSpaceBean() {
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getParkingSlot() {
        return ParkingSlot;
    }

    public void setParkingSlot(String parkingSlot) {
        ParkingSlot = parkingSlot;
    }

    public String getSlotStatus() {
        return SlotStatus;
    }

    public void setSlotStatus(String slotStatus) {
        SlotStatus = slotStatus;
    }

    public String getSlotRemark() {
        return SlotRemark;
    }

    public void setSlotRemark(String slotRemark) {
        SlotRemark = slotRemark;
    }

    public String getSlotDirection() {
        return SlotDirection;
    }

    public void setSlotDirection(String slotDirection) {
        SlotDirection = slotDirection;
    }

    public String getIsSelect() {
        return IsSelect;
    }

    public void setIsSelect(String isSelect) {
        IsSelect = isSelect;
    }
}
