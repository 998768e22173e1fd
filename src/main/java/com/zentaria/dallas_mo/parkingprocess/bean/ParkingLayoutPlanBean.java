/*
 * A mutable holder that groups four text header values (IsOK, Msg, DialogType, ServerIP) with
 * twenty-four lists of slot records. Each list has its own nested element class, but all
 * twenty-four element classes declare the same seven properties: an int Id and six Strings. Values
 * go in only through the setters and come out through the matching getters. No method validates,
 * converts, copies or derives anything, and no call order is required. The only state is the
 * fields themselves, and every unset reference field reads as null.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-argument one that leaves every String
 * and List field null. The class declares no interfaces and does not override equals, hashCode or
 * toString, so two instances with identical contents compare unequal unless they are the same
 * object.
 */
public class ParkingLayoutPlanBean {

    /**
     * Held as text rather than a boolean. This class never interprets it, so any value, including
     * null or an empty string, is stored and returned unchanged. Under JavaBeans introspection the
     * property read through getIsOK is named isOK, with a lowercase i, while the field is IsOK. A
     * tool that maps by field name and one that maps by accessor therefore see different names.
     */
    private String IsOK;
    /**
     * Free text stored exactly as given. It stays null until setMsg is called.
     */
    private String Msg;
    /**
     * Any string is accepted. No set of allowed values is checked here, so an unexpected value
     * passes through silently to whoever reads it.
     */
    private String DialogType;
    /**
     * Plain text with no format check; an address, a host name or garbage are all stored the same
     * way. The JavaBeans property derived from getServerIP is serverIP: only the first letter is
     * lowered, because the second character is already lowercase.
     */
    private String ServerIP;
    /**
     * This field is named List, the same as the java.util.List interface. In a type position, such
     * as the generic declarations, the name still means the interface. In an expression inside
     * this class, such as the return in getList, Java prefers the variable when a simple name
     * could be either, so List there means this field. Keep this in mind before writing
     * expressions in this class that mention List by its simple name.
     */
    private List<ListBean> List;
    /**
     * Each numbered list is typed with its own element class whose suffix matches the field. The
     * compiler therefore rejects mixing them: a List<ListBean> cannot be passed to setList2, even
     * though ListBean and List2Bean declare the same fields.
     */
    private List<List2Bean> List2;
    private List<List3Bean> List3;
    private List<List4Bean> List4;
    private List<List5Bean> List5;
    private List<List6Bean> List6;
    private List<List7Bean> List7;
    private List<List8Bean> List8;
    private List<List9Bean> List9;
    private List<List10Bean> List10;
    private List<List11Bean> List11;
    private List<List12Bean> List12;
    private List<List13Bean> List13;
    private List<List14Bean> List14;
    private List<List15Bean> List15;
    private List<List16Bean> List16;
    private List<List17Bean> List17;
    private List<List18Bean> List18;
    private List<List19Bean> List19;
    private List<List20Bean> List20;
    private List<List21Bean> List21;
    private List<List22Bean> List22;
    private List<List23Bean> List23;
    /**
     * With List and List2 through List24 there are twenty-four list fields in all. No array or map
     * groups them, so code that visits every list must call each of the twenty-four getters by
     * name.
     */
    private List<List24Bean> List24;

    /**
     * Returns null on a fresh instance. A call such as getIsOK().equals(x) throws
     * NullPointerException until a value has been set.
     */
    public String getIsOK() {
        return IsOK;
    }

    /**
     * The parameter has the same name as the field and hides it, so the this. qualifier is what
     * makes the assignment reach the field. Without it the parameter would be assigned to itself
     * and IsOK would stay null.
     */
    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    /**
     * Returns null until setMsg has been called, with no empty-string default.
     */
    public String getMsg() {
        return Msg;
    }

    /**
     * Passing null is allowed and clears any earlier message.
     */
    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * Returns exactly what was last stored, or null if nothing was.
     */
    public String getDialogType() {
        return DialogType;
    }

    /**
     * Overwrites any earlier value with no check. Calling it twice keeps only the second value.
     */
    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    /**
     * Returns the stored text unparsed. Callers that need a host or port must split or resolve it
     * themselves.
     */
    public String getServerIP() {
        return ServerIP;
    }

    /**
     * The this. qualifier is needed because the parameter hides the field of the same name.
     */
    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    /**
     * Returns the very list object that was stored, not a copy. Adding or removing items through
     * the returned reference changes what this bean holds. On a fresh instance it returns null
     * rather than an empty list, so a for-each loop over the result throws NullPointerException
     * until setList has been called.
     */
    public List<ListBean> getList() {
        return List;
    }

    /**
     * Stores the caller's reference directly. If the caller later adds an item to that same list,
     * getList reflects it. For example, set a list of 3 beans, add a fourth through the original
     * reference, and getList().size() then returns 4. Passing null clears the field.
     */
    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Returns the shared reference, or null if never set. Its elements are List2Bean and cannot be
     * handled as ListBean without copying.
     */
    public List<List2Bean> getList2() {
        return List2;
    }

    /**
     * Keeps the caller's list object itself, so the caller and this bean share one list from here
     * on.
     */
    public void setList2(List<List2Bean> List2) {
        this.List2 = List2;
    }

    public List<List3Bean> getList3() {
        return List3;
    }

    public void setList3(List<List3Bean> List3) {
        this.List3 = List3;
    }

    public List<List4Bean> getList4() {
        return List4;
    }

    public void setList4(List<List4Bean> List4) {
        this.List4 = List4;
    }

    /**
     * Returns null when List5 was never set, and an empty list only if an empty one was stored.
     * Code must handle both cases separately if it distinguishes them.
     */
    public List<List5Bean> getList5() {
        return List5;
    }

    /**
     * No size or content check. Duplicate elements, null elements and an empty list are all stored
     * as given.
     */
    public void setList5(List<List5Bean> List5) {
        this.List5 = List5;
    }

    public List<List6Bean> getList6() {
        return List6;
    }

    public void setList6(List<List6Bean> List6) {
        this.List6 = List6;
    }

    public List<List7Bean> getList7() {
        return List7;
    }

    public void setList7(List<List7Bean> List7) {
        this.List7 = List7;
    }

    public List<List8Bean> getList8() {
        return List8;
    }

    public void setList8(List<List8Bean> List8) {
        this.List8 = List8;
    }

    public List<List9Bean> getList9() {
        return List9;
    }

    public void setList9(List<List9Bean> List9) {
        this.List9 = List9;
    }

    /**
     * Returns the List10 reference exactly as stored. Sorting the returned list in place reorders
     * the data this bean holds.
     */
    public List<List10Bean> getList10() {
        return List10;
    }

    /**
     * Replaces the whole List10 reference. Items in the previous list are not merged into the new
     * one.
     */
    public void setList10(List<List10Bean> List10) {
        this.List10 = List10;
    }

    public List<List11Bean> getList11() {
        return List11;
    }

    public void setList11(List<List11Bean> List11) {
        this.List11 = List11;
    }

    public List<List12Bean> getList12() {
        return List12;
    }

    public void setList12(List<List12Bean> List12) {
        this.List12 = List12;
    }

    public List<List13Bean> getList13() {
        return List13;
    }

    public void setList13(List<List13Bean> List13) {
        this.List13 = List13;
    }

    public List<List14Bean> getList14() {
        return List14;
    }

    public void setList14(List<List14Bean> List14) {
        this.List14 = List14;
    }

    /**
     * Like the other list getters, this does no defensive copy and no null-to-empty substitution.
     */
    public List<List15Bean> getList15() {
        return List15;
    }

    /**
     * Assigning the same list object to two different beans makes both share it, so a change
     * through one is seen by the other.
     */
    public void setList15(List<List15Bean> List15) {
        this.List15 = List15;
    }

    public List<List16Bean> getList16() {
        return List16;
    }

    public void setList16(List<List16Bean> List16) {
        this.List16 = List16;
    }

    public List<List17Bean> getList17() {
        return List17;
    }

    public void setList17(List<List17Bean> List17) {
        this.List17 = List17;
    }

    public List<List18Bean> getList18() {
        return List18;
    }

    public void setList18(List<List18Bean> List18) {
        this.List18 = List18;
    }

    public List<List19Bean> getList19() {
        return List19;
    }

    public void setList19(List<List19Bean> List19) {
        this.List19 = List19;
    }

    /**
     * Returns null until setList20 is called; nothing in this class fills it lazily.
     */
    public List<List20Bean> getList20() {
        return List20;
    }

    /**
     * Stores the reference without inspecting it. An unmodifiable list is kept as is, so later add
     * calls through getList20 would throw UnsupportedOperationException.
     */
    public void setList20(List<List20Bean> List20) {
        this.List20 = List20;
    }

    public List<List21Bean> getList21() {
        return List21;
    }

    public void setList21(List<List21Bean> List21) {
        this.List21 = List21;
    }

    public List<List22Bean> getList22() {
        return List22;
    }

    public void setList22(List<List22Bean> List22) {
        this.List22 = List22;
    }

    public List<List23Bean> getList23() {
        return List23;
    }

    public void setList23(List<List23Bean> List23) {
        this.List23 = List23;
    }

    /**
     * Last of the twenty-four list getters. Like the others it can return null.
     */
    public List<List24Bean> getList24() {
        return List24;
    }

    /**
     * The parameter hides the field, so the this. qualifier is required for the store to take
     * effect.
     */
    public void setList24(List<List24Bean> List24) {
        this.List24 = List24;
    }

    /**
     * Static nested class, so it can be created with new ParkingLayoutPlanBean.ListBean() without
     * an outer instance, and it holds no reference to one. It gets the implicit public no-argument
     * constructor. Fields start at 0 for Id and null for the six Strings.
     */
    public static class ListBean {
        /**
         * A primitive int, so it reads 0 when never set. A stored 0 cannot be told apart from an
         * unset Id.
         */
        private int Id;
        /**
         * Text only. Nothing here checks its format or requires it to be unique within the list.
         */
        private String ParkingSlot;
        /**
         * A String rather than an enum, so any value is accepted and comparisons elsewhere must
         * match the exact text, including case.
         */
        private String SlotStatus;
        private String SlotRemark;
        /**
         * Stored as text with no check against a fixed set of directions.
         */
        private String SlotDirection;
        /**
         * Text, not a boolean, and nothing ties it to SlotStatus; changing one never changes the
         * other. The JavaBeans property from getIsSelect is isSelect.
         */
        private String IsSelect;
        /**
         * Independent of ParkingSlot. Setting one never fills in or changes the other.
         */
        private String ParkingLabel;

        /**
         * Returns 0 for a bean whose Id was never set.
         */
        public int getId() {
            return Id;
        }

        /**
         * Any int is stored, including zero and negative values. Passing a null Integer throws
         * NullPointerException during unboxing before this method runs.
         */
        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        /**
         * The parameter is lowercase parkingLabel, so the bare name ParkingLabel on the next line
         * can only mean the field, and no this. is needed. If the parameter were renamed to
         * ParkingLabel, that line would assign the parameter to itself and the field would stay
         * null.
         */
        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * A separate class with no inheritance link to ListBean, even though its members match. Moving
     * records between List and List2 means creating new objects and copying all seven properties
     * one by one.
     */
    public static class List2Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Its only common supertype with the other twenty-three element classes is Object. Code that
     * treats all the lists alike must either handle each type separately or go through reflection
     * on the shared getter names.
     */
    public static class List3Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Without an equals override, contains, indexOf and remove on List4 find an element only by
     * identity. A new List4Bean with the same Id and strings as one already in the list is not
     * found.
     */
    public static class List4Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * With no toString override, printing one yields the class name and a hash code, not the slot
     * values.
     */
    public static class List5Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Declares no Serializable interface, and neither does the outer class. Writing either with
     * ObjectOutputStream throws NotSerializableException.
     */
    public static class List6Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Mutable and shared by reference. If the same List7Bean instance sits in List7 of two outer
     * beans, a setter call through one changes what the other sees.
     */
    public static class List7Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Plain fields with no synchronization or volatile. A value set on one thread has no
     * guaranteed visibility to another thread without outside synchronization.
     */
    public static class List8Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Nothing enforces unique Id values, so List9 can hold several elements with the same Id and
     * all of them are kept.
     */
    public static class List9Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Every String setter accepts null and empty text alike. Only setId rejects null, and only
     * because of unboxing to int.
     */
    public static class List10Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Getters return the stored String references; Strings are immutable, so callers cannot alter
     * the bean's text through them.
     */
    public static class List11Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * No method derives one property from another. Each of the seven values changes only through
     * its own setter.
     */
    public static class List12Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * An element does not know which list holds it. The same List13Bean object can be added to
     * List13 twice and then appears twice.
     */
    public static class List13Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Getters have no side effects and setters touch only their own field, so calls can be made in
     * any order.
     */
    public static class List14Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * The JavaBeans property names derived from these accessors are id, parkingSlot, slotStatus,
     * slotRemark, slotDirection, isSelect and parkingLabel. Each is the accessor name minus get or
     * set, with its first letter lowered.
     */
    public static class List15Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Identical in shape to the other element classes, but typed separately so it only fits
     * List16.
     */
    public static class List16Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Empty strings and whitespace are stored as given; no trimming or normalisation happens in
     * any setter.
     */
    public static class List17Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * None of the getters can throw: each returns its field directly, giving 0 or null when unset.
     */
    public static class List18Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Being static, an instance stays valid and usable after the outer bean that listed it is
     * discarded.
     */
    public static class List19Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Copying a List20Bean into a List21Bean takes seven get and set pairs, since the types are
     * unrelated despite their identical members.
     */
    public static class List20Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Like every element class here it has an implicit public no-argument constructor and no other
     * constructor.
     */
    public static class List21Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Its setters overwrite without returning anything, so calls cannot be chained.
     */
    public static class List22Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Stored in List23 only. Because its Id is a primitive, an element always has a numeric Id
     * even when none was assigned.
     */
    public static class List23Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }

    /**
     * Last of the twenty-four element classes. A further list would need its own field, accessor
     * pair and element class in the same pattern.
     */
    public static class List24Bean {
        private int Id;
        private String ParkingSlot;
        private String SlotStatus;
        private String SlotRemark;
        private String SlotDirection;
        private String IsSelect;
        private String ParkingLabel;

        public int getId() {
            return Id;
        }

        /**
         * Overwrites any earlier Id; the last value set is the only one kept.
         */
        public void setId(int Id) {
            this.Id = Id;
        }

        public String getParkingSlot() {
            return ParkingSlot;
        }

        public void setParkingSlot(String ParkingSlot) {
            this.ParkingSlot = ParkingSlot;
        }

        public String getSlotStatus() {
            return SlotStatus;
        }

        public void setSlotStatus(String SlotStatus) {
            this.SlotStatus = SlotStatus;
        }

        public String getSlotRemark() {
            return SlotRemark;
        }

        public void setSlotRemark(String SlotRemark) {
            this.SlotRemark = SlotRemark;
        }

        public String getSlotDirection() {
            return SlotDirection;
        }

        public void setSlotDirection(String SlotDirection) {
            this.SlotDirection = SlotDirection;
        }

        public String getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(String IsSelect) {
            this.IsSelect = IsSelect;
        }

        public String getParkingLabel() {
            return ParkingLabel;
        }

        /**
         * The lowercase parameter name is what lets this assignment reach the field without the
         * this. qualifier.
         */
        public void setParkingLabel(String parkingLabel) {
            ParkingLabel = parkingLabel;
        }
    }
}
