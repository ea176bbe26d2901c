/*
 * Holds a set of priced parameters: a version string, a license value and five nested parameter
 * objects. It saves them to, or restores them from, the app's private file formula.out.
 * serializable() writes the fields one by one in a fixed order, and unSerializable() reads them
 * back into this instance in that same order. The nested types are written with writeObject, so
 * they rely on their own Serializable support. Both methods are synchronized on the instance and
 * report success as a boolean instead of throwing.
 */
package cn.com.dordevel.beans;

import android.content.Context;

import cn.com.dordevel.util.IOExtUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 补贴参数配置信息
 * @ClassName: FormulaBean
 */
public class FormulaBean implements Serializable{
	
	/**
	 * This value matters only if a FormulaBean itself goes through Java serialization; the file
	 * methods below write the fields by hand and never serialize this outer object.
	 */
	private static final long serialVersionUID = 1L;
	// 版本号
	private String version;
	// 照顾牌价
	private double license;
	// 购置税
	private Purchase purchase;
	// 商业险
	private Commerce commerce;
	// 交强险
	private Traffic traffic;
	// 车船税
	private Vehicle vehicle;
	// 汇率
	private Rate rate;
	
	/**
	 * Opens formula.out in MODE_PRIVATE, which replaces any earlier file, then writes version,
	 * license and the five objects in the order unSerializable() reads them. Adding or reordering
	 * a write here needs the same change there. A null version makes writeUTF throw, and like any
	 * other failure this prints the stack trace and returns false.
	 */
	public synchronized boolean serializable(Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			String out = "formula.out";// 文件名
			fos = context.openFileOutput(out, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeUTF(version);
			os.writeDouble(license);
			os.writeObject(purchase);
			os.writeObject(commerce);
			os.writeObject(traffic);
			os.writeObject(vehicle);
			os.writeObject(rate);
			// Flushing and closing here, on the success path, pushes the data into the file before
			// true is returned; the finally block still passes both streams to
			// IOExtUtils.closeQuietly afterwards.
			os.flush();
			os.close();
			fos.close();
			return true ;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			IOExtUtils.closeQuietly(os);
			IOExtUtils.closeQuietly(fos);
		}
	}

	/**
	 * Reads formula.out back into this instance in write order. If the file is missing, opening
	 * throws and no field changes. If reading traffic fails, version, license, purchase and
	 * commerce already hold the file's values while traffic, vehicle and rate keep their old ones,
	 * and the method returns false.
	 */
	public synchronized boolean unSerializable(Context context)  {
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		try {
			String out = "formula.out";// 文件名
			fis = context.openFileInput(out);
			oin = new ObjectInputStream(fis);
			version = oin.readUTF();
			license = oin.readDouble();
			// Each cast must match the type written at the same position; a mismatch throws
			// ClassCastException, which is caught below as a failure.
			purchase = (Purchase) oin.readObject();
			commerce = (Commerce) oin.readObject();
			traffic = (Traffic) oin.readObject();
			vehicle = (Vehicle) oin.readObject();
			rate = (Rate) oin.readObject();
			oin.close();
			fis.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Runs on every path; fis or oin may still be null here when opening failed.
			IOExtUtils.closeQuietly(oin);
			IOExtUtils.closeQuietly(fis);
		}
	}
	
  public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public double getLicense() {
		return license;
	}

	public void setLicense(double license) {
		this.license = license;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public Commerce getCommerce() {
		return commerce;
	}

	public void setCommerce(Commerce commerce) {
		this.commerce = commerce;
	}

	public Traffic getTraffic() {
		return traffic;
	}

	public void setTraffic(Traffic traffic) {
		this.traffic = traffic;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Rate getRate() {
		return rate;
	}

	public void setRate(Rate rate) {
		this.rate = rate;
	}

	// ----------------------------------------------------------------五个参数接口
	/**
	 * 购置税
	 * @ClassName: Purchase
	 */
	public static class Purchase implements Serializable{
		/**
		 * This class is static nested and Serializable, so writeObject in serializable() can write
		 * it without an outer instance. Keep this value fixed while old formula.out files must
		 * stay readable, because a different value makes readObject fail with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;
		// 最小起征点
		double vat;
		// 购置税
		double tax;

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
	 * 商业险
	 * @ClassName: Commerce
	 */
	public static class Commerce implements Serializable{
		/**
		 * Its Glass, People and Insurance fields are written as part of this object, so those
		 * types must stay Serializable too; lost, special and nofault share the Insurance type.
		 */
		private static final long serialVersionUID = 1L;
		// 折扣
		double discount;
		// 第三者责任险
		double third;
		// 车损险
		double theft;
		// 自燃险
		double fire;
		// 划痕险
		double nick;
		// 玻璃险
		Glass glass;
		// 涉水险
		Insurance lost;
		// 车上人员险
		People people;
		// 机动车损失险
		Insurance special;
		// 车损无法责任险
		Insurance nofault;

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

		public double getTheft() {
			return theft;
		}

		public void setTheft(double theft) {
			this.theft = theft;
		}

		public double getFire() {
			return fire;
		}

		public void setFire(double fire) {
			this.fire = fire;
		}

		public double getNick() {
			return nick;
		}

		public void setNick(double nick) {
			this.nick = nick;
		}

		public Insurance getLost() {
			return lost;
		}

		public void setLost(Insurance lost) {
			this.lost = lost;
		}

		public Glass getGlass() {
			return glass;
		}

		public void setGlass(Glass glass) {
			this.glass = glass;
		}

		public Insurance getSpecial() {
			return special;
		}

		public void setSpecial(Insurance special) {
			this.special = special;
		}

		public Insurance getNofault() {
			return nofault;
		}

		public void setNofault(Insurance nofault) {
			this.nofault = nofault;
		}

		public People getPeople() {
			return people;
		}

		public void setPeople(People people) {
			this.people = people;
		}

	}

	/**
	 * 交强险
	 * @ClassName: Traffic
	 */
	public static class Traffic implements Serializable{
		private static final long serialVersionUID = 1L;
		// 6座以内
		double _6;
		// 6座以上
		double _6_;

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
	 * 车船税
	 * @ClassName: Vehicle
	 * 
	 */
	public static class Vehicle implements Serializable{
		private static final long serialVersionUID = 1L;
		// 补贴用户1汇率
		double _1;
		// 补贴用户1.6汇率
		double _16;
		// 补贴用户2.0汇率
		double _20;
		// 补贴用户2.5汇率
		double _25;
		// 补贴用户3.0汇率
		double _30;
		// 补贴用户4.0汇率
		double _40;
		// 补贴用户4.0以上汇率
		double _40_;

		public double get_1() {
			return _1;
		}

		public void set_1(double _1) {
			this._1 = _1;
		}

		public double get_16() {
			return _16;
		}

		public void set_16(double _16) {
			this._16 = _16;
		}

		public double get_20() {
			return _20;
		}

		public void set_20(double _20) {
			this._20 = _20;
		}

		public double get_25() {
			return _25;
		}

		public void set_25(double _25) {
			this._25 = _25;
		}

		public double get_30() {
			return _30;
		}

		public void set_30(double _30) {
			this._30 = _30;
		}

		public double get_40() {
			return _40;
		}

		public void set_40(double _40) {
			this._40 = _40;
		}

		public double get_40_() {
			return _40_;
		}

		public void set_40_(double _40_) {
			this._40_ = _40_;
		}

	}

	/**
	 * 汇率
	 * @ClassName: Rate
	 * 
	 */
	public static class Rate implements Serializable{
		private static final long serialVersionUID = 1L;
		// 1600CC以下传统汽车
		double _1;
		// 1600/2400CC（含）传统汽车
		double _2;
		// 1600/2400CC（含）小型新能源汽车
		double _3;
		// 大型新能源汽车
		double _4;
		// 非新能源汽车（自动挡）
		double _5;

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

	/**
	 * 车上人员险
	 * @ClassName: People
	 */
	public static class People implements Serializable{
		private static final long serialVersionUID = 1L;
		// 数量
		double num;
		// 单价
		double unit;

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
	 * 车损无法责任险/涉水险
	 * @ClassName: Insurance
	 */
	public static class Insurance implements Serializable{
		/**
		 * Used for three Commerce fields (lost, special and nofault). It has the same shape as
		 * People, but the stored class decides which type readObject rebuilds, so the two cannot
		 * be swapped in saved data.
		 */
		private static final long serialVersionUID = 1L;
		// 数量
		double num;
		// 费率
		double rate;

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
	 * 玻璃险
	 * @ClassName: Glass
	 */
	public static class Glass implements Serializable{
		/**
		 * in and out are set independently, and both read 0.0 until set.
		 */
		private static final long serialVersionUID = 1L;
		// 国产
		double in;
		// 进口
		double out;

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

}
