/*
 * Holds a set of numeric calculator parameters under the base success flag, error code and
 * message. getData returns a CalculatorParamsBean grouping a version string, a license amount and
 * five sub-holders (purchase, commerce, traffic, vehicle, rate), with commerce split further into
 * small two-value holders. No method computes anything; each getter and setter reads or writes one
 * double or one nested object. Numeric fields are doubles that read 0.0 when never set, so an
 * absent value cannot be told from an explicit zero.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

public class CalculatorParamsBaseBean extends BaseJsonBean {

    /**
     * Package-private, unlike the base fields, so classes in this package can read or assign it
     * directly without the getter.
     */
    CalculatorParamsBean data;

    public CalculatorParamsBean getData() {
        return data;
    }

    /**
     * The only type here marked Serializable; as a non-static inner class, a new instance needs an
     * enclosing CalculatorParamsBaseBean.
     */
    public class CalculatorParamsBean implements Serializable {

        /**
         * An explicit serialVersionUID keeps the stream identifier fixed when members change;
         * altering it makes earlier serialized forms fail to load.
         */
        private static final long serialVersionUID = -5662310460180958908L;
        /**
         * The only text field in the group; nothing here compares or validates it.
         */
        private String version;
        private PurchaseBean purchase;
        private CommerceBean commerce;
        private TrafficBean traffic;
        private VehicleBean vehicle;
        /**
         * A bare double, while the other groups are nested objects that stay null until set.
         */
        private double license;
        /**
         * A RateBean, separate from the rate fields inside the commerce pairs despite the shared
         * name.
         */
        private RateBean rate;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public PurchaseBean getPurchase() {
            return purchase;
        }

        public void setPurchase(PurchaseBean purchase) {
            this.purchase = purchase;
        }

        public CommerceBean getCommerce() {
            return commerce;
        }

        public void setCommerce(CommerceBean commerce) {
            this.commerce = commerce;
        }

        public TrafficBean getTraffic() {
            return traffic;
        }

        public void setTraffic(TrafficBean traffic) {
            this.traffic = traffic;
        }

        public VehicleBean getVehicle() {
            return vehicle;
        }

        public void setVehicle(VehicleBean vehicle) {
            this.vehicle = vehicle;
        }

        public double getLicense() {
            return license;
        }

        public void setLicense(double license) {
            this.license = license;
        }

        public RateBean getRate() {
            return rate;
        }

        public void setRate(RateBean rate) {
            this.rate = rate;
        }
    }

    /**
     * Two doubles, vat and tax; nothing here checks their range.
     */
    public class PurchaseBean {
        private double vat;
        private double tax;

        public double getVat() {
            return vat;
        }

        public void setVat(double vat) {
            this.vat = vat;
        }

        public double getTax() {
            return tax;
        }

        public void setTax(double tax) {
            this.tax = tax;
        }
    }

    /**
     * Mixes plain doubles with nested holders; lost, glass, special, nofault and people each stay
     * null until set, so check them before reading.
     */
    public class CommerceBean {
        private double discount;
        private double third;
        private CommerceLostBean lost;
        private double theft;
        private CommerceGlassBean glass;
        private double fire;
        private CommerceSpecialBean special;
        private CommerceNofaultBean nofault;
        private CommercePeopleBean people;
        private double nick;

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public double getThird() {
            return third;
        }

        public void setThird(double third) {
            this.third = third;
        }

        public CommerceLostBean getLost() {
            return lost;
        }

        public void setLost(CommerceLostBean lost) {
            this.lost = lost;
        }

        public double getTheft() {
            return theft;
        }

        public void setTheft(double theft) {
            this.theft = theft;
        }

        public CommerceGlassBean getGlass() {
            return glass;
        }

        public void setGlass(CommerceGlassBean glass) {
            this.glass = glass;
        }

        public double getFire() {
            return fire;
        }

        public void setFire(double fire) {
            this.fire = fire;
        }

        public CommerceSpecialBean getSpecial() {
            return special;
        }

        public void setSpecial(CommerceSpecialBean special) {
            this.special = special;
        }

        public CommerceNofaultBean getNofault() {
            return nofault;
        }

        public void setNofault(CommerceNofaultBean nofault) {
            this.nofault = nofault;
        }

        public CommercePeopleBean getPeople() {
            return people;
        }

        public void setPeople(CommercePeopleBean people) {
            this.people = people;
        }

        public double getNick() {
            return nick;
        }

        public void setNick(double nick) {
            this.nick = nick;
        }
    }

    /**
     * CommerceLostBean, CommerceSpecialBean and CommerceNofaultBean share the same num and rate
     * pair but are separate types, so code cannot handle them through one type and a change to one
     * does not carry to the others.
     */
    public class CommerceLostBean {
        private double num;
        private double rate;

        public double getNum() {
            return num;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

    /**
     * Two independent doubles, in and out, with no rule linking them.
     */
    public class CommerceGlassBean {
        private double in;
        private double out;

        public double getIn() {
            return in;
        }

        public void setIn(double in) {
            this.in = in;
        }

        public double getOut() {
            return out;
        }

        public void setOut(double out) {
            this.out = out;
        }
    }

    public class CommerceSpecialBean {
        private double num;
        private double rate;

        public double getNum() {
            return num;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

    public class CommerceNofaultBean {
        private double num;
        private double rate;

        public double getNum() {
            return num;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

    /**
     * Pairs num with unit rather than rate, so its shape differs from the other commerce pairs.
     */
    public class CommercePeopleBean {
        private double num;
        private double unit;

        public double getNum() {
            return num;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public double getUnit() {
            return unit;
        }

        public void setUnit(double unit) {
            this.unit = unit;
        }
    }

    /**
     * Fields are named by the digits and underscores shown; each reads 0.0 until set.
     */
    public class TrafficBean {
        private double _6;
        private double _6_;

        public double get_6() {
            return _6;
        }

        public void set_6(double _6) {
            this._6 = _6;
        }

        public double get_6_() {
            return _6_;
        }

        public void set_6_(double _6_) {
            this._6_ = _6_;
        }
    }

    /**
     * Seven independent doubles; the _4_ field sits after its accessors at the end of the class.
     */
    public class VehicleBean {
        private double _1;
        private double _1_6;
        private double _2;
        private double _2_5;
        private double _3;
        private double _4;

        public double get_1() {
            return _1;
        }

        public void set_1(double _1) {
            this._1 = _1;
        }

        public double get_1_6() {
            return _1_6;
        }

        public void set_1_6(double _1_6) {
            this._1_6 = _1_6;
        }

        public double get_2() {
            return _2;
        }

        public void set_2(double _2) {
            this._2 = _2;
        }

        public double get_2_5() {
            return _2_5;
        }

        public void set_2_5(double _2_5) {
            this._2_5 = _2_5;
        }

        public double get_3() {
            return _3;
        }

        public void set_3(double _3) {
            this._3 = _3;
        }

        public double get_4() {
            return _4;
        }

        public void set_4(double _4) {
            this._4 = _4;
        }

        public double get_4_() {
            return _4_;
        }

        public void set_4_(double _4_) {
            this._4_ = _4_;
        }

        /**
         * Declared last but used by get_4_ and set_4_ above.
         */
        private double _4_;
    }

    /**
     * Five independent doubles with matching getters and setters and no checks.
     */
    public class RateBean {
        private double _1;
        private double _2;
        private double _3;
        private double _4;
        private double _5;

        public double get_1() {
            return _1;
        }

        public void set_1(double _1) {
            this._1 = _1;
        }

        public double get_2() {
            return _2;
        }

        public void set_2(double _2) {
            this._2 = _2;
        }

        public double get_3() {
            return _3;
        }

        public void set_3(double _3) {
            this._3 = _3;
        }

        public double get_4() {
            return _4;
        }

        public void set_4(double _4) {
            this._4 = _4;
        }

        public double get_5() {
            return _5;
        }

        public void set_5(double _5) {
            this._5 = _5;
        }

    }
}
