// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the parking process (AppParkingManage-* Funcs of dallas_mo/parkingprocess: slot map, applications,
// cars, audit records) on its own store seeded from seed/parking.json, and the licence-plate
// recognition service (http://plate-service.example:8006/lpr) that reads the plate from the posted
// picture: the plate strip is a barcode (Code 128 or QR) carrying the plate text, decoded with ZXing.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

public final class Parking {
    /** One slot of the lot: row list name (List, List2..List24), label, holder (EmpNo or null), reserved. */
    public static final class Slot {
        public final int id;
        public final String row;
        public final String label;
        public String holder;
        public final boolean reserved;

        Slot(int id, String row, String label, boolean reserved) {
            this.id = id;
            this.row = row;
            this.label = label;
            this.reserved = reserved;
        }
    }

    private static volatile Parking current;

    private final Store st;
    private final JSONObject seed;
    private final String iconBase;
    /** Slots by id, in the order of the rows. */
    public final Map<Integer, Slot> slots = new LinkedHashMap<>();
    /** Registered cars: EmpNo, CarLicense, CarMake, CarModel, CarYear, CarState, Photos (URLs). */
    public final List<JSONObject> cars = new ArrayList<>();
    /** Applications for a slot (new and change): EmpNo, ParkingId, Slot, Kind, Status, Time. */
    public final List<JSONObject> applications = new ArrayList<>();
    /** Audit records: EmpNo (auditor), Slot, CarNo, AuditResult, AuditStatus, Remark, Photos, Time. */
    public final List<JSONObject> audits = new ArrayList<>();

    private Parking(Store st, JSONObject seed) {
        this.st = st;
        this.seed = seed;
        this.iconBase = seed.getString("IconBase");
        int id = 0;
        List<String> reserved = Handlers.strings(seed.getJSONArray("Reserved"));
        for (Object o : seed.getJSONArray("Rows")) {
            JSONArray row = (JSONArray) o;
            for (int i = 1; i <= row.getIntValue(2); i++) {
                String label = row.getString(1) + "-" + (i < 10 ? "0" : "") + i;
                id++;
                slots.put(id, new Slot(id, row.getString(0), label, reserved.contains(label)));
            }
        }
        JSONObject holders = seed.getJSONObject("Holders");
        for (String label : holders.keySet()) {
            slot(label).holder = holders.getString(label);
        }
        for (Object o : seed.getJSONArray("Cars")) {
            JSONObject c = new JSONObject(true);
            c.putAll((JSONObject) o);
            String photo = "car_" + c.getString("CarLicense") + ".png";
            synchronized (st) {
                st.files.put(photo, Wire.avatarPng(0x607d8b ^ (c.getString("CarLicense").hashCode() & 0x3f3f3f), 96));
            }
            c.put("Photos", Funcs.arr(url(photo)));
            cars.add(c);
        }
        // the map's icons, served with the uploads under /Notice/
        icon("parking_free.png", 0x4caf50);
        icon("parking_used.png", 0x9e9e9e);
        icon("parking_mine.png", 0x3d7fe7);
        icon("parking_reserved.png", 0xff9800);
        icon("parking_add_car.png", 0xd0d0d0);
        icon("parking_none.png", 0xffffff);
    }

    /** The parking store of the running back end (null before the first start). */
    public static Parking store() {
        return current;
    }

    private void icon(String name, int rgb) {
        synchronized (st) {
            st.files.put(name, Wire.avatarPng(rgb, 48));
        }
    }

    public synchronized Slot slot(String label) {
        for (Slot s : slots.values()) {
            if (s.label.equalsIgnoreCase(label.trim())) {
                return s;
            }
        }
        return null;
    }

    public synchronized Slot slotOf(String empNo) {
        for (Slot s : slots.values()) {
            if (empNo.equalsIgnoreCase(String.valueOf(s.holder))) {
                return s;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> carsOf(String empNo) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : cars) {
            if (c.getString("EmpNo").equalsIgnoreCase(empNo)) {
                out.add(c);
            }
        }
        return out;
    }

    public synchronized JSONObject car(String license) {
        for (JSONObject c : cars) {
            if (c.getString("CarLicense").equalsIgnoreCase(license.trim())) {
                return c;
            }
        }
        return null;
    }

    private static String norm(String plate) {
        return plate.replaceAll("[\\s-]", "").toUpperCase();
    }

    private String url(String name) {
        return iconBase + name;
    }

    /** The photos of "d" (base64 JPEGs joined by '|'), stored; their URLs. */
    private JSONArray photos(Funcs.Req r, String prefix) {
        JSONArray out = new JSONArray();
        if (r.d == null || r.d.isEmpty()) {
            return out;
        }
        for (String part : r.d.split("\\|")) {
            if (part.isEmpty() || "null".equals(part)) {
                continue;
            }
            out.add(url(st.putFile(prefix + ".jpg", Base64.getMimeDecoder().decode(part))));
        }
        return out;
    }

    private static JSONObject counter(String text, String number) {
        JSONObject o = new JSONObject(true);
        o.put("SurplusTotal", text + number);
        o.put("NumIdex", text.length() + "," + number.length());
        o.put("NumColor", "#3D7FE7");
        o.put("Color", "#666666");
        return o;
    }

    /** Type: 1 = neither slot nor car, 2 = cars but no slot, 3 = holds a slot. */
    private synchronized String type(String empNo) {
        return slotOf(empNo) != null ? "3" : carsOf(empNo).isEmpty() ? "1" : "2";
    }

    static void register(Funcs f, Store st) {
        Parking p = new Parking(st, JSON.parseObject(read(seedDir(), "parking.json"), Feature.OrderedField));
        current = p;

        // ParkingManagerFrg / ParkingApplyFrg / ParkingProcessFrg.GetParkingInfo: EmpNo -> ParkingInfoBean
        f.on("AppParkingManage-GetParkingInfo", r -> {
            String emp = r.s("EmpNo");
            if (st.account(emp) == null) {
                return fail("Unknown EmpNo");
            }
            synchronized (p) {
                int free = 0;
                int used = 0;
                for (Slot s : p.slots.values()) {
                    if (s.holder == null && !s.reserved) {
                        free++;
                    } else {
                        used++;
                    }
                }
                Slot mine = p.slotOf(emp);
                JSONObject o = ok("");
                o.put("Title", p.seed.getString("Lot"));
                o.put("Info", p.seed.getString("Lot") + " · " + p.slots.size() + " slots");
                o.put("IsAdminRole", Handlers.strings(p.seed.getJSONArray("Admins")).contains(emp.toUpperCase()) ? "Y" : "N");
                o.put("Type", p.type(emp));
                o.put("CarsTitle", "My cars");
                o.put("PromptMessage", mine == null ? "Tap a free slot to choose it" : "My slot: " + mine.label);
                o.put("List", Funcs.arr(counter("Free ", String.valueOf(free)), counter("Used ", String.valueOf(used)),
                        counter("Mine ", mine == null ? "-" : mine.label)));
                JSONArray tags = new JSONArray();
                for (String[] t : new String[][]{{"parking_free.png", "Free"}, {"parking_used.png", "Used"}, {"parking_mine.png", "Mine"},
                        {"parking_reserved.png", "Reserved"}}) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("Icon", p.url(t[0]));
                    tag.put("Info", t[1]);
                    tags.add(tag);
                }
                o.put("List2", tags);
                JSONArray cards = new JSONArray();
                for (JSONObject c : p.carsOf(emp)) {
                    JSONObject card = new JSONObject(true);
                    card.put("IsIcon", "0");
                    card.put("CarMake", c.getString("CarMake"));
                    card.put("CarLicense", c.getString("CarLicense"));
                    cards.add(card);
                }
                while (cards.size() < 3) {
                    JSONObject card = new JSONObject(true);
                    card.put("IsIcon", "1");
                    card.put("CarMake", "Add car");
                    card.put("CarLicense", p.url("parking_add_car.png"));
                    cards.add(card);
                }
                o.put("List3", cards);
                return o;
            }
        });
        // GetParkingLayoutPlan: EmpNo -> List, List2..List24 (the rows of the map), each slot with its icons
        f.on("AppParkingManage-GetParkingLayoutPlan", r -> {
            String emp = r.s("EmpNo");
            if (st.account(emp) == null) {
                return fail("Unknown EmpNo");
            }
            JSONObject o = ok("");
            synchronized (p) {
                for (Slot s : p.slots.values()) {
                    JSONArray row = o.getJSONArray(s.row);
                    if (row == null) {
                        row = new JSONArray();
                        o.put(s.row, row);
                    }
                    boolean mine = emp.equalsIgnoreCase(String.valueOf(s.holder));
                    JSONObject x = new JSONObject(true);
                    x.put("Id", s.id);
                    x.put("ParkingSlot", s.label);
                    x.put("ParkingLabel", s.label);
                    x.put("SlotStatus", p.url(mine ? "parking_mine.png" : s.holder != null ? "parking_used.png"
                            : s.reserved ? "parking_reserved.png" : "parking_free.png"));
                    x.put("SlotRemark", p.url(mine ? "parking_mine.png" : "parking_none.png"));
                    x.put("SlotDirection", "0");
                    x.put("IsSelect", s.holder == null && !s.reserved ? "Y" : "N");
                    row.add(x);
                }
            }
            return o;
        });
        // GetParkingSlotIsfree: Id, EmpNo -> IsOK "Y" when the slot can be taken
        f.on("AppParkingManage-GetParkingSlotIsfree", r -> {
            synchronized (p) {
                Slot s = p.slots.get(parseId(r.s("Id")));
                if (s == null) {
                    return fail("No such parking slot");
                }
                if (s.holder != null || s.reserved) {
                    JSONObject o = fail("Parking slot " + s.label + " is not available");
                    o.put("IsOK", "N");
                    return o;
                }
                JSONObject o = ok("Parking slot " + s.label + " is free");
                o.put("IsOK", "Y");
                return o;
            }
        });
        // ParkingProcessFrg.applyParkingSlot (change, or a slot for registered cars): ParkingId, EmpNo
        f.on("AppParkingManage-ApplyParkingSlot", r -> {
            String emp = r.s("EmpNo");
            if (st.account(emp) == null) {
                return fail("Unknown EmpNo");
            }
            synchronized (p) {
                Slot s = p.slots.get(parseId(r.s("ParkingId")));
                if (s == null || s.holder != null || s.reserved) {
                    return fail("This parking slot is not available, please choose another");
                }
                if (p.carsOf(emp).isEmpty()) {
                    return fail("Please register a car first");
                }
                Slot old = p.slotOf(emp);
                if (old != null) {
                    old.holder = null;
                }
                s.holder = emp.toUpperCase();
                p.application(emp, s, old == null ? "New" : "Change", old);
                return ok(old == null ? "Parking slot " + s.label + " is yours" : "Your parking slot changed from " + old.label + " to " + s.label);
            }
        });
        // CarDetalsFrg.ApplyParkingSlotSpv2: EmpNo, ParkingId, CarMake, CarModel, CarYear, CarLicense, CarState + photos in d
        f.on("AppParkingManage-ApplyParkingSlotSpv2", r -> {
            String emp = r.s("EmpNo");
            if (st.account(emp) == null) {
                return fail("Unknown EmpNo");
            }
            for (String k : new String[]{"CarLicense", "CarMake", "CarModel", "CarYear", "CarState"}) {
                if (r.s(k).isEmpty()) {
                    return fail("Please fill in " + k.substring(3).toLowerCase());
                }
            }
            synchronized (p) {
                Slot s = p.slots.get(parseId(r.s("ParkingId")));
                if (s == null || s.holder != null || s.reserved) {
                    return fail("This parking slot is not available, please choose again");
                }
                if (p.slotOf(emp) != null) {
                    return fail("You already have a parking slot");
                }
                JSONObject other = p.car(r.s("CarLicense"));
                if (other != null && !other.getString("EmpNo").equalsIgnoreCase(emp)) {
                    return fail("Licence " + r.s("CarLicense") + " is registered by another employee");
                }
                if (other == null && p.carsOf(emp).size() >= 3) {
                    return fail("At most 3 cars can be registered");
                }
                JSONObject car = other != null ? other : new JSONObject(true);
                car.put("EmpNo", emp.toUpperCase());
                p.fill(car, r);
                car.put("Photos", p.photos(r, "car"));
                if (other == null) {
                    p.cars.add(car);
                }
                s.holder = emp.toUpperCase();
                p.application(emp, s, "New", null);
                return ok("Parking slot " + s.label + " has been assigned to " + car.getString("CarLicense"));
            }
        });
        // CarDetalsFrg.GetEmpBaseInfo: EmpId, User -> EmpBaseInfoBean.List[0]
        f.on("AppCommonInfo-GetEmpBaseInfo", r -> {
            JSONObject a = st.account(r.s("EmpId"));
            if (a == null) {
                return fail("Unknown EmpId");
            }
            JSONObject e = new JSONObject(true);
            e.put("EmpId", a.getString("EmpNo"));
            e.put("FullName", a.getString("EnName"));
            e.put("DeptCode", a.getString("DeptCode"));
            e.put("ShiftCode", "D");
            e.put("PositionCode", a.getString("Title"));
            e.put("SupervisorName", "");
            e.put("ScheduleStartTime", "08:00");
            e.put("ScheduleEndTime", "17:00");
            e.put("ShiftType", "Day");
            e.put("OrgId", a.getString("CompanyId"));
            return list("", Funcs.arr(e));
        });
        // SetCarDataDialogFrg: GetCarMakeList / GetCarModelList (grouped by initial), GetCarStateList
        f.on("AppParkingManage-GetCarMakeList", r -> list("", grouped(Handlers.strings(p.seed.getJSONArray("Makes")), "CarMake")));
        f.on("AppParkingManage-GetCarModelList", r -> list("", grouped(Handlers.strings(p.seed.getJSONArray("Models")), "CarModel")));
        f.on("AppParkingManage-GetCarStateList", r -> {
            JSONArray out = new JSONArray();
            for (String s : Handlers.strings(p.seed.getJSONArray("States"))) {
                JSONObject x = new JSONObject(true);
                x.put("CarState", s);
                out.add(x);
            }
            return list("", out);
        });
        // EditCarFrg.getCarInfoFromEditSpv2: EmpNo, CarLicense -> List[0].List rows licence, make, model, year, state, photos
        f.on("AppParkingManage-GetCarInfoFromEditSpv2", r -> {
            synchronized (p) {
                JSONObject c = p.car(r.s("CarLicense"));
                if (c == null || !c.getString("EmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                    return fail("This car is not registered under your account");
                }
                JSONArray rows = new JSONArray();
                for (String[] k : new String[][]{{"Licence", "CarLicense"}, {"Make", "CarMake"}, {"Model", "CarModel"}, {"Year", "CarYear"},
                        {"State", "CarState"}}) {
                    rows.add(nv(k[0], c.getString(k[1])));
                }
                rows.add(nv("Photos", String.join(";", Handlers.strings(c.getJSONArray("Photos")))));
                JSONObject rec = new JSONObject(true);
                rec.put("List", rows);
                return list("", Funcs.arr(rec));
            }
        });
        // EditCarFrg.updateCarInfoSp2: EmpNo, OldCarLicense ("havanot2"/"havanot3" = a new car), the fields + photos in d
        f.on("AppParkingManage-UpdateCarInfoSp2", r -> {
            String emp = r.s("EmpNo");
            for (String k : new String[]{"CarLicense", "CarMake", "CarModel", "CarYear", "CarState"}) {
                if (r.s(k).isEmpty()) {
                    return fail("Please fill in " + k.substring(3).toLowerCase());
                }
            }
            synchronized (p) {
                boolean add = r.s("OldCarLicense").startsWith("havanot");
                JSONObject c = add ? null : p.car(r.s("OldCarLicense"));
                if (!add && (c == null || !c.getString("EmpNo").equalsIgnoreCase(emp))) {
                    return fail("This car is not registered under your account");
                }
                JSONObject other = p.car(r.s("CarLicense"));
                if (other != null && other != c) {
                    return fail("Licence " + r.s("CarLicense") + " is already registered");
                }
                if (add && p.carsOf(emp).size() >= 3) {
                    return fail("At most 3 cars can be registered");
                }
                if (add) {
                    c = new JSONObject(true);
                    c.put("EmpNo", emp.toUpperCase());
                    p.cars.add(c);
                }
                p.fill(c, r);
                c.put("Photos", p.photos(r, "car"));
                return ok(add ? "Car " + c.getString("CarLicense") + " added" : "Car information saved");
            }
        });
        // EditCarFrg.delCar: EmpNo, OldCarLicense, empty fields -> the car is removed
        f.on("AppParkingManage-UpdateCarInfoSp3", r -> {
            synchronized (p) {
                JSONObject c = p.car(r.s("OldCarLicense"));
                if (c == null || !c.getString("EmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                    return fail("This car is not registered under your account");
                }
                if (p.carsOf(r.s("EmpNo")).size() <= 1 && p.slotOf(r.s("EmpNo")) != null) {
                    return fail("The car of your parking slot cannot be removed");
                }
                p.cars.remove(c);
                return ok("Car " + c.getString("CarLicense") + " removed");
            }
        });
        // AuditScanFrg.hotWordsSearch: Str -> the registered plates containing it
        f.on("AppParkingManage-GetCarInfoFuzzyQuery", r -> {
            String q = norm(r.s("Str"));
            JSONArray out = new JSONArray();
            synchronized (p) {
                for (JSONObject c : p.cars) {
                    if (!q.isEmpty() && norm(c.getString("CarLicense")).contains(q)) {
                        JSONObject x = new JSONObject(true);
                        x.put("CarLicense", c.getString("CarLicense"));
                        out.add(x);
                    }
                }
            }
            return out.isEmpty() ? fail("No car matches " + r.s("Str")) : list("", out);
        });
        // AuditResultFrg.search: EmpNo, Str, Type (0 = licence plate, 1 = slot) -> CarSlotSearch
        f.on("AppParkingManage-GetParkidOrCarnoInfoSp4", r -> {
            synchronized (p) {
                String str = r.s("Str");
                JSONObject car;
                Slot slot;
                if ("1".equals(r.s("Type"))) {
                    slot = p.slot(str);
                    if (slot == null) {
                        return fail("No such parking slot: " + str);
                    }
                    List<JSONObject> held = slot.holder == null ? new ArrayList<>() : p.carsOf(slot.holder);
                    car = held.isEmpty() ? null : held.get(0);
                } else {
                    car = null;
                    for (JSONObject c : p.cars) {
                        if (!norm(str).isEmpty() && norm(c.getString("CarLicense")).equals(norm(str))) {
                            car = c;
                        }
                    }
                    slot = car == null ? null : p.slotOf(car.getString("EmpNo"));
                }
                return p.auditCards(str, car, slot);
            }
        });
        // AuditResultFrg.parkingAuditRecord: EmpNo, Slot, CarNo, AuditResult, AuditStatus (PASS/VIOLATION), Remark + photos
        f.on("AppParkingManage-ParkingAuditRecordSp2", r -> {
            if (st.account(r.s("EmpNo")) == null) {
                return fail("Unknown EmpNo");
            }
            if (r.s("Slot").isEmpty() && r.s("CarNo").isEmpty()) {
                return fail("Nothing to audit: no slot and no licence");
            }
            JSONObject rec = new JSONObject(true);
            for (String k : new String[]{"EmpNo", "Slot", "CarNo", "AuditResult", "AuditStatus", "Remark"}) {
                rec.put(k, r.s(k));
            }
            rec.put("Photos", p.photos(r, "audit"));
            rec.put("Time", Store.now());
            synchronized (p) {
                p.audits.add(rec);
            }
            return ok("Audit record saved: " + r.s("CarNo") + " " + r.s("AuditStatus"));
        });
    }

    private void fill(JSONObject car, Funcs.Req r) {
        for (String k : new String[]{"CarLicense", "CarMake", "CarModel", "CarYear", "CarState"}) {
            car.put(k, r.s(k));
        }
    }

    private void application(String emp, Slot s, String kind, Slot old) {
        JSONObject a = new JSONObject(true);
        a.put("EmpNo", emp.toUpperCase());
        a.put("ParkingId", s.id);
        a.put("Slot", s.label);
        a.put("OldSlot", old == null ? "" : old.label);
        a.put("Kind", kind);
        a.put("Status", "Approved");
        a.put("Time", Store.now());
        applications.add(a);
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject nv(String name, String value) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        o.put("Value", value == null ? "" : value);
        return o;
    }

    private static JSONObject kv(String name, String value, String kind, String right) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        o.put("Value", value == null ? "" : value);
        o.put("IsImg", kind);
        o.put("RightImg", right);
        o.put("ValColor", "#3D7FE7");
        o.put("ValIndex", "0," + (value == null ? 0 : value.length()));
        return o;
    }

    private static JSONObject card(String name, String icon, JSONObject... rows) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        o.put("Icon", icon);
        o.put("ColorIndex", "0,0");
        o.put("Color", "#3D7FE7");
        o.put("List", Funcs.arr((Object[]) rows));
        return o;
    }

    /** The cards of the audit screen: the slot, the car (first row = licence, read back as CarNo), the audit entry. */
    private JSONObject auditCards(String str, JSONObject car, Slot slot) {
        JSONObject holder = slot == null || slot.holder == null ? null : st.account(slot.holder);
        String plate = car == null ? str : car.getString("CarLicense");
        JSONObject o = ok(car == null ? "This car is not registered" : "");
        o.put("Slot", slot == null ? "" : slot.label);
        JSONObject slotCard = card("Slot " + (slot == null ? "-" : slot.label), url("parking_mine.png"),
                kv("Slot", slot == null ? "none" : slot.label, "0", ""),
                kv("Holder", holder == null ? "-" : holder.getString("EnName") + " (" + holder.getString("EmpNo") + ")", "0", ""),
                kv("Correct slot", "", "2", url("parking_free.png")));
        JSONObject carCard = car == null
                ? card("Car", url("parking_used.png"), kv("Licence", plate, "0", ""), kv("Registered", "No", "0", ""),
                kv("Correct licence", "", "7", url("parking_free.png")))
                : card("Car", url("parking_used.png"), kv("Licence", plate, "0", ""),
                kv("Car", car.getString("CarMake") + " " + car.getString("CarModel") + " " + car.getString("CarYear"), "0", ""),
                kv("State", car.getString("CarState"), "0", ""),
                kv("Photos", String.join(";", Handlers.strings(car.getJSONArray("Photos"))), "1", ""),
                kv("Correct licence", "", "7", url("parking_free.png")));
        JSONObject auditCard = card("Audit", url("parking_reserved.png"), kv("Result", "", "5", "1"), kv("Remark", "", "3", ""),
                kv("Evidence", "3", "4", ""));
        o.put("List", Funcs.arr(slotCard, carCard, auditCard));
        o.put("List2", seed.getJSONArray("Reasons"));
        return o;
    }

    private static JSONArray grouped(List<String> names, String field) {
        Map<String, JSONArray> groups = new TreeMap<>();
        for (String n : names) {
            String initial = n.substring(0, 1).toUpperCase();
            JSONObject x = new JSONObject(true);
            x.put(field, n);
            groups.computeIfAbsent(initial, k -> new JSONArray()).add(x);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("Initialism", g.getKey());
            o.put("List", g.getValue());
            out.add(o);
        }
        return out;
    }

    // ---- licence-plate recognition (port 8006, /lpr) ----

    /**
     * AuditScanFrg posts the frame as the encrypted form's "d" (base64 JPEG; several joined by '|') and reads
     * the plain reply {"IsOK": "1", "obj": "{\"plate\": ...}"}; IsOK "0" when no plate can be read.
     */
    static String lpr(Store st, String body) {
        JSONObject reply;
        String plate = null;
        try {
            JSONObject req = JSON.parseObject(body);
            String d = req == null ? null : req.getString("d");
            if (d != null) {
                for (String part : d.split("\\|")) {
                    plate = readPlate(Base64.getMimeDecoder().decode(part));
                    if (plate != null) {
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            plate = null;
        }
        if (plate == null) {
            reply = fail("No licence plate found in the picture");
        } else {
            reply = ok("");
            JSONObject obj = new JSONObject(true);
            obj.put("plate", plate);
            reply.put("obj", obj.toJSONString());
        }
        st.record("8006/lpr", new JSONObject(), reply.toJSONString());
        return reply.toJSONString();
    }

    /** Reads the plate strip of a picture (a barcode carrying the plate text), in either orientation. */
    static String readPlate(byte[] image) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(image));
        } catch (Exception e) {
            return null;
        }
        if (img == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        for (int turn = 0; turn < 2; turn++) {
            int w = turn == 0 ? img.getWidth() : img.getHeight();
            int h = turn == 0 ? img.getHeight() : img.getWidth();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    px[y * w + x] = turn == 0 ? img.getRGB(x, y) : img.getRGB(y, img.getHeight() - 1 - x);
                }
            }
            try {
                Result res = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints);
                String text = res.getText().trim();
                if (!text.isEmpty()) {
                    return text;
                }
            } catch (Exception e) {
                // not found in this orientation
            }
        }
        return null;
    }

    private static File seedDir() {
        return new File(System.getProperty("backend.seed", new File(BackEnd.projectRoot(), "stubs/server/seed").getPath()));
    }

    private static String read(File dir, String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed file " + new File(dir, name) + ": " + e, e);
        }
    }
}
