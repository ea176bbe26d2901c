/*
 * Holds six fields whose names and types match fields of NewDiscussDetailBean: two counts, two
 * flags and the own and other car lists. Its car lists reuse NewDiscussDetailBean.DetailVoteCar,
 * an inner class, so serializing this bean also writes each car's enclosing NewDiscussDetailBean.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

public class NewDiscussDetailVoteCarBean implements Serializable{

	/**
	 * Fixed so serialized forms stay loadable across edits to the class.
	 */
	private static final long serialVersionUID = -6455533788631353545L;

	private int total_vote_cnt;
	private int in_user_cnt;
	private boolean add_car_button;
	private boolean link_more_car;
	public boolean isAdd_car_button() {
		return add_car_button;
	}
	public void setAdd_car_button(boolean add_car_button) {
		this.add_car_button = add_car_button;
	}
	public boolean isLink_more_car() {
		return link_more_car;
	}
	public void setLink_more_car(boolean link_more_car) {
		this.link_more_car = link_more_car;
	}
	public int getIn_user_cnt() {
		return in_user_cnt;
	}
	public void setIn_user_cnt(int in_user_cnt) {
		this.in_user_cnt = in_user_cnt;
	}
	public int getTotal_vote_cnt() {
		return total_vote_cnt;
	}
	public void setTotal_vote_cnt(int total_vote_cnt) {
		this.total_vote_cnt = total_vote_cnt;
	}
	public List<NewDiscussDetailBean.DetailVoteCar> getOwn_cars() {
		return own_cars;
	}
	public void setOwn_cars(List<NewDiscussDetailBean.DetailVoteCar> own_cars) {
		this.own_cars = own_cars;
	}
	public List<NewDiscussDetailBean.DetailVoteCar> getOther_cars() {
		return other_cars;
	}
	public void setOther_cars(List<NewDiscussDetailBean.DetailVoteCar> other_cars) {
		this.other_cars = other_cars;
	}
	/**
	 * The list fields are declared after their accessors; field order has no effect in Java.
	 */
	private List<NewDiscussDetailBean.DetailVoteCar> own_cars;
	private List<NewDiscussDetailBean.DetailVoteCar> other_cars;
	
	
}
