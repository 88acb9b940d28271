package co.torritro.myset.view;

/**
 * One task of the share data list: its code, days, state and price.
 */
public class DataListBean {
	private String code;
	private int days;
	private String state;
	private double price;

	public void setCode(String code) {
		this.code = code;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
