/*
 * Holds one car model's specifications as a mutable Serializable record: text for identifiers,
 * year and drivetrain descriptions, doubles for price and engine volume, an int country code and
 * int equipment flags. Every field is set through its own setter and read back through a getter
 * where one exists. No method computes or checks anything, so each value is kept exactly as the
 * caller passed it in.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 车型。Filled by DBHelper from the models table: price in 万元, volume in litres, country the
 * brand's home country (1 中国, 2 德国, 3 日本 ...), and the equipment columns as 0/1 flags.
 */
public class CarModelsBean implements Serializable {

	/**
	 * Text key of the model; getId returns exactly what setId stored, null included when nothing
	 * was set.
	 */
	private String id;
	private String brand_id;
	private String series_id;
	/**
	 * The year is kept as text, so comparing or sorting years compares strings; "2016" against
	 * "2015" orders correctly only while every value has the same number of digits.
	 */
	private String year;
	private String name;
	/**
	 * A double in 万元: 15.98 here means 159,800 元 (15.98 × 10,000).
	 */
	private double price;
	private int country;
	private String fuel;
	private String level;
	private String transmission;
	private String speed;
	private int seats;
	/**
	 * Litres as a double, so 1.5 and 1.50 are the same value; format it explicitly when turning it
	 * into text.
	 */
	private double volume;
	private String engine;
	private String drive_way;
	/**
	 * The setters for these equipment flags store the int as given with no range check, so keeping
	 * them at 0 or 1 rests on whoever fills the bean.
	 */
	private int chirld_seat;
	private int pressure_test;
	private int keyless_start;
	private int gps;
	private int esp;
	private int upslope_auxiliary;
	private int vista_sunroof;
	private int daytime_driving_lights;
	private int cruise_control;
	private int parking_assist;
	private int leather_seat;
	private int auto_air;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getSeries_id() {
		return series_id;
	}
	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getCountry() {
		return country;
	}
	public void setCountry(int country) {
		this.country = country;
	}
	public void setFuel(String fuel) {
		this.fuel = fuel;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getTransmission() {
		return transmission;
	}
	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public int getSeats() {
		return seats;
	}
	public void setSeats(int seats) {
		this.seats = seats;
	}
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	public String getEngine() {
		return engine;
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}
	public String getDrive_way() {
		return drive_way;
	}
	public void setDrive_way(String drive_way) {
		this.drive_way = drive_way;
	}
	public void setChirld_seat(int chirld_seat) {
		this.chirld_seat = chirld_seat;
	}
	public void setPressure_test(int pressure_test) {
		this.pressure_test = pressure_test;
	}
	public void setKeyless_start(int keyless_start) {
		this.keyless_start = keyless_start;
	}
	public void setGps(int gps) {
		this.gps = gps;
	}
	public void setEsp(int esp) {
		this.esp = esp;
	}
	public void setUpslope_auxiliary(int upslope_auxiliary) {
		this.upslope_auxiliary = upslope_auxiliary;
	}
	public void setVista_sunroof(int vista_sunroof) {
		this.vista_sunroof = vista_sunroof;
	}
	public void setDaytime_driving_lights(int daytime_driving_lights) {
		this.daytime_driving_lights = daytime_driving_lights;
	}
	public void setCruise_control(int cruise_control) {
		this.cruise_control = cruise_control;
	}
	public void setParking_assist(int parking_assist) {
		this.parking_assist = parking_assist;
	}
	public void setLeather_seat(int leather_seat) {
		this.leather_seat = leather_seat;
	}
	public void setAuto_air(int auto_air) {
		this.auto_air = auto_air;
	}
}
