/*
 * Carries one purchase's values together; the fields are public and can be changed after
 * construction.
 */
package com.milaro.diguofenzheng;

// 一次购买的道具：名称、金额、订单号
public class Prop {
	public String product;
	public int money;
	public String cpOrderId;
	
	public Prop(String product, int money, String cpOrderId) {
		this.product = product;
		this.money = money;
		this.cpOrderId = cpOrderId;
	}
}
