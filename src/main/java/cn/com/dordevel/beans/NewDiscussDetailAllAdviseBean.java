/*
 * Holds a total vote count and a list of other cars, reusing NewDiscussDetailBean.DetailVoteCar,
 * whose inner-class instances each need an enclosing NewDiscussDetailBean.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class NewDiscussDetailAllAdviseBean {

	private int total_vote_cnt;
	private List<NewDiscussDetailBean.DetailVoteCar> other_car;
	public int getTotal_vote_cnt() {
		return total_vote_cnt;
	}
	public void setTotal_vote_cnt(int total_vote_cnt) {
		this.total_vote_cnt = total_vote_cnt;
	}
	public List<NewDiscussDetailBean.DetailVoteCar> getOther_car() {
		return other_car;
	}
	public void setOther_car(List<NewDiscussDetailBean.DetailVoteCar> other_car) {
		this.other_car = other_car;
	}
	
}
