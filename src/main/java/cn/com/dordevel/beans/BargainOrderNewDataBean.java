/*
 * Holds one bargain-order reply: the success flag, error code and message from BaseJsonBean, plus
 * one BargainOrderBean reached through getData. From there a caller walks down a tree of holders:
 * the car model and its requested options, the offered solutions, the accepted solution with its
 * SalesBean and DealerBean, the current status and a status history. Almost every member just
 * stores or returns a field without checks, so nulls and out-of-range numbers pass through
 * untouched. The one computed value is getExpired_seconds, which adds the device's uptime in
 * seconds to the stored count on every call.
 */
package cn.com.dordevel.beans;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class BargainOrderNewDataBean extends BaseJsonBean {
    /**
     * No setter is declared, so the order can only be changed through the returned object's own
     * setters; it is null until something fills the field.
     */
    private BargainOrderBean data;

    public BargainOrderBean getData() {
        return data;
    }

    /**
     * Each nested holder in this file is a non-static inner class, so creating one with new needs
     * an existing BargainOrderNewDataBean as its enclosing instance. This one pairs a reason text
     * with its count.
     */
    public class RejectReasonsBean {
        /**
         * The count is a String, so callers must parse it, and handle null or non-numeric text,
         * before doing arithmetic.
         */
        private String cnt;
        private String reason;

        public String getCnt() {
            return cnt;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Groups a total count, a rejection count and a per-reason breakdown made of RejectReasonsBean
     * entries.
     */
    public class SalesResponesBean {
        /**
         * all_cnt is a String while reject_cnt is an int, so comparing them needs a parse first;
         * an unset reject_cnt reads as 0, not null.
         */
        private String all_cnt;
        private int reject_cnt;
        private List<RejectReasonsBean> reject_reasons;

        public String getAll_cnt() {
            return all_cnt;
        }

        public int getReject_cnt() {
            return reject_cnt;
        }

        /**
         * Returns the stored list itself, not a copy, so changes the caller makes show up in this
         * bean; it may be null.
         */
        public List<RejectReasonsBean> getReject_reasons() {
            return reject_reasons;
        }
    }

    /**
     * Identity and location of a dealer, with a setter for every field so values can be edited
     * after the object is filled.
     */
    public class DealerBean {
        private String address;
        private String category;
        private String id;
        /**
         * Coordinates are Strings, so any map or distance calculation must parse them and cope
         * with null or non-numeric text.
         */
        private String lat;
        private String lon;
        private String name;
        /**
         * A boolean field defaults to false, so a dealer whose trust was never set looks the same
         * as one explicitly set to false.
         */
        private boolean trust;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getLon() {
            return lon;
        }

        public String getLat() {
            return lat;
        }

        public boolean isTrust() {
            return trust;
        }

        public void setTrust(boolean trust) {
            this.trust = trust;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }
    }

    /**
     * Holder used by AcceptedSolutionBean; it has getters only, so apart from its nested dealer it
     * cannot be edited through this type.
     */
    public class SalesBean {
        private String avatar;
        /**
         * May be null, so check it before reading the dealer's address or coordinates.
         */
        private DealerBean dealer;
        private boolean is_star;
        private String name;
        private String phone;
        private String title;
        private String user_id;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }

        public DealerBean getDealer() {
            return dealer;
        }

        /**
         * The accessor name is the field name with an is prefix, as with the other boolean getters
         * here.
         */
        public boolean isIs_star() {
            return is_star;
        }
    }

    /**
     * One entry in the order's solutions list. It shares most fields with AcceptedSolutionBean but
     * adds is_lock and lacks sales and taken; the two types are unrelated, so turning one into the
     * other means copying fields across by hand.
     */
    public class SolutionsBean {
        private String created_at;
        private List<String> demands;
        /**
         * is_lock and is_own are ints while is_read is a boolean; tests on the ints compare
         * against numbers, and an unset value reads as 0.
         */
        private int is_lock;
        private int is_own;
        private boolean is_read;
        private String name;
        /**
         * An int, unlike the double prices in ModelBean and bargain_money, so arithmetic mixing
         * them widens to double.
         */
        private int price;
        private String reject_reason;
        private String solution_id;
        /**
         * Null unless set, so getStatus().getStatus() needs a null check first.
         */
        private SolutionStatus status;

        public String getSolution_id() {
            return solution_id;
        }

        public void setSolution_id(String solution_id) {
            this.solution_id = solution_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SolutionStatus getStatus() {
            return status;
        }

        public void setStatus(SolutionStatus status) {
            this.status = status;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getIs_own() {
            return is_own;
        }

        public void setIs_own(int is_own) {
            this.is_own = is_own;
        }

        public String getReject_reason() {
            return reject_reason;
        }

        public void setReject_reason(String reject_reason) {
            this.reject_reason = reject_reason;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public List<String> getDemands() {
            return demands;
        }

        public void setDemands(List<String> demands) {
            this.demands = demands;
        }

        public int getIs_lock() {
            return is_lock;
        }

        public void setIs_lock(int is_lock) {
            this.is_lock = is_lock;
        }
    }

    /**
     * The accepted solution for the order, carrying the same fields as SolutionsBean minus
     * is_lock, plus a SalesBean and a taken flag.
     */
    public class AcceptedSolutionBean {
        private String created_at;
        private List<String> demands;
        private int is_own;
        private boolean is_read;
        private String name;
        private int price;
        private String reject_reason;
        /**
         * Only this solution type links to a SalesBean; entries in the solutions list do not.
         */
        private SalesBean sales;
        private String solution_id;
        private SolutionStatus status;
        private boolean taken;

        public String getSolution_id() {
            return solution_id;
        }

        public void setSolution_id(String solution_id) {
            this.solution_id = solution_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SolutionStatus getStatus() {
            return status;
        }

        public void setStatus(SolutionStatus status) {
            this.status = status;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getIs_own() {
            return is_own;
        }

        public void setIs_own(int is_own) {
            this.is_own = is_own;
        }

        public SalesBean getSales() {
            return sales;
        }

        public void setSales(SalesBean sales) {
            this.sales = sales;
        }

        public String getReject_reason() {
            return reject_reason;
        }

        public void setReject_reason(String reject_reason) {
            this.reject_reason = reject_reason;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public List<String> getDemands() {
            return demands;
        }

        public void setDemands(List<String> demands) {
            this.demands = demands;
        }

        public boolean isTaken() {
            return taken;
        }

        public void setTaken(boolean taken) {
            this.taken = taken;
        }
    }

    /**
     * Status block used by both solution types: a numeric code, its display text, a date string
     * and an expiry flag.
     */
    public class SolutionStatus {
        private String date;
        /**
         * is_expired is stored, not worked out from date, so the two can disagree if only one is
         * updated through the setters.
         */
        private boolean is_expired;
        /**
         * No meaning is attached to the code here; status_desc holds the text shown alongside it.
         */
        private int status;
        private String status_desc;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public void setStatus_desc(String status_desc) {
            this.status_desc = status_desc;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean isIs_expired() {
            return is_expired;
        }

        public void setIs_expired(boolean is_expired) {
            this.is_expired = is_expired;
        }
    }

    /**
     * The order itself: identity, car model, timers, price counters, payment options, solutions
     * and status history. Fields are scattered between the methods, which Java allows, so search
     * the whole class before adding one. Every getter returns its field unchanged except
     * getExpired_seconds.
     */
    public class BargainOrderBean {
        private String sn;
        private ModelBean model;
        /**
         * A single StatusBean kept apart from the status list; nothing here keeps it equal to any
         * list entry.
         */
        private StatusBean now_status;
        /**
         * Stored as given; the getter, not this field, adds the uptime offset.
         */
        private long expired_seconds;
        private double bargain_money;
        /**
         * price_times and price_total_times are independent ints; nothing here checks that the
         * first stays at or below the second.
         */
        private int price_times;
        private int price_total_times;
        /**
         * Unlike expired_seconds, this count comes back from its getter raw, with no clock offset.
         */
        private long notice_expired_seconds;

        /**
         * Typed as ArrayList rather than List, so its setter accepts only an ArrayList.
         */
        private ArrayList<PrePaymentBean> pre_payments;

        public int getPre_payment_selected() {
            return pre_payment_selected;
        }

        public void setPre_payment_selected(int pre_payment_selected) {
            this.pre_payment_selected = pre_payment_selected;
        }

        /**
         * An int that reads 0 when never set; nothing here bounds it against the size of
         * pre_payments.
         */
        private int pre_payment_selected;

        public ArrayList<PrePaymentBean> getPre_payments() {
            return pre_payments;
        }

        public void setPre_payments(ArrayList<PrePaymentBean> pre_payments) {
            this.pre_payments = pre_payments;
        }

        private String feed_back_id;
        private double user_cashes;
        private String broken_text;
        /**
         * Setting this flag changes nothing else in the order; it is only stored and read back.
         */
        private boolean state_changed;

        /**
         * Typed with the PayNoticeBean nested in BargainOrderDataBean, so this holder depends on
         * that other class's type.
         */
        private BargainOrderDataBean.PayNoticeBean pay_notice;

        private String notice_text;

        public String getNotice_text() {
            return notice_text;
        }

        public void setNotice_text(String notice_text) {
            this.notice_text = notice_text;
        }

        public long getNotice_expired_seconds() {
            return notice_expired_seconds;
        }

        public void setNotice_expired_seconds(long notice_expired_seconds) {
            this.notice_expired_seconds = notice_expired_seconds;
        }


        public BargainOrderDataBean.PayNoticeBean getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(BargainOrderDataBean.PayNoticeBean pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getExpired_at() {
            return expired_at;
        }

        public void setExpired_at(String expired_at) {
            this.expired_at = expired_at;
        }

        /**
         * A String kept beside the numeric expired_seconds; neither is derived from the other.
         */
        private String expired_at;

        public List<StatusBean> getStatus() {
            return status;
        }

        public void setStatus(List<StatusBean> status) {
            this.status = status;
        }

        /**
         * Stored and returned by reference, so callers share the same list with this bean.
         */
        private List<StatusBean> status;

        private String transacted_at;
        private boolean transacted;

        /**
         * Stored separately from solutions and not updated when that list changes, so it can
         * differ from solutions.size().
         */
        private int solution_cnt;
        private AcceptedSolutionBean accepted_solution;
        private List<SolutionsBean> solutions;

        public String getSn() {
            return sn;
        }

        public ModelBean getModel() {
            return model;
        }

        public String getTransacted_at() {
            return transacted_at;
        }

        public boolean isTransacted() {
            return transacted;
        }

        public void setTransacted(boolean transacted) {
            this.transacted = transacted;
        }

        public List<SolutionsBean> getSolutions() {
            return solutions;
        }

        public void setSolutions(List<SolutionsBean> solutions) {
            this.solutions = solutions;
        }

        public int getSolution_cnt() {
            return solution_cnt;
        }

        public void setSolution_cnt(int solution_cnt) {
            this.solution_cnt = solution_cnt;
        }

        public AcceptedSolutionBean getAccepted_solution() {
            return accepted_solution;
        }

        public void setAccepted_solution(AcceptedSolutionBean accepted_solution) {
            this.accepted_solution = accepted_solution;
        }

        public void setState_changed(boolean state_changed) {
            this.state_changed = state_changed;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setModel(ModelBean model) {
            this.model = model;
        }

        public void setTransacted_at(String transacted_at) {
            this.transacted_at = transacted_at;
        }

        public void setNow_status(StatusBean now_status) {
            this.now_status = now_status;
        }

        /**
         * Stores the raw value; because the getter adds uptime, passing a getExpired_seconds
         * result back in here would count the uptime twice.
         */
        public void setExpired_seconds(long expired_seconds) {
            this.expired_seconds = expired_seconds;
        }

        public void setBargain_money(double bargain_money) {
            this.bargain_money = bargain_money;
        }

        public void setPrice_times(int price_times) {
            this.price_times = price_times;
        }

        public void setPrice_total_times(int price_total_times) {
            this.price_total_times = price_total_times;
        }

        public void setFeed_back_id(String feed_back_id) {
            this.feed_back_id = feed_back_id;
        }

        public void setUser_cashes(double user_cashes) {
            this.user_cashes = user_cashes;
        }

        public void setBroken_text(String broken_text) {
            this.broken_text = broken_text;
        }

        public StatusBean getNow_status() {
            return now_status;
        }

        /**
         * Adds whole seconds of SystemClock.elapsedRealtime, time since boot including deep sleep,
         * to the stored value; integer division drops leftover milliseconds. For example, a stored
         * 300 with an uptime of 5,250,900 ms gives 300 + 5250 = 5550. The result grows between
         * calls as the clock moves.
         */
        public long getExpired_seconds() {
            return expired_seconds + SystemClock.elapsedRealtime() / 1000;
        }

        public double getBargain_money() {
            return bargain_money;
        }

        public int getPrice_times() {
            return price_times;
        }

        public int getPrice_total_times() {
            return price_total_times;
        }

        public String getFeed_back_id() {
            return feed_back_id;
        }

        public double getUser_cashes() {
            return user_cashes;
        }

        public String getBroken_text() {
            return broken_text;
        }

        public boolean isState_changed() {
            return state_changed;
        }
    }

    /**
     * One status entry, used both as now_status and as an item of the status list. It has getters
     * only, so entries cannot be edited through this type.
     */
    public class StatusBean {
        private String content;
        private String date;
        private String name;
        /**
         * sign and status are plain ints with no range defined here; both read 0 when never set.
         */
        private int sign;
        private int status;
        private String title;

        public int getStatus() {
            return status;
        }

        public int getSign() {
            return sign;
        }

        public String getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Car model details with several price points; only demands has a setter, so the other fields
     * can be read but not changed through this type.
     */
    public class ModelBean {
        private String id;
        private String pic;
        private String model_name;
        /**
         * Prices are doubles, so exact equality tests can fail on fractional amounts; unset ones
         * read 0.0.
         */
        private double transacted_price;
        private double price_low;
        private double price_middle;
        private double price_high;
        private double guide_price;

        /**
         * Null unless set, so check it before reading colours or fees.
         */
        private ModelDemandsBean demands;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getModel_name() {
            return model_name;
        }

        public double getTransacted_price() {
            return transacted_price;
        }

        public double getPrice_low() {
            return price_low;
        }

        public double getPrice_middle() {
            return price_middle;
        }

        public double getPrice_high() {
            return price_high;
        }

        public double getGuide_price() {
            return guide_price;
        }

        public ModelDemandsBean getDemands() {
            return demands;
        }

        public void setDemands(ModelDemandsBean demands) {
            this.demands = demands;
        }
    }

    /**
     * Requested options for the model. Every field is a String, including deadline_days and the
     * two fee fields, so callers parse and validate them themselves.
     */
    public class ModelDemandsBean {
        private String inner_color;
        private String outer_color;
        private String loan;
        private String replace;
        private String insurance;
        private String deadline_days;
        private String register;
        private String examination_fees;
        private String garage_fees;
        private String additional_products;

        public String getInner_color() {
            return inner_color;
        }

        public void setInner_color(String inner_color) {
            this.inner_color = inner_color;
        }

        public String getOuter_color() {
            return outer_color;
        }

        public void setOuter_color(String outer_color) {
            this.outer_color = outer_color;
        }

        public String getLoan() {
            return loan;
        }

        public void setLoan(String loan) {
            this.loan = loan;
        }

        public String getReplace() {
            return replace;
        }

        public void setReplace(String replace) {
            this.replace = replace;
        }

        public String getInsurance() {
            return insurance;
        }

        public void setInsurance(String insurance) {
            this.insurance = insurance;
        }

        public String getDeadline_days() {
            return deadline_days;
        }

        public void setDeadline_days(String deadline_days) {
            this.deadline_days = deadline_days;
        }

        public String getRegister() {
            return register;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public String getExamination_fees() {
            return examination_fees;
        }

        public void setExamination_fees(String examination_fees) {
            this.examination_fees = examination_fees;
        }

        public String getGarage_fees() {
            return garage_fees;
        }

        public void setGarage_fees(String garage_fees) {
            this.garage_fees = garage_fees;
        }

        public String getAdditional_products() {
            return additional_products;
        }

        public void setAdditional_products(String additional_products) {
            this.additional_products = additional_products;
        }
    }
}
